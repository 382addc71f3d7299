/*
 * Hashes strings for the message service request signature, passing null through unchanged.
 */
package com.zalmevel.emobile.module.msg.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 消息服务接口签名
 */
public class CodeUtil {

	/**
	 * 小写十六进制的SHA-1摘要（UTF-8）
	 */
	public static String hexSHA1(String value) {
		if (value == null) {
			return null;
		}
		return DigestUtils.sha1Hex(value);
	}
}
