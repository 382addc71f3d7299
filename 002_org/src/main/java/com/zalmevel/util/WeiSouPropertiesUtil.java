/*
 * Singleton whose check rereads the weisou.enable property on each call (default false), so a
 * changed value applies to the next call.
 */
package com.zalmevel.util;

import org.jivesoftware.util.JiveGlobals;

/**
 * 微搜（全文检索）开关，属性 weisou.enable，默认关闭
 */
public class WeiSouPropertiesUtil {

	private static final WeiSouPropertiesUtil instance = new WeiSouPropertiesUtil();

	public static WeiSouPropertiesUtil getInstance() {
		return instance;
	}

	public boolean isWeiSouEnable() {
		return JiveGlobals.getBooleanProperty("weisou.enable", false);
	}
}
