/*
 * Runs the licence-related scheduled tasks directly, without a JobExecutionContext, and checks the
 * Redis concurrency list and the licence-user table. Without a licence, nothing is counted or
 * cleaned; the concurrency clean drops the entries of users who have no valid token.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.cache.BaseCacheUtils;
import com.zalmevel.emobile.core.util.cache.CacheConfig;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 授权相关定时任务：无授权时不统计、不清理；并发在线人员按有效token清理
 */
class LicenceTasksTest extends AppTestBase {

	/**
	 * Redis list key of the concurrency module; each entry is this name, a colon and a user id.
	 */
	private static final String EM = CommonCacheModule.CONCURRENCY_EM.getCacheName();

	@Autowired
	Scheduler scheduler;

	@Autowired
	@Qualifier(CacheConfig.EMOBILE_REDIS_TEMPLATE)
	RedisTemplate<String, Object> redis;

	@AfterEach
	void clean() {
		redis.delete(EM);
		// Only rows whose ids start with k-reg- are removed, which are the ones these tests
		// insert.
		jdbc.update("delete from em_sys_license_user where id like 'k-reg-%'");
	}

	@Test
	void onlineUserTaskCountsNoModuleWithoutLicence() throws Exception {
		assertTrue(scheduler.checkExists(JobKey.jobKey("online_user_access", "sys")));
		redis.opsForList().rightPush(EM, EM + ":k9002002");
		new OnlineUserAccessTask().execute(null);
		// 无授权：不统计任何模块，并发缓存保持原样，运行锁已释放
		assertEquals(Arrays.asList(EM + ":k9002002"), redis.opsForList().range(EM, 0, -1));
		// A successful getDuplicateLock shows that the task left its run lock free; the lock taken
		// by this check is then cleared.
		assertTrue(BaseCacheUtils.getDuplicateLock("OnlineUserAccessTask"));
		BaseCacheUtils.clearDuplicateLock("OnlineUserAccessTask");
	}

	@Test
	void concurrencyCleanKeepsOnlyUsersWithValidToken() {
		tokenFor("k9002001", "online");
		// k9002001 gets a token from tokenFor, while k9002002 has all its tokens deleted. The
		// clean, given -2 and that module, is expected to return 1 and to leave only the first
		// entry.
		jdbc.update("delete from em_sys_base_user_token where base_user_id = 'k9002002'");
		redis.opsForList().rightPushAll(EM, EM + ":k9002001", EM + ":k9002002");
		SysConcDominateTask task = new SysConcDominateTask();
		assertEquals(1, task.cleanCacheModuleInvalidCache(null, -2, task.cpType2ConcurrencyModule(-2)));
		assertEquals(Arrays.asList(EM + ":k9002001"), redis.opsForList().range(EM, 0, -1));
	}

	@Test
	void registerUserTaskRemovesNothingWithoutLicence() throws Exception {
		assertTrue(scheduler.checkExists(JobKey.jobKey("sys_register_user", "sys")));
		// The row names a user, k-gone, that has no user record.
		jdbc.update("insert into em_sys_license_user (id, cptype, base_user_id, data_user_id) values ('k-reg-1', -2, 'k-gone', 'k-gone-hrm')");
		new SysRegisterUserTask().execute(null);
		// 无授权：不清理注册信息（有授权时，已不存在的用户k-gone会被移除）
		assertEquals(1, jdbc.queryForObject("select count(*) from em_sys_license_user where id = 'k-reg-1'", Integer.class));
	}
}
