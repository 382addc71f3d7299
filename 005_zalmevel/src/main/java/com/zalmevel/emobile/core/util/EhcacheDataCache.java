/*
 * Keeps base users in a process-local map for 60 seconds. setBaseUserCache stores each user with
 * its write time under "cacheName:userId", and getBaseUserCache returns the user only while that
 * time is at most 60000 ms old.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本机内存中的短时缓存（减少对Redis的访问），数据保留60秒
 */
public class EhcacheDataCache {

	private static final long KEEP_MILLIS = 60000L;

	/**
	 * Each value is {write time in ms as Long, user}; an entry is only removed when it is read
	 * after it has expired.
	 */
	private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<String, Object[]>();

	public static SysBaseUserEntity getBaseUserCache(CommonCacheModule module, String baseUserId) {
		String key = module.getCacheName() + ":" + baseUserId;
		Object[] entry = CACHE.get(key);
		if (entry == null) {
			return null;
		}
		// The test is strictly greater, so an entry written at t is still returned at t+60000 and
		// is dropped at t+60001.
		if (System.currentTimeMillis() - (Long) entry[0] > KEEP_MILLIS) {
			CACHE.remove(key);
			return null;
		}
		return (SysBaseUserEntity) entry[1];
	}

	public static void setBaseUserCache(CommonCacheModule module, SysBaseUserEntity user) {
		if (user == null) {
			return;
		}
		CACHE.put(module.getCacheName() + ":" + user.getId(), new Object[] { System.currentTimeMillis(), user });
	}
}
