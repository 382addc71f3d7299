/*
 * Serializes an object to JSON with one shared Jackson mapper. Null gives an empty string. On
 * failure the error is logged with its stack trace and the object's toString text is returned.
 */
package com.zalmevel.emobile.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对象转字符串（JSON），用于日志记录
 */
public class Object2StringUtil {

	private static final Logger logger = LoggerFactory.getLogger(Object2StringUtil.class);

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String getString(Object object) {
		if (object == null) {
			return "";
		}
		try {
			return MAPPER.writeValueAsString(object);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return String.valueOf(object);
		}
	}
}
