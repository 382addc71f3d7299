/*
 * Stores and reads per-language values of data items, keyed by data id, data tag and tenant. It
 * also deletes in bulk for a theme's navigation entries and offers a lookup that falls back to a
 * default given by the caller.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.module.sys.entity.SysLangDataEntity;

import java.util.List;
import java.util.Map;

/**
 * 多语言数据
 */
public interface SysLangDataService {

	/**
	 * Saves a whole list of language rows in one call.
	 */
	void batchSave(List<SysLangDataEntity> langData) throws Exception;

	/**
	 * Removes the language values of one item within one tenant.
	 */
	void deleteLangData(String dataId, String dataTag, String tenantId) throws Exception;

	/**
	 * 删除主题下全部导航按钮的多语言数据
	 */
	void deleteThemeNavBtnLangData(String themeId, String tenantId) throws Exception;

	/**
	 * 删除主题下全部导航的多语言数据
	 */
	void deleteThemeNavLangData(String themeId, String tenantId) throws Exception;

	/**
	 * 一条数据的各语言设置（lang_tag、set_value）
	 */
	List<Map<String, Object>> getLangDataByDataTag(String dataTag, String dataId, String tenantId) throws Exception;

	/**
	 * 数据在该语言下的设置值，未设置时为默认值
	 */
	String getSetValueByDataIdAndLangTag(String dataId, String dataTag, String tenantId, String langTag, String defaultValue) throws Exception;
}
