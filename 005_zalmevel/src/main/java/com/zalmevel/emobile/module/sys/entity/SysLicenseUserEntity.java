/*
 * Registers one user against a licensed module, pairing baseUserId with dataUserId under a cptype
 * plus a creation time. It only stores values and checks neither id.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 授权模块的人员注册信息（表em_sys_license_user）
 */
public class SysLicenseUserEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * Integer of the same kind as cptype in SysLicenseTargetEntity. Matching the two needs equals,
	 * because == on boxed Integers compares identity outside the small cached range.
	 */
	private Integer cptype;

	private String baseUserId;

	private String dataUserId;

	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getCptype() {
		return cptype;
	}

	public void setCptype(Integer cptype) {
		this.cptype = cptype;
	}

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public String getDataUserId() {
		return dataUserId;
	}

	public void setDataUserId(String dataUserId) {
		this.dataUserId = dataUserId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
