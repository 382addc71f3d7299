/*
 * MyBatis mapper for tenants and their admins. It creates, renames, finds by id or corp id and
 * deletes tenants, and lists the tenants a user manages or belongs to. It also lists a tenant's
 * admins and reads or sets a user's main tenant.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysTenantEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 企业（表em_sys_tenant），管理员（表em_sys_tenant_admin）
 */
@Mapper
public interface SysTenantDao {

	void save(SysTenantEntity tenant) throws Exception;

	int updateName(@Param("id") String id, @Param("tenantName") String tenantName) throws Exception;

	SysTenantEntity queryById(@Param("id") String id) throws Exception;

	SysTenantEntity queryByCorpId(@Param("corpId") String corpId) throws Exception;

	/**
	 * Removes the tenant row only; its admins go through deleteAdminsByTenantId, which is a
	 * separate call.
	 */
	int deleteById(@Param("id") String id) throws Exception;

	int deleteAdminsByTenantId(@Param("tenantId") String tenantId) throws Exception;

	List<SysTenantEntity> queryManageTenants(@Param("baseUserId") String baseUserId) throws Exception;

	/**
	 * 人员所在企业：人员的租户、主企业及任管理员的企业
	 */
	List<SysTenantEntity> queryJoinTenants(@Param("baseUserId") String baseUserId) throws Exception;

	List<Map<String, Object>> queryAdminList(@Param("tenantId") String tenantId) throws Exception;

	/**
	 * Returns the updated row count, so 0 means no user has that base id.
	 */
	int setMainTenantId(@Param("baseUserId") String baseUserId, @Param("mainTenantId") String mainTenantId) throws Exception;

	String getMainTenantId(@Param("baseUserId") String baseUserId) throws Exception;
}
