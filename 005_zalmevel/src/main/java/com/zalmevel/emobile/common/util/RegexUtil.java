/*
 * Stateless string checks on precompiled patterns. Each method returns false for null. The
 * whole-string checks use matches, and the containment checks use find.
 */
package com.zalmevel.emobile.common.util;

import java.util.regex.Pattern;

/**
 * 正则校验工具
 */
public class RegexUtil {

	/**
	 * Allows ASCII digits only and needs at least one, so an empty string fails.
	 */
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");

	/**
	 * Accepts 12, -3 and 4.50, but rejects +1, 1., .5 and exponent forms.
	 */
	private static final Pattern NUMERIC = Pattern.compile("^-?\\d+(\\.\\d+)?$");

	private static final Pattern LETTER_OR_DIGIT = Pattern.compile("^[A-Za-z0-9]+$");

	/**
	 * Covers the basic CJK block only; one such character anywhere in the string is enough.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	/**
	 * 脚本/标签注入常用字符
	 */
	private static final Pattern SPECIAL_CHAR = Pattern.compile("[<>\"'%;()&+\\\\]");

	private static final Pattern SIMPLE_SPECIAL_CHAR = Pattern.compile("[<>\"'\\\\]");

	public static boolean isDigits(String str) {
		return str != null && DIGITS.matcher(str).matches();
	}

	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	public static boolean isLetterOrDigit(String str) {
		return str != null && LETTER_OR_DIGIT.matcher(str).matches();
	}

	public static boolean iscontainchinese(String str) {
		return str != null && CHINESE.matcher(str).find();
	}

	public static boolean isContainsSpecialChar(String str) {
		return str != null && SPECIAL_CHAR.matcher(str).find();
	}

	public static boolean isContainsSimpleSpecialChar(String str) {
		return str != null && SIMPLE_SPECIAL_CHAR.matcher(str).find();
	}
}
