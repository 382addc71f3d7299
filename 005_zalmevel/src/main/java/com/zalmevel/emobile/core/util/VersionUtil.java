/*
 * Keeps per-user version strings in the default cache so clients can tell whether theme or
 * app-detail data changed. Theme versions are set and cleared explicitly. An app-detail version is
 * created on its first read and is then reused until its key is removed.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;

/**
 * 客户端数据版本号（主题、应用详情），版本号不变时客户端无需重新获取数据
 */
public class VersionUtil {

	private static final String THEME_VERSION = "theme_version_";

	private static final String AGENT_DETAIL_VERSION = "agent_detail_version_";

	public static String getThemeVersion(String baseUserId) {
		// Returns null when no theme version has been set, or after clearThemeVersion.
		return (String) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, THEME_VERSION + baseUserId);
	}

	public static void setThemeVersion(String baseUserId, String version) {
		CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, THEME_VERSION + baseUserId, version);
	}

	public static void clearThemeVersion(String baseUserId) {
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, THEME_VERSION + baseUserId);
	}

	/**
	 * 应用详情版本号，无缓存时生成新版本号
	 */
	public static String getAgentDetailVersion(String baseUserId, String agentId) {
		// Keys look like "agent_detail_version_u1_a9", one per user and app.
		String key = AGENT_DETAIL_VERSION + baseUserId + "_" + agentId;
		String version = (String) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, key);
		if (version == null) {
			// The millisecond timestamp plus an IdUtils id gives a new value whenever the key is
			// regenerated after removal, which signals clients to refetch.
			version = System.currentTimeMillis() + "_" + IdUtils.getIdNumberOf19();
			CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, key, version);
		}
		return version;
	}
}
