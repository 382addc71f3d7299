/*
 * Records when the history-record task last ran, both in a field here and through
 * CheckServerUtil2, and logs record errors alongside that time.
 */
package com.zalmevel.util;

import com.zalmevel.server.util.CheckServerUtil2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务检查：记录历史消息入库任务的最近运行时间，入库出错时记入日志
 */
public class ServerCheckUtil {

	private static final Logger Log = LoggerFactory.getLogger(ServerCheckUtil.class);

	/**
	 * Epoch milliseconds of the last run, where 0 means not yet run. volatile so that the task
	 * thread's write is seen by whichever thread logs an error.
	 */
	private static volatile long historyTaskRunTime = 0;

	public static void setHistoryTaskRunning() {
		historyTaskRunTime = System.currentTimeMillis();
		CheckServerUtil2.setHistoryTaskRunning();
	}

	public static void setHistoryRecordErrInfo(String errInfo) {
		Log.warn("history record error at {} :{}", historyTaskRunTime, errInfo);
	}
}
