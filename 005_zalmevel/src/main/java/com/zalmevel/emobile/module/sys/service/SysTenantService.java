/*
 * Declares tenant operations performed for a base user. These cover listing the tenants the user
 * manages or has joined, creating, updating and deleting tenants, choosing a main tenant and
 * listing admins. It also declares a find-or-create helper and a relation check between user and
 * corp.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysTenantEntity;
import com.zalmevel.emobile.module.sys.vo.TenantVo;

/**
 * 企业（租户）
 */
public interface SysTenantService {

	R getManageTenantListByBaseUserId(String baseUserId) throws Exception;

	R getMyJoinTenantListByBaseUserId(SysBaseUserEntity baseUser, String version) throws Exception;

	R createTenant(TenantVo tenantVo, String baseUserId) throws Exception;

	R updateTenant(TenantVo tenantVo, String tenantId, String baseUserId) throws Exception;

	/**
	 * Deletes by corp id, while getTenantrById and updateTenant take a tenant id.
	 */
	R deleteByCorpId(String corpId, String baseUserId) throws Exception;

	R getTenantrById(String tenantId, String baseUserId) throws Exception;

	/**
	 * Takes a corp id and the acting user's id.
	 */
	R setmain(String corpId, String baseUserId) throws Exception;

	R adminListOfTenant(String tenantId, String baseUserId) throws Exception;

	/**
	 * 按企业key取企业，不存在时创建；addAdmin为true时该人员为企业管理员
	 */
	SysTenantEntity createEteamsTenant(SysBaseUserEntity baseUser, boolean addAdmin, String tenantKey, String tenantName) throws Exception;

	/**
	 * 校验人员与企业的关系：type 1 须为该企业管理员，2 须已加入该企业；成功时返回企业id（id）
	 */
	R judgeTenantByCorpIdAndBaseUserId(String corpId, String baseUserId, int type) throws Exception;
}
