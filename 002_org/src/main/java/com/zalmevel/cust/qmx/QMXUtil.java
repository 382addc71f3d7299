/*
 * Holds the two text notices and the global property check behind the mobile image and attachment
 * notice setting.
 */
package com.zalmevel.cust.qmx;

import org.jivesoftware.util.JiveGlobals;

/**
 * 七目星定制：开启后（属性 qmx.enable，默认关闭）移动端不显示图片和附件，改为文本提示
 */
public class QMXUtil {

	public static String imgContent = "[图片]请在电脑端查看";
	public static String fileContent = "[文件]请在电脑端查看";

	/**
	 * The userId argument isn't read, so the answer is the same for every user.
	 */
	public static boolean isEnable(String userId) {
		return JiveGlobals.getBooleanProperty("qmx.enable", false);
	}
}
