/*
 * Calls LogService directly. doOnlineRecord runs twice for one user and token, 20 ms apart. That
 * must leave a single record whose end time is later than its start time, found by login id and
 * client type 2 but not by type 3. Saving two counts, 3 and 7, for one module today must make
 * onlineUserMaxCountToday return 7.
 */
package com.zalmevel.emobile.module.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.module.log.entity.LogOnlineUserAccessEntity;
import com.zalmevel.emobile.module.log.entity.OnlineRecordLogEntity;
import com.zalmevel.emobile.module.log.service.LogService;
import com.zalmevel.emobile.module.log.vo.OnlineRecordVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * 在线记录（每个令牌一条，再次访问只更新最近时间）及其查询；各模块在线人数批量保存与当天最大值
 */
class LogServiceTest extends AppTestBase {

	@Resource
	LogService logService;

	@Test
	@SuppressWarnings("unchecked")
	void onlineRecordIsKeptPerTokenAndQueried() throws Exception {
		// The nanoTime suffix makes the token new on each run; the record is expected to carry it
		// as data id.
		String token = "m-online-" + System.nanoTime();
		jdbc.update("delete from em_log_online_record where loginid = 'm-online'");
		SysBaseUserEntity user = new SysBaseUserEntity();
		user.setId("9160000000000000002");
		user.setLoginId("m-online");
		user.setUserName("在线用户");
		user.setAccessToken(token);
		user.setClientType(2);
		logService.doOnlineRecord(user, null);
		// The pause gives the second call a later time, which becomes the record's end time while
		// the start time stays as first written.
		Thread.sleep(20);
		logService.doOnlineRecord(user, null);

		OnlineRecordVo vo = new OnlineRecordVo();
		vo.setLoginid("m-online");
		vo.setClient_type(2);
		Map<String, Object> page = logService.queryOnlineRecord(vo, user);
		// total_count is 1: the second call updated the existing record for this token rather than
		// adding one.
		assertEquals(1, page.get("total_count"));
		OnlineRecordLogEntity record = ((List<OnlineRecordLogEntity>) page.get("list")).get(0);
		assertEquals(token, record.getDataId());
		assertTrue(record.getEndTime().after(record.getStartTime()));

		vo.setClient_type(3);
		// Same login id but client type 3 matches nothing, because the record was written with
		// client type 2.
		assertEquals(0, logService.queryOnlineRecord(vo, user).get("total_count"));
	}

	@Test
	void onlineUserCountsAreSavedAndTheDayMaximumRead() throws Exception {
		// Clears today's rows so the day's maximum comes only from the counts saved below.
		jdbc.update("delete from em_log_onlineuser_access where onlineuser_access_time >= curdate()");
		List<LogOnlineUserAccessEntity> list = new ArrayList<LogOnlineUserAccessEntity>();
		for (int n : new int[] { 3, 7 }) {
			LogOnlineUserAccessEntity e = new LogOnlineUserAccessEntity();
			e.setOnlineuserModule("m-module");
			e.setOnlineuserNumber(n);
			e.setOnlineuserAccessTime(new Date());
			list.add(e);
		}
		logService.batchSaveOnlineUserAccessEntity(list);
		assertEquals(7, logService.onlineUserMaxCountToday(null));
	}
}
