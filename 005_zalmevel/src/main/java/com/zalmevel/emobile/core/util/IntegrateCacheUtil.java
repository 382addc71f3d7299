/*
 * Looks up configured outside systems through IntegrateOutsysInfoDao and caches found entries in
 * the INTEGRATE_INFO module. Entries are keyed by system id, "default" for the default system, and
 * "e10_" for the e10 system including disabled ones. useCache false skips the read but still
 * stores what was loaded, and a missing system is never cached.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.integrate.dao.IntegrateOutsysInfoDao;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;

import org.apache.commons.lang3.StringUtils;

/**
 * 集成的外部系统缓存（INTEGRATE_INFO）
 */
public class IntegrateCacheUtil {

	private static final String DEFAULT_KEY = "default";

	private static final String E10_KEY = "e10_";

	private static IntegrateOutsysInfoDao getDao() {
		return SpringApplicationContext.getBean(IntegrateOutsysInfoDao.class);
	}

	/**
	 * 默认（最早创建的启用）外部系统
	 */
	public static IntegrateOutsysInfoEntity getIntegrateOutsysInfoCache(boolean useCache) throws Exception {
		return getIntegrateOutsysInfoCache(null, useCache);
	}

	/**
	 * 按系统id取外部系统，id为空时取默认系统；不存在为null
	 */
	public static IntegrateOutsysInfoEntity getIntegrateOutsysInfoCache(String sysid, boolean useCache) throws Exception {
		// A blank sysid selects the default system, so null, "" and "  " all share the "default"
		// entry and the queryDefault query.
		String key = StringUtils.isBlank(sysid) ? DEFAULT_KEY : sysid;
		IntegrateOutsysInfoEntity info = null;
		if (useCache) {
			info = (IntegrateOutsysInfoEntity) CommonCacheUtils.getCache(CommonCacheModule.INTEGRATE_INFO, key);
		}
		if (info == null) {
			info = StringUtils.isBlank(sysid) ? getDao().queryDefault() : getDao().queryObject(sysid);
			if (info != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.INTEGRATE_INFO, key, info);
			}
		}
		return info;
	}

	/**
	 * e10类型的外部系统（含停用的）
	 */
	public static IntegrateOutsysInfoEntity getE10IntegrateIncludeDisabled(boolean useCache) throws Exception {
		IntegrateOutsysInfoEntity info = null;
		if (useCache) {
			info = (IntegrateOutsysInfoEntity) CommonCacheUtils.getCache(CommonCacheModule.INTEGRATE_INFO, E10_KEY);
		}
		if (info == null) {
			// A separate key keeps this result, which can be a disabled system, apart from the
			// other entries.
			info = getDao().queryBySysType("e10", true);
			if (info != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.INTEGRATE_INFO, E10_KEY, info);
			}
		}
		return info;
	}
}
