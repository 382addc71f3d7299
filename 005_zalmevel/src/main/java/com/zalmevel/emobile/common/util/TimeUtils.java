/*
 * Thin wrappers around SimpleDateFormat that create a new formatter on every call, because that
 * class is not thread-safe and is never shared here.
 */
package com.zalmevel.emobile.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化工具
 */
public class TimeUtils {

	public static Date getDateFromStr(String str, String pattern) throws ParseException {
		// Blank input gives null rather than a ParseException; unparsable non-blank text still
		// throws.
		if (str == null || str.trim().isEmpty()) {
			return null;
		}
		return new SimpleDateFormat(pattern).parse(str);
	}

	public static String getFormartString(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	public static String getFormartString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String getTimeString(Date date) {
		return date == null ? "" : getFormartString(date, "yyyy-MM-dd HH:mm:ss");
	}
}
