/*
 * Reads the authorization-code lifetime in minutes from the cached system config map, under
 * emobile.authcode.expire.min.
 */
package com.zalmevel.emobile.core.util;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 自定义系统配置（em_sys_config_data）
 */
public class SysCustomSettingUtils {

	/**
	 * 授权码有效期（分钟），配置 emobile.authcode.expire.min，默认5分钟
	 */
	public static int getEmAuthCodeExpireMin() {
		Map<String, String> config = ConfigDataCacheUtil.getSysConfigData();
		String value = config == null ? null : config.get("emobile.authcode.expire.min");
		// A missing map, a missing key or a non-integer value all give 5, and trimming lets " 10 "
		// parse as 10.
		return NumberUtils.toInt(StringUtils.trim(value), 5);
	}
}
