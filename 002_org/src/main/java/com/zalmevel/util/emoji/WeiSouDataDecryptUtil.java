/*
 * Replaces decimal (&#NNN;) and hexadecimal (&#xHHH;) numeric character references in a string
 * with the characters they denote, leaving all other text unchanged.
 */
package com.zalmevel.util.emoji;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微搜返回的文本中表情等字符以 &#十进制; 或 &#x十六进制; 形式保存，还原为 unicode 字符
 */
public class WeiSouDataDecryptUtil {

	private static final Pattern ENTITY = Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);");

	public static String parseToUnicode(String input) {
		// Input without "&#" is returned as is, without running the regex.
		if (input == null || input.indexOf("&#") < 0) {
			return input;
		}
		Matcher m = ENTITY.matcher(input);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String code = m.group(1);
			// Example: "&#x1F600;" parses as hex 1F600 = 128512, and toChars turns it into a
			// surrogate pair. A number too large for an int throws NumberFormatException, and an
			// invalid code point throws IllegalArgumentException.
			int cp = code.startsWith("x") ? Integer.parseInt(code.substring(1), 16) : Integer.parseInt(code);
			// quoteReplacement keeps a decoded "$" or "\" (for example from &#36;) from being read
			// as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(cp))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
