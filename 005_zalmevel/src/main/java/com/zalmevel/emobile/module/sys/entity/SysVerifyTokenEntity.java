/*
 * Mutable bean for one issued token, holding the token itself, a tenant, a status and creation and
 * expiry times. It has no separate id field, so verifyToken is its only identifying value.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 第三方系统验证token
 */
public class SysVerifyTokenEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String verifyToken;

	private String tenantId;

	/**
	 * 1-有效，3-已使用
	 */
	private Integer status;

	private Date createTime;

	/**
	 * Nothing here compares expireTime with the clock or moves status from 1 to 3; the code that
	 * uses the token makes both changes.
	 */
	private Date expireTime;

	public String getVerifyToken() {
		return verifyToken;
	}

	public void setVerifyToken(String verifyToken) {
		this.verifyToken = verifyToken;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}
}
