/*
 * MyBatis mapper reading a tenant's personnel-data source setting; it returns a single entity, so
 * more than one matching row makes MyBatis throw.
 */
package com.zalmevel.emobile.module.setting.dao;

import com.zalmevel.emobile.module.setting.entity.SettingHrmDataInterfaceEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 人员组织数据来源设置
 */
@Mapper
public interface SettingHrmDataInterfaceDao {

	SettingHrmDataInterfaceEntity queryByTenantId(@Param("tenantId") String tenantId);
}
