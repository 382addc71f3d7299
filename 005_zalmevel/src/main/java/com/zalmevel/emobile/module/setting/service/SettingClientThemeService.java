/*
 * Contract for a tenant's app themes. Admin methods create, update, read, list, enable or disable,
 * delete, restore and set the default theme, each returning an R result. Client methods return the
 * themes a user sees and store a user's own choice.
 */
package com.zalmevel.emobile.module.setting.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.setting.entity.SettingClientsetThemeBaseEntity;
import com.zalmevel.emobile.module.setting.vo.SettingClientThemeVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 应用主题
 */
public interface SettingClientThemeService {

	/**
	 * isdefault says whether the new theme is added as a default; the request is passed along for
	 * the implementation.
	 */
	R addTheme(SettingClientThemeVo theme, boolean isdefault, SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request) throws Exception;

	R update(SettingClientThemeVo theme, SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request) throws Exception;

	R get(String id, String baseUserId, String tenantId) throws Exception;

	R list(SysBaseUserEntity baseUser, String tenantId) throws Exception;

	R setStatus(String id, Integer status, SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request) throws Exception;

	/**
	 * Takes the client type and a version string besides the user.
	 */
	R getMyThemeForClient(Integer clientType, SysBaseUserEntity baseUser, String version) throws Exception;

	R setdefineForClient(String themeId, String baseUserId) throws Exception;

	/**
	 * Unlike most methods here it returns theme entities directly rather than an R wrapper.
	 */
	List<SettingClientsetThemeBaseEntity> listMyThemeForClient(Integer themeClientType, SysBaseUserEntity baseUser) throws Exception;

	R delete(String id, SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request) throws Exception;

	/**
	 * Counterpart of delete, taking the same arguments.
	 */
	R restore(String id, SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request) throws Exception;

	R getDefault(Integer clientType, String baseUserId, String tenantId) throws Exception;

	R setDefault(String id, SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request) throws Exception;

	/**
	 * Returns a plain int count for the given agent id instead of an R.
	 */
	int calAgentUsedCountInClientTheme(String agentId) throws Exception;

	void addTenantDefaultTheme(String tenantId) throws Exception;

	void pcThemeAddLoginPCNav(String agentDataId, String tenantId) throws Exception;
}
