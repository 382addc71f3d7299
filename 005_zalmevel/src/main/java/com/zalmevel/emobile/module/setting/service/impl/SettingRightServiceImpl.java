/*
 * Looks up a user's admin type in a tenant from the tenant admin records, returning null when the
 * user id is blank or no record exists.
 */
package com.zalmevel.emobile.module.setting.service.impl;

import com.zalmevel.emobile.module.setting.service.SettingRightService;
import com.zalmevel.emobile.module.sys.dao.SysTenantAdminDao;
import com.zalmevel.emobile.module.sys.entity.SysTenantAdminEntity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 管理员权限：取自租户管理员表
 */
@Service
public class SettingRightServiceImpl implements SettingRightService {

	@Autowired
	private SysTenantAdminDao tenantAdminDao;

	@Override
	public Integer getTenantAdminType(String baseUserId, String tenantId) throws Exception {
		// A blank user id returns null without a query, the same answer a non-admin gets.
		if (StringUtils.isBlank(baseUserId)) {
			return null;
		}
		List<SysTenantAdminEntity> list = tenantAdminDao.getTenantAdminByBaseUserId(baseUserId, tenantId);
		if (list == null || list.isEmpty()) {
			return null;
		}
		// If several records come back, only the first one's admin type counts, in whatever order
		// the DAO returns them.
		return list.get(0).getAdminType();
	}
}
