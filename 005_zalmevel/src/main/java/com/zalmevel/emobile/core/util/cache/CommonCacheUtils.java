/*
 * Wraps the emobileRedisTemplate bean. It builds "cacheName:key" keys, reads values, writes them
 * with or without a TTL, and deletes single keys or a whole module. Reads and writes catch Redis
 * runtime errors and log them, so an outage looks like a cache miss. Deletes and key scans let
 * such errors propagate.
 */
package com.zalmevel.emobile.core.util.cache;

import com.zalmevel.emobile.core.context.SpringApplicationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis缓存工具，键为 缓存名:键，值以JDK序列化保存
 */
public class CommonCacheUtils {

	private static Logger logger = LoggerFactory.getLogger(CommonCacheUtils.class);

	@SuppressWarnings("unchecked")
	static RedisTemplate<String, Object> getRedis() {
		// The bean is fetched on every call, so these methods work only once the Spring context is
		// up.
		return (RedisTemplate<String, Object>) SpringApplicationContext.getBean(CacheConfig.EMOBILE_REDIS_TEMPLATE);
	}

	static String cacheKey(CommonCacheModule module, String key) {
		return module.getCacheName() + ":" + key;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getCache(CommonCacheModule module, String key) {
		try {
			// The cast is unchecked, so a stored value of the wrong type fails with
			// ClassCastException at the caller's assignment.
			return (T) getRedis().opsForValue().get(cacheKey(module, key));
		} catch (RuntimeException e) {
			logger.warn("getCache {} error: {}", cacheKey(module, key), e.getMessage());
			// An error reads as a miss, so read-through callers fall back to the database.
			return null;
		}
	}

	public static void makeCache(CommonCacheModule module, String key, Object value) {
		// Storing null deletes the key, so read-through callers can pass lookup results straight
		// in.
		if (value == null) {
			removeCache(module, key);
			return;
		}
		try {
			getRedis().opsForValue().set(cacheKey(module, key), value);
		} catch (RuntimeException e) {
			logger.warn("makeCache {} error: {}", cacheKey(module, key), e.getMessage());
		}
	}

	/**
	 * @param timeout 有效期（秒）
	 */
	public static void makeCacheWithTimeout(CommonCacheModule module, String key, Object value, int timeout) {
		try {
			// Unlike makeCache, a null value is not turned into a delete. The timeout is in
			// seconds.
			getRedis().opsForValue().set(cacheKey(module, key), value, timeout, TimeUnit.SECONDS);
		} catch (RuntimeException e) {
			logger.warn("makeCacheWithTimeout {} error: {}", cacheKey(module, key), e.getMessage());
		}
	}

	public static void removeCache(CommonCacheModule module, String key) {
		getRedis().delete(cacheKey(module, key));
	}

	/**
	 * 删除模块下全部缓存
	 */
	public static void removeAllCache(CommonCacheModule module) {
		// KEYS matches against the whole keyspace. The trailing ":*" limits deletion to this
		// module's own keys.
		Set<String> keys = getRedis().keys(module.getCacheName() + ":*");
		if (keys != null && !keys.isEmpty()) {
			getRedis().delete(keys);
		}
	}

	/**
	 * 模块下全部缓存键（含缓存名前缀）
	 */
	public static List<String> getKeys(CommonCacheModule module) {
		Set<String> keys = getRedis().keys(module.getCacheName() + ":*");
		return keys == null ? new ArrayList<String>() : new ArrayList<String>(keys);
	}

	/**
	 * 以列表保存在name下的缓存，无时为null
	 */
	public static List<Object> getLCache(String name) {
		// name is a raw Redis key with no module prefix. An empty or missing list gives null
		// rather than an empty list.
		Long size = getRedis().opsForList().size(name);
		if (size == null || size == 0) {
			return null;
		}
		// A range of 0 to -1 returns every element.
		return getRedis().opsForList().range(name, 0, -1);
	}
}
