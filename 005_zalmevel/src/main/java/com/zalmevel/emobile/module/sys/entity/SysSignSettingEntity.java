/*
 * Mutable bean with a getter and setter for each field and no logic. Besides the pen settings it
 * records who last changed the record and when; the caller must set both, because nothing here
 * fills them.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 手写签批设置（表em_sys_sign_setting），每个租户一条
 */
public class SysSignSettingEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private Integer enabled;

	/**
	 * penColor is free text and penWidth is a boxed Integer, and neither is range-checked here.
	 */
	private String penColor;

	private Integer penWidth;

	private String signMediaid;

	private String updateUserId;

	/**
	 * The getter and setter share the same mutable Date object without a defensive copy, so
	 * changing it in place also changes the entity.
	 */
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

	public String getPenColor() {
		return penColor;
	}

	public void setPenColor(String penColor) {
		this.penColor = penColor;
	}

	public Integer getPenWidth() {
		return penWidth;
	}

	public void setPenWidth(Integer penWidth) {
		this.penWidth = penWidth;
	}

	public String getSignMediaid() {
		return signMediaid;
	}

	public void setSignMediaid(String signMediaid) {
		this.signMediaid = signMediaid;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
