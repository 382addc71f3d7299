/*
 * Carries three settings values between layers through plain getters and setters, with no checks.
 * `enabled` is a boxed Integer, so null means the value was never supplied, which differs from
 * zero.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 人脸识别设置参数
 */
public class SysFaceSettingVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer enabled;

	private String client_types;

	private String auth_key_id;

	public Integer getEnabled() {
		return enabled;
	}

	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}

	public String getClient_types() {
		return client_types;
	}

	public void setClient_types(String client_types) {
		this.client_types = client_types;
	}

	public String getAuth_key_id() {
		return auth_key_id;
	}

	public void setAuth_key_id(String auth_key_id) {
		this.auth_key_id = auth_key_id;
	}

}
