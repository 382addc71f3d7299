/*
 * Serializable per-tenant CA integration settings: an enabled flag, an API URL, an app id and an
 * auth key id, each with a plain getter and setter.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * CA集成设置（表em_sys_ca_setting）
 */
public class SysCASettingEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	/**
	 * Integer flag, so a row with no value gives null; callers should compare with equals rather
	 * than unbox.
	 */
	private Integer enabled;

	private String apiUrl;

	private String appId;

	private String authKeyId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Integer getEnabled() {
		return enabled;
	}

	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAuthKeyId() {
		return authKeyId;
	}

	public void setAuthKeyId(String authKeyId) {
		this.authKeyId = authKeyId;
	}

}
