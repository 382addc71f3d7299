/*
 * MyBatis mapper for translated text; each value is addressed by data id, data tag, tenant and
 * language tag.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysLangDataEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 多语言数据（表em_sys_lang_data）
 */
@Mapper
public interface SysLangDataDao {

	/**
	 * Inserts only; this mapper has no update, so changing a translation means deleting it with
	 * deleteLangData and saving it again.
	 */
	void saveBatch(@Param("list") List<SysLangDataEntity> list) throws Exception;

	void deleteLangData(@Param("dataId") String dataId, @Param("dataTag") String dataTag, @Param("tenantId") String tenantId) throws Exception;

	/**
	 * Theme navigation texts have their own two deletes keyed by theme id and tenant, separate
	 * from the generic delete by data id and tag.
	 */
	void deleteThemeNavBtnLangData(@Param("themeId") String themeId, @Param("tenantId") String tenantId) throws Exception;

	void deleteThemeNavLangData(@Param("themeId") String themeId, @Param("tenantId") String tenantId) throws Exception;

	List<Map<String, Object>> getLangDataByDataTag(@Param("dataTag") String dataTag, @Param("dataId") String dataId,
			@Param("tenantId") String tenantId) throws Exception;

	/**
	 * Selects a single value: no matching row yields null, and more than one matching row makes
	 * MyBatis throw.
	 */
	String getSetValue(@Param("dataId") String dataId, @Param("dataTag") String dataTag, @Param("tenantId") String tenantId,
			@Param("langTag") String langTag) throws Exception;
}
