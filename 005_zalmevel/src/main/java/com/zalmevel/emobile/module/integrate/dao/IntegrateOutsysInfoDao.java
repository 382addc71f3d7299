/*
 * MyBatis mapper over external system rows. Each query returns a single entity, and callers in the
 * shown services check the result for null.
 */
package com.zalmevel.emobile.module.integrate.dao;

import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 集成的外部系统
 */
@Mapper
public interface IntegrateOutsysInfoDao {

	IntegrateOutsysInfoEntity queryObject(@Param("id") String id);

	/**
	 * 默认系统：最早创建的启用系统
	 */
	IntegrateOutsysInfoEntity queryDefault();

	/**
	 * 指定类型的系统（includeDisabled为true时含停用的）
	 */
	IntegrateOutsysInfoEntity queryBySysType(@Param("sysType") String sysType, @Param("includeDisabled") boolean includeDisabled);

	/**
	 * Used before save, so a tenant does not get a second eteams row.
	 */
	IntegrateOutsysInfoEntity queryByTenantAndType(@Param("tenantId") String tenantId, @Param("sysType") String sysType);

	/**
	 * Returns the number of rows affected.
	 */
	int save(IntegrateOutsysInfoEntity entity);
}
