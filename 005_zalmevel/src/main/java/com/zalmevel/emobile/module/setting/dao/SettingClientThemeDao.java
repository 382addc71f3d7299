/*
 * MyBatis mapper for app themes: a theme base row, plus navigation items, navigation buttons and
 * visibility rows, each keyed by themeBaseId. Child rows have batch saves and delete-by-base-id
 * only, with no single-row update. Replacing a theme's children therefore means deleting by base
 * id and then batch-saving the new lists. Default-theme handling is split into a method that
 * clears all tenant defaults for a client type and two that set one, by id or by order.
 */
package com.zalmevel.emobile.module.setting.dao;

import com.zalmevel.emobile.module.setting.entity.SettingClientsetThemeBaseEntity;
import com.zalmevel.emobile.module.setting.entity.SettingClientsetThemeNavBtnEntity;
import com.zalmevel.emobile.module.setting.entity.SettingClientsetThemeNavEntity;
import com.zalmevel.emobile.module.setting.entity.SettingClientsetThemeViewEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 应用主题（主题、导航、导航按钮、可见范围）
 */
@Mapper
public interface SettingClientThemeDao {

	int saveClientThemeBase(SettingClientsetThemeBaseEntity base);

	int updateClientThemeBase(SettingClientsetThemeBaseEntity base);

	/**
	 * Changes only the status of one theme base, found by id.
	 */
	int updateClientThemeStatus(@Param("id") String id, @Param("status") Integer status);

	SettingClientsetThemeBaseEntity getClientThemeBaseByBaseId(@Param("id") String id);

	List<SettingClientsetThemeBaseEntity> getClientThemeBaseByTenantId(@Param("tenantId") String tenantId);

	/**
	 * Narrows getClientThemeBaseByTenantId to one client type.
	 */
	List<SettingClientsetThemeBaseEntity> getClientThemeBaseByClientTypeAndTenantId(@Param("clientType") Integer clientType, @Param("tenantId") String tenantId);

	/** 系统内置主题（id为短数字、无租户） */
	SettingClientsetThemeBaseEntity getSysDefineThemeBase(@Param("clientType") Integer clientType);

	/** 租户的默认主题 */
	SettingClientsetThemeBaseEntity getTenantDefineThemeBase(@Param("clientType") Integer clientType, @Param("tenantId") String tenantId);

	/**
	 * Counts a tenant's themes for one client type.
	 */
	int getTotalCountOfClientTypeTheme(@Param("clientType") Integer clientType, @Param("tenantId") String tenantId);

	/**
	 * Has the same client-type and tenant scope as setTenantDefaultByOrder, whereas
	 * setTenantDefaultById takes only a theme id.
	 */
	int clearAllTeantDefualt(@Param("clientType") Integer clientType, @Param("tenantId") String tenantId);

	int setTenantDefaultById(@Param("id") String id);

	int setTenantDefaultByOrder(@Param("clientType") Integer clientType, @Param("tenantId") String tenantId);

	/**
	 * Each batch method binds its list under the name list for the mapper SQL.
	 */
	int batchSaveClientThemeNav(@Param("list") List<SettingClientsetThemeNavEntity> navList);

	int batchSaveClientThemeNavBtn(@Param("list") List<SettingClientsetThemeNavBtnEntity> navBtnList);

	int batchSaveClientThemeViews(@Param("list") List<SettingClientsetThemeViewEntity> viewList);

	/**
	 * The three deletes take a theme base id, so they remove children for the whole theme rather
	 * than for a single navigation item.
	 */
	int deleteClientThemeNavByBaseId(@Param("themeBaseId") String themeBaseId);

	int deleteClientThemeNavBtnByBaseId(@Param("themeBaseId") String themeBaseId);

	int deleteClientThemeViewsByBaseId(@Param("themeBaseId") String themeBaseId);

	/**
	 * Children are read per theme base. SettingClientsetThemeNavEntity can carry its buttons in
	 * navBtnList, and each button's themeNavId links it back to its item.
	 */
	List<SettingClientsetThemeNavEntity> getClientThemeNavListByBaseId(@Param("themeBaseId") String themeBaseId);

	List<SettingClientsetThemeNavBtnEntity> getClientThemeNavBtnListByBaseId(@Param("themeBaseId") String themeBaseId);

	List<SettingClientsetThemeViewEntity> getClientThemeViewListByBaseId(@Param("themeBaseId") String themeBaseId);

	/** 导航或按钮中使用该应用的次数 */
	int calAgentUsedCountInClientTheme(@Param("agentId") String agentId);
}
