/*
 * Reads the signature check settings from one properties file on each call, returning an empty
 * string rather than null for any missing key.
 */
package com.zalmevel.emobile.module.csdev.tjyh3110757.config;

import com.zalmevel.emobile.common.util.PropertiesUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 接口签名校验的配置，读取csdev/tjyh3110757/tjyh3110757.properties
 */
public class AuthUtil {

	/**
	 * Shared path of the properties file that every getter reads.
	 */
	public static final String PROPERTIES = "csdev/tjyh3110757/tjyh3110757.properties";

	/**
	 * 需要校验签名的路径，逗号分隔，*为通配符
	 */
	public static String getAuthUrl() {
		return StringUtils.defaultString(PropertiesUtils.getProperty(PROPERTIES, "emobile.tjyh.authUrl"));
	}

	public static String getSystemid() {
		return StringUtils.defaultString(PropertiesUtils.getProperty(PROPERTIES, "emobile.tjyh.systemid"));
	}

	public static String getPassword() {
		return StringUtils.defaultString(PropertiesUtils.getProperty(PROPERTIES, "emobile.tjyh.password"));
	}
}
