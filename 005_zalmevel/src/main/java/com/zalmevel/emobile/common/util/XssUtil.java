/*
 * Escapes HTML special characters with Spring's HtmlUtils, passing null through unchanged.
 */
package com.zalmevel.emobile.common.util;

import org.springframework.web.util.HtmlUtils;

/**
 * 防XSS转义
 */
public class XssUtil {

	public static String htmlEscape(String value) {
		return value == null ? null : HtmlUtils.htmlEscape(value, "UTF-8");
	}
}
