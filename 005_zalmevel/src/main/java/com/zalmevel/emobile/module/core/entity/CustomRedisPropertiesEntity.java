/*
 * Holds a Redis username and password; CustomDataSourceConfig copies the password onto
 * RedisProperties when an implementation returns a non-null instance.
 */
package com.zalmevel.emobile.module.core.entity;

import java.io.Serializable;

/**
 * 客户定制提供的Redis账号（解密后的密码）
 */
public class CustomRedisPropertiesEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;

	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
