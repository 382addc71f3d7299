/*
 * Wraps commons-codec MD5 hex hashing, passing null input through as null.
 */
package com.zalmevel.emobile.common.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5摘要
 */
public class Md5Utils {

	/**
	 * UTF-8字符串的32位小写十六进制MD5
	 */
	public static String MD5(String value) {
		return value == null ? null : DigestUtils.md5Hex(value);
	}
}
