package com.zalmevel.util;

import com.zalmevel.server.util.CheckServerUtil2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务检查：记录历史消息入库任务的最近运行时间和最近一次入库错误
 */
public class ServerCheckUtil {

	private static final Logger Log = LoggerFactory.getLogger(ServerCheckUtil.class);

	private static volatile long historyTaskRunTime = 0;
	private static volatile String historyRecordErrInfo = null;

	public static void setHistoryTaskRunning() {
		historyTaskRunTime = System.currentTimeMillis();
		CheckServerUtil2.setHistoryTaskRunning();
	}

	public static void setHistoryRecordErrInfo(String errInfo) {
		historyRecordErrInfo = errInfo;
		Log.warn("history record error at {} :{}", historyTaskRunTime, errInfo);
	}
}
