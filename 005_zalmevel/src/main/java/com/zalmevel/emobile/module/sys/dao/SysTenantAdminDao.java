/*
 * MyBatis mapper that looks up a user's admin records in a tenant and adds new ones.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysTenantAdminEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 租户管理员
 */
@Mapper
public interface SysTenantAdminDao {

	/**
	 * 用户在租户下有效（status=1）的管理员记录
	 */
	List<SysTenantAdminEntity> getTenantAdminByBaseUserId(@Param("baseUserId") String baseUserId,
			@Param("tenantId") String tenantId) throws Exception;

	/**
	 * Returns the inserted row count.
	 */
	int save(SysTenantAdminEntity admin) throws Exception;
}
