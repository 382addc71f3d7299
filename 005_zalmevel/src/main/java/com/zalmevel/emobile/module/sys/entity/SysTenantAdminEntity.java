/*
 * Mutable bean that links a tenant to a base user account through tenantId and baseUserId. It has
 * a getter and setter for each field and no logic.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 租户管理员（表em_sys_tenant_admin）
 */
public class SysTenantAdminEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private String baseUserId;

	/**
	 * adminType and status are boxed Integers whose codes are not defined in this class, and
	 * either may be null.
	 */
	private Integer adminType;

	private Integer status;

	/**
	 * createTime and updateTime are mutable Date objects that are stored and returned without
	 * copying, and only callers set them.
	 */
	private Date createTime;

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

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public Integer getAdminType() {
		return adminType;
	}

	public void setAdminType(Integer adminType) {
		this.adminType = adminType;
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

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
