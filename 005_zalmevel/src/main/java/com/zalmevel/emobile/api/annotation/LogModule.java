/*
 * Modules that an operation log can be filed under; NONE is SysLog's default.
 */
package com.zalmevel.emobile.api.annotation;

/**
 * 操作日志模块
 */
public enum LogModule {

	NONE("");

	private final String value;

	LogModule(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
