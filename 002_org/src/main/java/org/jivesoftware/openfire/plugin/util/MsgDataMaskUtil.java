/*
 * Masks phone numbers and ID card numbers in message text with regular expressions, through one
 * shared instance that keeps no state.
 */
package org.jivesoftware.openfire.plugin.util;

import java.util.regex.Pattern;

/**
 * 管理端查看聊天记录时对敏感数据脱敏：手机号保留前3后4位，身份证号保留前6后4位
 */
public class MsgDataMaskUtil {

	private static final MsgDataMaskUtil instance = new MsgDataMaskUtil();
	private static final Pattern MOBILE = Pattern.compile("(?<!\\d)(1\\d{2})\\d{4}(\\d{4})(?!\\d)");
	private static final Pattern ID_CARD = Pattern.compile("(?<!\\d)(\\d{6})\\d{8}(\\d{3}[0-9Xx])(?![0-9Xx])");

	public static MsgDataMaskUtil getInstance() {
		return instance;
	}

	public String msgDataMask(String content) {
		if (content == null || content.isEmpty()) {
			return content;
		}
		// ID cards are masked first, so their 18 digits are handled before the 11-digit phone
		// pattern runs. The lookarounds stop either pattern from matching inside a longer digit
		// run; for example "13812345678" becomes "138****5678".
		String result = ID_CARD.matcher(content).replaceAll("$1********$2");
		return MOBILE.matcher(result).replaceAll("$1****$2");
	}
}
