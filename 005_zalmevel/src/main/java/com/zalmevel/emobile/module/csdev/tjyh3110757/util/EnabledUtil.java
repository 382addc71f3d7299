/*
 * Reads the switches and suffix lists of the file encryption feature from the AuthUtil.PROPERTIES
 * file on every call, with no caching here. Boolean switches go through isOn, and suffix lists
 * come back as raw comma-separated text.
 */
package com.zalmevel.emobile.module.csdev.tjyh3110757.util;

import com.zalmevel.emobile.common.util.PropertiesUtils;
import com.zalmevel.emobile.module.csdev.tjyh3110757.config.AuthUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件加解密策略开关，读取csdev/tjyh3110757/tjyh3110757.properties（值为1时开启）
 */
public class EnabledUtil {

	/**
	 * Only the trimmed value "1" counts as on. For example, " 1 " is true, while "true", "01" or a
	 * null lookup result are false.
	 */
	private static boolean isOn(String key) {
		return "1".equals(StringUtils.trim(PropertiesUtils.getProperty(AuthUtil.PROPERTIES, key)));
	}

	/**
	 * 是否启用加密服务
	 */
	public static boolean getEnable() {
		return isOn("emobile.tjyh.enable");
	}

	/**
	 * 上传时是否把加密文件解密后保存
	 */
	public static boolean getUploadEncrypt() {
		return isOn("emobile.tjyh.uploadEncrypt");
	}

	/**
	 * 下载时是否把文件加密后下发
	 */
	public static boolean getDownloadDecrypt() {
		return isOn("emobile.tjyh.downloadDecrypt");
	}

	/**
	 * 上传时不处理的扩展名，逗号分隔
	 */
	public static String getWhitesuffixUpload() {
		// A null lookup result becomes an empty string, so callers can split it without a null
		// check.
		return StringUtils.defaultString(PropertiesUtils.getProperty(AuthUtil.PROPERTIES, "emobile.tjyh.whitesuffixUpload"));
	}

	/**
	 * 下载时不处理的扩展名，逗号分隔
	 */
	public static String getWhitesuffixDownload() {
		return StringUtils.defaultString(PropertiesUtils.getProperty(AuthUtil.PROPERTIES, "emobile.tjyh.whitesuffixDownload"));
	}

	/**
	 * 文件保存后的任务是否异步执行
	 */
	public static boolean syncDealTask() {
		return isOn("emobile.tjyh.syncDealTask");
	}
}
