/*
 * Caches login-related records in the default cache module: scan codes, third-party verify tokens,
 * login tokens and authorization codes. Each kind has its own key prefix, and each entry's TTL is
 * derived from the record's expireTime. Each getter and remover rebuilds the same
 * prefix-plus-value key that its make method used.
 */
package com.zalmevel.emobile.core.util.cache;

import com.zalmevel.emobile.module.hrm.entity.HrmUserCodeEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserScanEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.entity.SysVerifyTokenEntity;

/**
 * 登录认证相关缓存
 */
public class AuthCacheUtils {

	private static final String SCAN_CODE_PREFIX = "scancode_";

	/**
	 * 认证数据保存在Redis缓存中
	 */
	public static boolean isUseAuthCache() {
		// True only when a RedisConnectionFactory bean is defined, as checked by BaseCacheUtils.
		return BaseCacheUtils.isRedisEnabled();
	}

	/**
	 * 缓存扫码登录码，到expireTime过期
	 */
	public static void makeScanCodeCache(SysBaseUserScanEntity scan) {
		// Remaining lifetime in whole seconds: an expireTime 90.5 s ahead gives 90. A past or
		// sub-second expiry gives 0 or a negative value, which is clamped to 1 so the entry is
		// still stored briefly.
		long seconds = (scan.getExpireTime().getTime() - System.currentTimeMillis()) / 1000;
		CommonCacheUtils.makeCacheWithTimeout(CommonCacheModule.DEFAULTCACHE, SCAN_CODE_PREFIX + scan.getScanCode(), scan,
				(int) Math.max(seconds, 1));
	}


	private static final String VERIFY_TOKEN_PREFIX = "verifytoken_";

	private static final String TOKEN_PREFIX = "token_";

	/**
	 * 扫码登录码，无或已过期为null
	 */
	public static SysBaseUserScanEntity getScanCodeCache(String code) {
		// Entries drop out by TTL, so an expired or never-stored code reads as null.
		return (SysBaseUserScanEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, SCAN_CODE_PREFIX + code);
	}

	/**
	 * 缓存第三方验证token，到expireTime过期
	 */
	public static void makeVerifyTokenCache(SysVerifyTokenEntity token) {
		long seconds = (token.getExpireTime().getTime() - System.currentTimeMillis()) / 1000;
		CommonCacheUtils.makeCacheWithTimeout(CommonCacheModule.DEFAULTCACHE, VERIFY_TOKEN_PREFIX + token.getVerifyToken(),
				token, (int) Math.max(seconds, 1));
	}

	public static SysVerifyTokenEntity getVerifyTokenCache(String verifyToken) {
		return (SysVerifyTokenEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, VERIFY_TOKEN_PREFIX + verifyToken);
	}

	public static void removeVerifyTokenCache(String verifyToken) {
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, VERIFY_TOKEN_PREFIX + verifyToken);
	}

	/**
	 * 缓存登录token记录，到expireTime过期
	 */
	public static void makeTokenCache(SysBaseUserTokenEntity token) {
		long seconds = (token.getExpireTime().getTime() - System.currentTimeMillis()) / 1000;
		// An expired or sub-second token is not cached at all, and nothing is deleted, so an older
		// cached entry for the same token lives until its own TTL.
		if (seconds > 0) {
			CommonCacheUtils.makeCacheWithTimeout(CommonCacheModule.DEFAULTCACHE, TOKEN_PREFIX + token.getToken(), token,
					(int) seconds);
		}
	}

	public static SysBaseUserTokenEntity getTokenCache(String token) {
		return (SysBaseUserTokenEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, TOKEN_PREFIX + token);
	}

	public static void removeTokenCache(String token) {
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, TOKEN_PREFIX + token);
	}

	private static final String AUTH_CODE_PREFIX = "authcode_";

	/**
	 * 缓存授权码，到expireTime过期
	 */
	public static void makeAuthCodeCache(HrmUserCodeEntity code) {
		// Uses the same clamp to at least 1 second as scan codes and verify tokens.
		long seconds = (code.getExpireTime().getTime() - System.currentTimeMillis()) / 1000;
		CommonCacheUtils.makeCacheWithTimeout(CommonCacheModule.DEFAULTCACHE, AUTH_CODE_PREFIX + code.getAuthCode(), code,
				(int) Math.max(seconds, 1));
	}
}
