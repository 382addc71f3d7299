package com.zalmevel.emobile.module.hrm.service.impl;

import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.module.hrm.dao.HrmDao;
import com.zalmevel.emobile.module.hrm.entity.HrmDeptEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmDeptService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("hrmDeptService")
public class HrmDeptServiceImpl implements HrmDeptService {

	@Resource
	private HrmDao hrmDao;

	@Override
	public boolean judgeHrmUserInDeptOrPartyView(HrmUserEntity hrmUser, Set<String> deptlist, Set<String> partylist) throws Exception {
		if (hrmUser == null || StringUtils.isBlank(hrmUser.getDeptId())) {
			return false;
		}
		if (deptlist != null && deptlist.contains(hrmUser.getDeptId())) {
			return true;
		}
		if (partylist == null || partylist.isEmpty()) {
			return false;
		}
		if (partylist.contains(hrmUser.getDeptId())) {
			return true;
		}
		HrmDeptEntity dept = HrmCacheUtil.getDeptCacheById(hrmUser.getDeptId(), true);
		if (dept == null || StringUtils.isBlank(dept.getAllParentIds())) {
			return false;
		}
		List<String> parents = Arrays.asList(dept.getAllParentIds().split(","));
		for (String partyId : partylist) {
			HrmDeptEntity party = HrmCacheUtil.getDeptCacheById(partyId, true);
			if (party != null && party.getOpenId() != null && parents.contains(String.valueOf(party.getOpenId()))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<Map<String, Object>> getDeptIdAndNameListByIds(List<String> deptIds, String tenantId) throws Exception {
		if (deptIds == null || deptIds.isEmpty()) {
			return new ArrayList<Map<String, Object>>();
		}
		return hrmDao.getDeptIdAndNameListByIds(deptIds, tenantId);
	}
}
