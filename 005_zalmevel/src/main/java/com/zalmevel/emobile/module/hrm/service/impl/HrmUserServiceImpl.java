/*
 * Reads HRM user data through the DAO and walks the subordinate tree held in the HRM cache. Empty
 * id inputs return an empty list before any query.
 */
package com.zalmevel.emobile.module.hrm.service.impl;

import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.module.hrm.dao.HrmDao;
import com.zalmevel.emobile.module.hrm.entity.HrmUserAttrEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmUserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("hrmUserService")
public class HrmUserServiceImpl implements HrmUserService {

	@Resource
	private HrmDao hrmDao;

	@Override
	public List<HrmUserAttrEntity> getAttrsByTenantId(String tenantId) throws Exception {
		return hrmDao.getAttrsByTenantId(tenantId);
	}

	/**
	 * Depth-first: each new subordinate is appended to subList and expanded before its siblings,
	 * so subList is both the result and the visited set. Example: A has subordinates B and C, and
	 * B has C; starting at A gives [B, C], and C is not expanded twice.
	 */
	@Override
	public void fetchChildAllSubordinate(List<String> subList, String hrmUserId, int level, String tenantId) throws Exception {
		for (String sub : HrmCacheUtil.subordinate(hrmUserId, tenantId)) {
			// 已加入的人员不再展开，避免上下级成环时无限递归
			if (!subList.contains(sub)) {
				subList.add(sub);
				fetchChildAllSubordinate(subList, sub, level + 1, tenantId);
			}
		}
	}

	@Override
	public List<HrmUserEntity> getBatchHrmUserListByUserIds(String[] userOpenIds, String tenantId) throws Exception {
		if (userOpenIds == null || userOpenIds.length == 0) {
			return new ArrayList<HrmUserEntity>();
		}
		return hrmDao.getUsersByOpenIds(userOpenIds, tenantId);
	}

	@Override
	public List<Map<String, Object>> getUserIdAndNameListByIds(List<String> userIds, String tenantId) throws Exception {
		if (userIds == null || userIds.isEmpty()) {
			return new ArrayList<Map<String, Object>>();
		}
		return hrmDao.getUserIdAndNameListByIds(userIds, tenantId);
	}
}
