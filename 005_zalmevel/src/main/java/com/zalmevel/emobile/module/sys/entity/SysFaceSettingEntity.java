/*
 * Serializable per-tenant face recognition settings: an enabled flag, a client types string, the
 * auth key id and the last update time, all through plain getters and setters.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 人脸识别设置（表em_sys_face_setting），authKeyId 为 "keyId|secret"
 */
public class SysFaceSettingEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private Integer enabled;

	private String clientTypes;

	/**
	 * Kept as one string; this class does not split it at the separator described in the class
	 * comment, so readers must split it and handle a value that lacks the separator.
	 */
	private String authKeyId;

	private Date updateTime;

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

	public String getClientTypes() {
		return clientTypes;
	}

	public void setClientTypes(String clientTypes) {
		this.clientTypes = clientTypes;
	}

	public String getAuthKeyId() {
		return authKeyId;
	}

	public void setAuthKeyId(String authKeyId) {
		this.authKeyId = authKeyId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
