/*
 * Checks an IPv4 address string against a comma- or semicolon-separated rule list and returns true
 * at the first rule that matches. Range rules compare the numbers from toLong. Wildcard rules
 * compare dot-separated segments as text. Any other rule must equal the trimmed address exactly.
 */
package com.zalmevel.emobile.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * IP地址匹配
 */
public class IPUtils {

	/**
	 * 判断ip是否符合规则：多个规则以英文逗号或分号分隔，每个规则可为单个地址、带*的地址段（如192.168.1.*）
	 * 或以-连接的地址范围（如192.168.1.1-192.168.1.100）
	 */
	public static boolean match(String rules, String ip) {
		if (StringUtils.isBlank(rules) || StringUtils.isBlank(ip)) {
			return false;
		}
		long ipValue = toLong(ip.trim());
		for (String rule : rules.split("[,;]")) {
			rule = rule.trim();
			if (rule.isEmpty()) {
				continue;
			}
			if (rule.contains("-")) {
				String[] range = rule.split("-", 2);
				long start = toLong(range[0].trim());
				long end = toLong(range[1].trim());
				// toLong gives -1 for anything that is not four decimal parts of 0 to 255, so a
				// malformed address or bound never matches a range.
				if (ipValue >= 0 && start >= 0 && end >= 0 && ipValue >= start && ipValue <= end) {
					return true;
				}
			} else if (rule.contains("*")) {
				String[] ruleParts = rule.split("\\.");
				String[] ipParts = ip.trim().split("\\.");
				if (ruleParts.length != ipParts.length) {
					continue;
				}
				boolean same = true;
				for (int i = 0; i < ruleParts.length; i++) {
					// A * stands for one whole segment only; a part such as 1* is compared
					// literally, so it never matches.
					if (!"*".equals(ruleParts[i]) && !ruleParts[i].equals(ipParts[i])) {
						same = false;
						break;
					}
				}
				if (same) {
					return true;
				}
			} else if (rule.equals(ip.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * IPv4地址转数值，非法地址为-1
	 */
	private static long toLong(String ip) {
		String[] parts = ip.split("\\.");
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		for (String part : parts) {
			if (!RegexUtil.isDigits(part)) {
				return -1;
			}
			int n = Integer.parseInt(part);
			if (n > 255) {
				return -1;
			}
			value = value * 256 + n;
		}
		return value;
	}
}
