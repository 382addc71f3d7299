/*
 * MyBatis mapper for scan rules. Lookups and deletes are scoped by tenantId as well as id, and the
 * list query returns every rule of a tenant.
 */
package com.zalmevel.emobile.module.setting.dao;

import com.zalmevel.emobile.module.setting.entity.SettingClientsetScanRuleEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 扫码规则（表em_setting_clientset_scan_rule）
 */
@Mapper
public interface SettingClientsetScanRuleDao {

	/**
	 * save and update take only the entity, so the tenant and id come from the entity's own
	 * fields.
	 */
	int save(SettingClientsetScanRuleEntity rule);

	int update(SettingClientsetScanRuleEntity rule);

	SettingClientsetScanRuleEntity queryObject(@Param("id") String id, @Param("tenantId") String tenantId);

	List<SettingClientsetScanRuleEntity> queryListByTenantId(@Param("tenantId") String tenantId);

	int delete(@Param("id") String id, @Param("tenantId") String tenantId);
}
