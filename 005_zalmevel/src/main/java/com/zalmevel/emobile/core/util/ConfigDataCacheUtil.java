/*
 * Serves the system configuration rows as a read-only tag-to-value map. getSysConfigData keeps the
 * last loaded map and its load time in two volatile statics and reloads when the map is missing or
 * more than five seconds old. getSysConfigDataForNoEhcahe does the actual query and never throws.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.module.sys.dao.SysConfigDataDao;
import com.zalmevel.emobile.module.sys.entity.SysConfigDataEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统配置数据（data_tag -> data_value）
 */
public class ConfigDataCacheUtil {

	private static Logger logger = LoggerFactory.getLogger(ConfigDataCacheUtil.class);

	/**
	 * 内存缓存的有效时间（毫秒）
	 */
	private static final long CACHE_MILLIS = 5000L;

	private static volatile Map<String, String> cache;

	private static volatile long cacheTime;

	/**
	 * 内存缓存的配置数据（5秒内有效）
	 */
	public static Map<String, String> getSysConfigData() {
		Map<String, String> data = cache;
		// Age is measured from the end of the last load, and the test is strictly greater.
		// Example: a load finishing at 1000 ms is still served at 6000 ms (age 5000) and reloaded
		// at 6001 ms. Several threads may reload at the same moment; the last write wins.
		if (data == null || System.currentTimeMillis() - cacheTime > CACHE_MILLIS) {
			data = getSysConfigDataForNoEhcahe();
			cache = data;
			cacheTime = System.currentTimeMillis();
		}
		return data;
	}

	/**
	 * 直接从数据库读取配置数据，读取失败时为空
	 */
	public static Map<String, String> getSysConfigDataForNoEhcahe() {
		// If two rows share a data_tag, the later row's value replaces the earlier one in the map.
		Map<String, String> data = new HashMap<String, String>();
		try {
			List<SysConfigDataEntity> list = SpringApplicationContext.getBean(SysConfigDataDao.class).queryAll();
			for (SysConfigDataEntity config : list) {
				data.put(config.getDataTag(), config.getDataValue());
			}
		} catch (Exception e) {
			logger.error("load sys config data error: " + e.getMessage());
		}
		return Collections.unmodifiableMap(data);
	}
}
