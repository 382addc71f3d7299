/*
 * MyBatis mapper for one tenant's handwritten signing settings.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysSignSettingEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 手写签批设置（表em_sys_sign_setting）
 */
@Mapper
public interface SysSignSettingDao {

	/**
	 * Null when the tenant has no settings yet; the caller then uses save instead of update.
	 */
	SysSignSettingEntity getByTenantId(@Param("tenantId") String tenantId) throws Exception;

	void save(SysSignSettingEntity entity) throws Exception;

	void update(SysSignSettingEntity entity) throws Exception;
}
