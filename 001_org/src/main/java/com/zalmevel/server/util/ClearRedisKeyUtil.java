/*
 * Deletes every Redis key that starts with a given prefix by listing the matches of prefix* and
 * passing that set to one batch delete.
 */
package com.zalmevel.server.util;

import com.zalmevel.cache.redis.RedisPoolMgr;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearRedisKeyUtil {

	private static final Logger Log = LoggerFactory.getLogger(ClearRedisKeyUtil.class);
	
	//根据key按规则在redis缓存中删除指定key
	public static void clearRedisKey(String key) {
		//删除redis缓存     key*
        RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
        Set<String> keys = redisPoolMgr.Keys(key+"*");
        redisPoolMgr.batchDel(keys);
	}
	
}
