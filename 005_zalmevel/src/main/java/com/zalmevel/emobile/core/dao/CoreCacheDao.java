/*
 * MyBatis mapper for the queries that cache utilities use to load system, message and language
 * settings and tenants, and to map between kinds of user id. MyBatis supplies the implementation.
 * Multi-argument queries bind their arguments by the @Param names.
 */
package com.zalmevel.emobile.core.dao;

import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysLangBaseEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysTenantEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 缓存工具读取的系统设置、语言、租户数据及id转换
 */
@Mapper
public interface CoreCacheDao {

	SysBaseSettingEntity queryBaseSetting();

	SysMsgSettingEntity queryMsgSetting();

	List<SysLangBaseEntity> queryLangBaseList();

	/**
	 * @return 每行含data_id、set_value
	 */
	List<Map<String, Object>> queryLangData(@Param("dataTag") String dataTag, @Param("langTag") String langTag);

	SysTenantEntity queryTenantById(String tenantId);

	/**
	 * 人员（em_hrm_user）对应的基础用户id
	 */
	String queryBaseUserIdByHrmUserId(String hrmUserId);

	/**
	 * 企业应用用户（em_cp_user）对应的基础用户id
	 */
	String queryBaseUserIdByCpUserId(String cpUserId);

	/**
	 * 人员在外部系统中的用户id（em_hrm_user_account，有效记录）
	 */
	String queryOutsysUserIdByHrmUserId(@Param("outsysId") String outsysId, @Param("hrmUserId") String hrmUserId);
}
