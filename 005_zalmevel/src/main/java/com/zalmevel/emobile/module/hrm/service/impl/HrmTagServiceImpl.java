package com.zalmevel.emobile.module.hrm.service.impl;

import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.module.hrm.dao.HrmDao;
import com.zalmevel.emobile.module.hrm.entity.HrmTagUserEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmDeptService;
import com.zalmevel.emobile.module.hrm.service.HrmTagService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("hrmTagService")
public class HrmTagServiceImpl implements HrmTagService {

	@Resource
	private HrmDao hrmDao;

	@Resource
	private HrmDeptService hrmDeptService;

	@Override
	public boolean judgeHrmUserInTagView(HrmUserEntity hrmUser, String tagId) throws Exception {
		if (hrmUser == null) {
			return false;
		}
		Set<String> deptlist = new HashSet<String>();
		Set<String> partylist = new HashSet<String>();
		for (HrmTagUserEntity member : HrmCacheUtil.getTagUsersByPkIds(Collections.singletonList(tagId))) {
			if (member.getHrmDataType() == null) {
				continue;
			}
			if (member.getHrmDataType() == 1 && member.getHrmDataId().equals(hrmUser.getId())) {
				return true;
			} else if (member.getHrmDataType() == 4) {
				deptlist.add(member.getHrmDataId());
			} else if (member.getHrmDataType() == 2) {
				partylist.add(member.getHrmDataId());
			}
		}
		return hrmDeptService.judgeHrmUserInDeptOrPartyView(hrmUser, deptlist, partylist);
	}

	@Override
	public List<Map<String, Object>> getTagIdAndNameListByIds(List<String> tagIds, String tenantId) throws Exception {
		if (tagIds == null || tagIds.isEmpty()) {
			return new ArrayList<Map<String, Object>>();
		}
		return hrmDao.getTagIdAndNameListByIds(tagIds, tenantId);
	}
}
