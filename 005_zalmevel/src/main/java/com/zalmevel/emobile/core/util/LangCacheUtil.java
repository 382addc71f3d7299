/*
 * Caches the enabled system languages and the per-client language texts in the default cache,
 * loading them through CoreCacheDao on a miss.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.dao.CoreCacheDao;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysLangBaseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多语言缓存
 */
public class LangCacheUtil {

	private static CoreCacheDao getDao() {
		return SpringApplicationContext.getBean(CoreCacheDao.class);
	}

	/**
	 * 启用的系统语言
	 */
	@SuppressWarnings("unchecked")
	public static List<SysLangBaseEntity> getSysLangBaseCache(boolean useCache) throws Exception {
		// Unlike the clientset lookup, this one can skip the read with useCache false. The DAO
		// list is copied into a new ArrayList and cached even when empty.
		List<SysLangBaseEntity> list = useCache
				? (List<SysLangBaseEntity>) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, "sys_lang_base") : null;
		if (list == null) {
			list = new ArrayList<SysLangBaseEntity>(getDao().queryLangBaseList());
			CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, "sys_lang_base", list);
		}
		return list;
	}

	/**
	 * 客户端设置的多语言文本（em_sys_lang_data中data_tag为clientset_<clientType>的数据，data_id -> set_value），无数据时为null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getSysLangClientsetCache(int clientType, String langTag) throws Exception {
		// There is one entry per client type and language, e.g. "sys_lang_clientset_1_en"; this
		// method has no flag to bypass the cache.
		String key = "sys_lang_clientset_" + clientType + "_" + langTag;
		HashMap<String, Object> data = (HashMap<String, Object>) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, key);
		if (data == null) {
			data = new HashMap<String, Object>();
			for (Map<String, Object> row : getDao().queryLangData("clientset_" + clientType, langTag)) {
				// Rows become data_id to set_value entries; a later row with the same data_id
				// overwrites an earlier one.
				data.put(String.valueOf(row.get("data_id")), row.get("set_value"));
			}
			CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, key, data);
		}
		// An empty map is still cached, so a language without texts is not reread, but callers
		// receive null for it.
		return data.isEmpty() ? null : data;
	}
}
