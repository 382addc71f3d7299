/*
 * Works with per-language text attached to data records, keyed by data id, data tag and tenant.
 * Most methods pass straight through to SysLangDataDao. The only logic is skipping empty batches
 * and falling back to a default value.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.module.sys.dao.SysLangDataDao;
import com.zalmevel.emobile.module.sys.entity.SysLangDataEntity;
import com.zalmevel.emobile.module.sys.service.SysLangDataService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysLangDataServiceImpl implements SysLangDataService {

	@Autowired
	private SysLangDataDao langDataDao;

	@Override
	public void batchSave(List<SysLangDataEntity> langData) throws Exception {
		// A null or empty list skips the DAO call, so no empty batch insert is issued.
		if (langData != null && !langData.isEmpty()) {
			langDataDao.saveBatch(langData);
		}
	}

	@Override
	public void deleteLangData(String dataId, String dataTag, String tenantId) throws Exception {
		langDataDao.deleteLangData(dataId, dataTag, tenantId);
	}

	@Override
	public void deleteThemeNavBtnLangData(String themeId, String tenantId) throws Exception {
		langDataDao.deleteThemeNavBtnLangData(themeId, tenantId);
	}

	@Override
	public void deleteThemeNavLangData(String themeId, String tenantId) throws Exception {
		langDataDao.deleteThemeNavLangData(themeId, tenantId);
	}

	@Override
	public List<Map<String, Object>> getLangDataByDataTag(String dataTag, String dataId, String tenantId) throws Exception {
		return langDataDao.getLangDataByDataTag(dataTag, dataId, tenantId);
	}

	@Override
	public String getSetValueByDataIdAndLangTag(String dataId, String dataTag, String tenantId, String langTag, String defaultValue) throws Exception {
		// A blank data id or language tag returns the default without a query. A stored value that
		// is blank also falls back, so "" yields defaultValue.
		if (StringUtils.isBlank(dataId) || StringUtils.isBlank(langTag)) {
			return defaultValue;
		}
		String value = langDataDao.getSetValue(dataId, dataTag, tenantId, langTag);
		return StringUtils.isBlank(value) ? defaultValue : value;
	}
}
