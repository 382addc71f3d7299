package com.zalmevel.emobile.core.util.cache;

import com.zalmevel.emobile.module.sys.entity.SysBaseUserScanEntity;

/**
 * 登录认证相关缓存
 */
public class AuthCacheUtils {

	private static final String SCAN_CODE_PREFIX = "scancode_";

	/**
	 * 认证数据保存在Redis缓存中
	 */
	public static boolean isUseAuthCache() {
		return BaseCacheUtils.isRedisEnabled();
	}

	/**
	 * 缓存扫码登录码，到expireTime过期
	 */
	public static void makeScanCodeCache(SysBaseUserScanEntity scan) {
		long seconds = (scan.getExpireTime().getTime() - System.currentTimeMillis()) / 1000;
		CommonCacheUtils.makeCacheWithTimeout(CommonCacheModule.DEFAULTCACHE, SCAN_CODE_PREFIX + scan.getScanCode(), scan,
				(int) Math.max(seconds, 1));
	}

}
