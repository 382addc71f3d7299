/*
 * Provides cluster-wide run-once locks in Redis and a check for whether Redis is configured. A
 * caller takes a lock with getDuplicateLock, does its work, then calls clearDuplicateLock. An
 * unreleased lock lapses after 30 minutes.
 */
package com.zalmevel.emobile.core.util.cache;

import com.zalmevel.emobile.core.context.SpringApplicationContext;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * 缓存基础工具：集群内防重复执行的锁
 */
public class BaseCacheUtils {

	/**
	 * 锁的最长持有时间（秒），防止执行中断后永不释放
	 */
	private static final long LOCK_SECONDS = 30 * 60;

	private static final String LOCK_PREFIX = "duplicate_lock:";

	public static boolean isRedisEnabled() {
		// Returns false before the Spring context is available, or when no RedisConnectionFactory
		// bean exists.
		return SpringApplicationContext.getApplicationContext() != null
				&& SpringApplicationContext.getApplicationContext().getBeanNamesForType(RedisConnectionFactory.class).length > 0;
	}

	/**
	 * @return 获得锁返回true，锁已被占用返回false
	 */
	public static boolean getDuplicateLock(String name) {
		// The set-if-absent is atomic, so only one caller gets true until the key is deleted or
		// its TTL ends.
		Boolean ok = CommonCacheUtils.getRedis().opsForValue().setIfAbsent(LOCK_PREFIX + name, String.valueOf(System.currentTimeMillis()),
				LOCK_SECONDS, TimeUnit.SECONDS);
		return Boolean.TRUE.equals(ok);
	}

	public static void clearDuplicateLock(String name) {
		// Deletes the lock no matter which caller took it.
		CommonCacheUtils.getRedis().delete(LOCK_PREFIX + name);
	}
}
