/*
 * Reads the emobile.lzyh.eaiHome property on every call and returns an empty string, never null,
 * when the property is missing.
 */
package com.zalmevel.emobile.module.csdev.lzyh1567145.Constant;

import com.zalmevel.emobile.common.util.PropertiesUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * ESB客户端配置目录（EAI_HOME），读取csdev/lzyh1567145/lzyh1567145.properties的emobile.lzyh.eaiHome
 */
public class LzyhConstant {

	public static String getFilePath() {
		return StringUtils.defaultString(PropertiesUtils.getProperty("csdev/lzyh1567145/lzyh1567145.properties", "emobile.lzyh.eaiHome"));
	}
}
