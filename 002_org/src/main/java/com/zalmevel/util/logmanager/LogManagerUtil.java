/*
 * Singleton whose check rereads the xmpp.logmanager.enable property on each call (default false),
 * so a changed value applies to the next call.
 */
package com.zalmevel.util.logmanager;

import org.jivesoftware.util.JiveGlobals;

/**
 * 调试日志开关，属性 xmpp.logmanager.enable，默认关闭
 */
public class LogManagerUtil {

	private static final LogManagerUtil instance = new LogManagerUtil();

	public static LogManagerUtil getInstance() {
		return instance;
	}

	public boolean isLogEnable() {
		return JiveGlobals.getBooleanProperty("xmpp.logmanager.enable", false);
	}
}
