/*
 * Lists the cache namespaces. Each constant's cacheName becomes the prefix before ":" in the Redis
 * keys built by CommonCacheUtils, so DEFAULTCACHE with key "tenant_1" is stored as
 * "defaultcache:tenant_1". The colon keeps names that share a stem, such as cp_access_token and
 * cp_access_token_expires_time, from overlapping in removeAllCache.
 */
package com.zalmevel.emobile.core.util.cache;

/**
 * 缓存模块，缓存键为 缓存名:键
 */
public enum CommonCacheModule {

	/**
	 * The namespace used by the tenant, version, auth and settings caches.
	 */
	DEFAULTCACHE("defaultcache"),
	BASEUSER_INFO("baseuser_info"),
	SYS_BASEUSERS("sys_baseusers"),
	SYS_DEFINE_THEME("sys_define_theme"),
	BASE_FILE("base_file"),
	BROWSER_INFO("browser_info"),
	CHAT_FILE_LIMIT("chat_file_limit"),
	FILEUPLOAD_LIMIT("fileupload_limit"),
	GROUP_NUMBER_LIMIT("group_number_limit"),
	HRM_RIGHT_DATA("hrm_right_data"),
	HRM_RIGHT_TARGET_DATA("hrm_right_target_data"),
	INTEGRATE_INFO("integrate_info"),
	LOGIN_PRIVATEKEY("login_privatekey"),
	SMSCODE("smscode"),
	CP_ACCESS_TOKEN("cp_access_token"),
	CP_ACCESS_TOKEN_EXPIRES_TIME("cp_access_token_expires_time"),
	CP_JS_API_TICKET("cp_js_api_ticket"),
	CP_JS_API_TICKET_EXPIRES_TIME("cp_js_api_ticket_expires_time"),
	CP_USER_ACCESS_TOKEN("cp_user_access_token"),
	SHPX3132619("shpx3132619"),
	CONCURRENCY_EM("concurrency_em"),
	CONCURRENCY_EMPC("concurrency_empc"),
	CONCURRENCY_MP("concurrency_mp"),
	CONCURRENCY_CP("concurrency_cp"),
	CONCURRENCY_DD("concurrency_dd"),
	CONCURRENCY_JL("concurrency_jl"),
	CONCURRENCY_LX("concurrency_lx"),
	CONCURRENCY_GZB("concurrency_gzb"),
	CONCURRENCY_JDYZJ("concurrency_jdyzj"),
	CONCURRENCY_HFX("concurrency_hfx"),
	CONCURRENCY_FXXK("concurrency_fxxk"),
	CONCURRENCY_WELINK("concurrency_welink"),
	CONCURRENCY_FS("concurrency_fs"),
	CONCURRENCY_DG("concurrency_dg");

	/**
	 * Renaming a constant's string leaves existing Redis entries stranded under the old prefix.
	 */
	private final String cacheName;

	CommonCacheModule(String cacheName) {
		this.cacheName = cacheName;
	}

	public String getCacheName() {
		return cacheName;
	}
}
