/*
 * Holds a fixed, read-only set of reserved page parameter names and hands out that one shared set.
 */
package com.zalmevel.emobile.core.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 系统数据字典
 */
public class SysDataDictUtil {

	/**
	 * 页面预留的系统参数名（值只允许单个字母数字串）
	 */
	private static final Set<String> SYS_KEYS = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList("lang_tag", "lang_type", "client_type")));

	/**
	 * Every caller gets the same unmodifiable instance, so add or remove calls on it throw
	 * UnsupportedOperationException.
	 */
	public static Set<String> getSysKeys() {
		return SYS_KEYS;
	}
}
