/*
 * Holds a pending device-binding check: the verification type, the user and the SafeVo. They are
 * set once through the constructor and then only read through getters.
 */
package com.zalmevel.emobile.module.passport.entity;

import com.zalmevel.emobile.module.sys.vo.SafeVo;

import java.io.Serializable;

/**
 * 登录设备绑定验证（缓存在bind_token下）
 */
public class DeviceLoginVerifyBindEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 验证方式：1-短信，2-邮件，3-工作流
	 */
	private int verifyType;

	private String baseUserId;

	/**
	 * safe is kept by reference, so later changes to the SafeVo passed in show here.
	 */
	private SafeVo safe;

	public DeviceLoginVerifyBindEntity(int verifyType, String baseUserId, SafeVo safe) {
		this.verifyType = verifyType;
		this.baseUserId = baseUserId;
		this.safe = safe;
	}

	public int getVerifyType() {
		return verifyType;
	}

	public String getBaseUserId() {
		return baseUserId;
	}

	public SafeVo getSafe() {
		return safe;
	}
}
