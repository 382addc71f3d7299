/*
 * Serializable state for one scan-to-login code: the code, its state and expiry, the client
 * details sent with it, and the user it resolves to. The client fields use underscored names and
 * their accessors keep them, for example getClient_type and setDevice_id. Bean-based mappers
 * therefore expose those properties under the underscored names.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 扫码登录码（缓存）
 */
public class SysBaseUserScanEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String scanCode;

	/**
	 * Nullable Integer with no range check here.
	 */
	private Integer qrcodeState;

	/**
	 * Nothing in this class compares expireTime with the current time, so expiry has to be checked
	 * by the caller.
	 */
	private Date expireTime;

	private Integer client_type;

	private String client_model;

	private String client_version;

	private String device_id;

	private String lang_type;

	private Integer login_type;

	private String os_version;

	/**
	 * Holds a full SysBaseUserEntity by reference, so Jackson output of this object nests that
	 * user, minus its input-only password and salt.
	 */
	private SysBaseUserEntity user;

	public String getScanCode() {
		return scanCode;
	}

	public void setScanCode(String scanCode) {
		this.scanCode = scanCode;
	}

	public Integer getQrcodeState() {
		return qrcodeState;
	}

	public void setQrcodeState(Integer qrcodeState) {
		this.qrcodeState = qrcodeState;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}

	public Integer getClient_type() {
		return client_type;
	}

	public void setClient_type(Integer client_type) {
		this.client_type = client_type;
	}

	public String getClient_model() {
		return client_model;
	}

	public void setClient_model(String client_model) {
		this.client_model = client_model;
	}

	public String getClient_version() {
		return client_version;
	}

	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getLang_type() {
		return lang_type;
	}

	public void setLang_type(String lang_type) {
		this.lang_type = lang_type;
	}

	public Integer getLogin_type() {
		return login_type;
	}

	public void setLogin_type(Integer login_type) {
		this.login_type = login_type;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public SysBaseUserEntity getUser() {
		return user;
	}

	public void setUser(SysBaseUserEntity user) {
		this.user = user;
	}

}
