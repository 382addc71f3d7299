/*
 * Turns license target entries into a set of user ids. Entries are sorted by type into user,
 * department, party and tag groups, and the groups are then expanded through the HRM department
 * and tag services.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.module.hrm.service.HrmDeptService;
import com.zalmevel.emobile.module.hrm.service.HrmTagService;
import com.zalmevel.emobile.module.sys.entity.SysLicenseTargetEntity;
import com.zalmevel.emobile.module.sys.service.SysRegisterUserService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("sysRegisterUserService")
public class SysRegisterUserServiceImpl implements SysRegisterUserService {

	@Autowired
	private HrmDeptService hrmDeptService;

	@Autowired
	private HrmTagService hrmTagService;

	/**
	 * 授权范围：1人员（-1为全体人员），2部门（含下级），3标签，4部门（仅本部门）
	 */
	@Override
	public Set<String> getUserListFormTargetList(List<SysLicenseTargetEntity> targetList, int cptype) throws Exception {
		Set<String> userlist = new HashSet<String>();
		Set<String> deptlist = new HashSet<String>();
		Set<String> partylist = new HashSet<String>();
		List<String> taglist = new ArrayList<String>();
		for (SysLicenseTargetEntity target : targetList) {
			// A null type is read as 0, and types outside 1 to 4 are ignored.
			int type = target.getHrmDataType() == null ? 0 : target.getHrmDataType();
			if (type == 1) {
				// A user target of "-1" returns null at once, meaning everyone, so callers must
				// treat null differently from an empty set.
				if ("-1".equals(target.getHrmDataId())) {
					return null;
				}
				userlist.add(target.getHrmDataId());
			} else if (type == 2) {
				partylist.add(target.getHrmDataId());
			} else if (type == 3) {
				taglist.add(target.getHrmDataId());
			} else if (type == 4) {
				deptlist.add(target.getHrmDataId());
			}
		}
		if (!deptlist.isEmpty() || !partylist.isEmpty()) {
			// Both department sets are resolved in one call for tenant "1".
			userlist.addAll(hrmDeptService.getUsersByDeptsAndDeparts(deptlist, partylist, "1"));
		}
		if (!taglist.isEmpty()) {
			userlist.addAll(hrmTagService.getTagUsersByTagDataIds(taglist));
		}
		// The set merges duplicates when a user comes from several targets. An empty target list
		// gives an empty set.
		return userlist;
	}
}
