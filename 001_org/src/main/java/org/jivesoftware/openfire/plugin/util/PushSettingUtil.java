/*
 * Loads the unified push flag and its text from server properties into static fields. The text
 * falls back to the localized push.message.content string when its property is missing or empty,
 * so pushSettingUtilDataInit must run before the fields are read.
 */
package org.jivesoftware.openfire.plugin.util;

import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.LocaleUtils;

public class PushSettingUtil {
	public static boolean isUserUnifiedPush = false;
	public static String isUserUnifiedPushValue = "";
	
	public static void pushSettingUtilDataInit(){
		isUserUnifiedPush = JiveGlobals.getBooleanProperty("isUserUnifiedPush",false);
		isUserUnifiedPushValue = JiveGlobals.getProperty("isUserUnifiedPushValue");
		if(isUserUnifiedPushValue==null || isUserUnifiedPushValue.isEmpty()){
			isUserUnifiedPushValue = LocaleUtils.getLocalizedString("push.message.content", "server");
		}
	}
}
