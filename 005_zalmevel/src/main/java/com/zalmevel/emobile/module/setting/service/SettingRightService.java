package com.zalmevel.emobile.module.setting.service;

/**
 * 管理员权限
 */
public interface SettingRightService {

	/**
	 * 用户在租户下的管理员类型，非管理员为null
	 */
	Integer getTenantAdminType(String baseUserId, String tenantId) throws Exception;
}
