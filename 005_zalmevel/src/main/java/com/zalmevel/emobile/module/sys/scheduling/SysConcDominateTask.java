/*
 * Maps a license module number to its concurrency cache and prunes that cache. Each list entry is
 * checked against SysBaseUserTokenService, and entries with no valid token are removed. Both
 * Spring beans are fetched when an instance is built, so constructing one needs the Spring context
 * to be ready.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.cache.CacheConfig;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.license.entity.LicenseEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 并发授权在线人员：各模块的在线人员以"缓存名:用户id"保存在以缓存名为键的列表中，
 * 清理已无有效token的人员并返回剩余人数
 */
public class SysConcDominateTask {

	private static Logger logger = LoggerFactory.getLogger(SysConcDominateTask.class);

	private SysBaseUserTokenService sysBaseUserTokenService = SpringApplicationContext.getBean(SysBaseUserTokenService.class);

	@SuppressWarnings("unchecked")
	private RedisTemplate<String, Object> redisTemplate = (RedisTemplate<String, Object>) SpringApplicationContext
			.getBean(CacheConfig.EMOBILE_REDIS_TEMPLATE);

	/**
	 * 授权模块id（cptype）对应的并发缓存，未知模块为null
	 */
	public CommonCacheModule cpType2ConcurrencyModule(int cpType) {
		// Unlisted numbers such as 6, 7, 9 or 10 fall through to null. Callers must check for null
		// before passing the result to cleanCacheModuleInvalidCache, which dereferences it at
		// once.
		switch (cpType) {
		case -2:
			return CommonCacheModule.CONCURRENCY_EM;
		case -1:
			return CommonCacheModule.CONCURRENCY_EMPC;
		case 0:
			return CommonCacheModule.CONCURRENCY_MP;
		case 1:
			return CommonCacheModule.CONCURRENCY_CP;
		case 2:
			return CommonCacheModule.CONCURRENCY_DD;
		case 3:
			return CommonCacheModule.CONCURRENCY_JL;
		case 4:
			return CommonCacheModule.CONCURRENCY_LX;
		case 5:
			return CommonCacheModule.CONCURRENCY_GZB;
		case 8:
			return CommonCacheModule.CONCURRENCY_JDYZJ;
		case 11:
			return CommonCacheModule.CONCURRENCY_FXXK;
		case 21:
			return CommonCacheModule.CONCURRENCY_HFX;
		case 22:
			return CommonCacheModule.CONCURRENCY_WELINK;
		case 23:
			return CommonCacheModule.CONCURRENCY_FS;
		case 24:
			return CommonCacheModule.CONCURRENCY_DG;
		default:
			return null;
		}
	}

	/**
	 * 移除模块在线人员中已没有有效token的人员，返回剩余在线人数
	 */
	public int cleanCacheModuleInvalidCache(LicenseEntity license, int cpType, CommonCacheModule module) {
		String cacheName = module.getCacheName();
		// A missing list counts as zero online users.
		List<Object> entries = CommonCacheUtils.getLCache(cacheName);
		if (entries == null) {
			return 0;
		}
		int count = 0;
		for (Object entry : entries) {
			// Entries take the form cacheName:userId, and removing every occurrence of that prefix
			// leaves the bare user id. For example, with cache name CACHE the entry CACHE:u1
			// becomes u1.
			String baseUserId = String.valueOf(entry).trim().replace(cacheName + ":", "");
			try {
				List<SysBaseUserTokenEntity> tokens = sysBaseUserTokenService.queryAllValidByBaseUserId(baseUserId, "1");
				if (tokens == null || tokens.isEmpty()) {
					// A count of 0 removes every list element equal to this entry, so duplicates
					// of one user go in a single call. The continue then skips the count.
					redisTemplate.opsForList().remove(cacheName, 0, entry);
					logger.info("模块" + cpType + "在线人员" + baseUserId + "已无有效登录，移出并发缓存");
					continue;
				}
			} catch (Exception e) {
				// A failed lookup keeps the entry and still counts it, so errors never lower the
				// returned number.
				logger.error("校验在线人员" + baseUserId + "失败：" + e.getMessage(), e);
			}
			count++;
		}
		return count;
	}
}
