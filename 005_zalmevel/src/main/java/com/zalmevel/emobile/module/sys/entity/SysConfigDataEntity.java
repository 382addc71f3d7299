/*
 * Serializable pair of strings, a tag and its value; dataValue is stored raw and never parsed
 * here.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * 系统配置数据（表em_sys_config_data）
 */
public class SysConfigDataEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataTag;

	private String dataValue;

	public String getDataTag() {
		return dataTag;
	}

	public void setDataTag(String dataTag) {
		this.dataTag = dataTag;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}
}
