/*
 * MyBatis mapper for CA integration settings, with generic CRUD inherited from BaseDao, plus the
 * per-tenant usage scope rows.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.sys.entity.SysCASettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysCreateViewEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * CA集成设置（表em_sys_ca_setting）及使用范围（表em_sys_ca_right）
 */
@Mapper
public interface SysCASettingDao extends BaseDao<SysCASettingEntity> {

	/**
	 * A tenant's scope is replaced by this delete followed by saveRight; they are separate
	 * statements, so only a shared transaction keeps a failed insert from leaving the tenant with
	 * no scope rows.
	 */
	void deleteRightByTenantId(@Param("tenantId") String tenantId) throws Exception;

	void saveRight(@Param("list") List<SysCreateViewEntity> rightList) throws Exception;

	List<SysCreateViewEntity> queryRightList(@Param("tenantId") String tenantId) throws Exception;
}
