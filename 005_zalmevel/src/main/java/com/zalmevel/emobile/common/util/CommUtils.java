/*
 * String helpers for phone numbers, OS and dotted version strings, script removal and file
 * suffixes.
 */
package com.zalmevel.emobile.common.util;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 通用字符串工具
 */
public class CommUtils {

	/**
	 * Applied in order: whole script blocks and their content are replaced first, and any
	 * remaining lone opening or closing tags after that.
	 */
	private static final Pattern[] DANGEROUS_JS = {
			Pattern.compile("<script[^>]*>.*?</script>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL),
			Pattern.compile("</?script[^>]*>", Pattern.CASE_INSENSITIVE),
			Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE),
			Pattern.compile("vbscript:", Pattern.CASE_INSENSITIVE),
			Pattern.compile("eval\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL),
			Pattern.compile("expression\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL),
			Pattern.compile("\\son[a-z]+\\s*=", Pattern.CASE_INSENSITIVE) };

	/**
	 * 取字符串中的手机号：去掉空格、横线及国家码前缀（+86、86-等）
	 */
	public static String getMobileFromStr(String mobile) {
		// Null and blank input are returned unchanged rather than as an empty string.
		if (StringUtils.isBlank(mobile)) {
			return mobile;
		}
		String m = mobile.trim();
		int sep = m.indexOf('-');
		// A prefix such as "+86-" is removed only when the part before the first dash is a plus
		// and digits; "+86-138 0013 8000" becomes "13800138000".
		if (m.startsWith("+") && sep > 0 && m.substring(0, sep).matches("\\+\\d+")) {
			m = m.substring(sep + 1);
		}
		m = m.replaceAll("[^0-9]", "");
		// Without a dash, a 13-digit result starting with 86 loses the prefix, so "+8613800138000"
		// also gives "13800138000".
		if (m.length() == 13 && m.startsWith("86")) {
			m = m.substring(2);
		}
		return m;
	}

	/**
	 * 安卓系统版本只保留数字与点，如"Android 10.1"为"10.1"
	 */
	public static String androidOsRevise(String osVersion) {
		if (osVersion == null) {
			return null;
		}
		return osVersion.replaceAll("[^0-9.]", "");
	}

	/**
	 * 比较点分版本号：v1小于v2为-1，相等为0，大于为1
	 */
	public static int compareVersion(String v1, String v2) {
		// Missing or non-numeric segments count as 0, so "1.2" equals "1.2.0" and "1.10" is
		// greater than "1.9"; a digit-only segment longer than a long throws
		// NumberFormatException.
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && StringUtils.isNumeric(a[i]) ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && StringUtils.isNumeric(b[i]) ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * 替换脚本标签、javascript:伪协议、事件属性等危险内容
	 */
	public static String replaceAllDangerousJavaScript(String str, String replacement) {
		if (str == null) {
			return null;
		}
		String s = str;
		for (Pattern p : DANGEROUS_JS) {
			// Each pattern runs on the output of the one before it.
			s = p.matcher(s).replaceAll(replacement);
		}
		return s;
	}

	/**
	 * 文件后缀（不含点，小写），无后缀为空串
	 */
	public static String getFileSuffix(String fileName) {
		if (fileName == null || fileName.lastIndexOf('.') < 0) {
			return "";
		}
		// "a.tar.GZ" gives "gz", and "name." gives an empty string.
		return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
	}
}
