/*
 * Mutable bean holding a tenant's id, display name, corpId, status and creation time, each with a
 * plain getter and setter and no validation.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 租户（表em_sys_tenant）
 */
public class SysTenantEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantName;

	private String corpId;

	/**
	 * status is a boxed Integer with no codes defined here, so it can be null.
	 */
	private Integer status;

	/**
	 * The Date is kept and returned as the same mutable object, not as a copy.
	 */
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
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

}
