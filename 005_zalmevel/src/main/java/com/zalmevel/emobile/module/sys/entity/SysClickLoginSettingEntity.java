/*
 * Serializable one-click login settings: an enable flag plus an app id and secret pair for Android
 * and another for iOS, each with a plain getter and setter.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * 一键登录设置（表em_sys_click_login_setting）
 */
public class SysClickLoginSettingEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private Integer enable;

	private String androidAppid;

	/**
	 * Fields and accessors use the spelling Secert, so the bean properties are androidSecert and
	 * iosSecert, and any mapping must use that exact spelling.
	 */
	private String androidSecert;

	private String iosAppid;

	private String iosSecert;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getEnable() {
		return enable;
	}

	public void setEnable(Integer enable) {
		this.enable = enable;
	}

	public String getAndroidAppid() {
		return androidAppid;
	}

	public void setAndroidAppid(String androidAppid) {
		this.androidAppid = androidAppid;
	}

	public String getAndroidSecert() {
		return androidSecert;
	}

	public void setAndroidSecert(String androidSecert) {
		this.androidSecert = androidSecert;
	}

	public String getIosAppid() {
		return iosAppid;
	}

	public void setIosAppid(String iosAppid) {
		this.iosAppid = iosAppid;
	}

	public String getIosSecert() {
		return iosSecert;
	}

	public void setIosSecert(String iosSecert) {
		this.iosSecert = iosSecert;
	}

}
