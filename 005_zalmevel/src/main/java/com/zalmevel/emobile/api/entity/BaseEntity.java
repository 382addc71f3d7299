/*
 * Common columns that entity classes inherit: id, tenant, status, and who created and last updated
 * the row and when. Status is an Integer, so it can be null when it is not set.
 */
package com.zalmevel.emobile.api.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体公共字段
 */
public class BaseEntity implements Serializable {

	/**
	 * Fixed value, so serialized forms stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private Integer status;

	private Date createTime;

	private String createUserId;

	private Date updateTime;

	private String updateUserId;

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

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}
}
