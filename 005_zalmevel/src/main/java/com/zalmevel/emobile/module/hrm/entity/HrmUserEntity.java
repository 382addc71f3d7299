/*
 * User record returned by the hrm queries. Unlike the other hrm entities, it implements
 * Serializable directly instead of extending BaseEntity, so it declares its own id and tenantId. A
 * user can be reached by three ids: id, baseUserId for the base user it belongs to, and openId.
 */
package com.zalmevel.emobile.module.hrm.entity;

import java.io.Serializable;

/**
 * 人员
 */
public class HrmUserEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String baseUserId;

	private String tenantId;

	private String userName;

	private Integer status;

	private String mainId;

	private String companyId;

	private String managerId;

	private Integer seclevel;

	/**
	 * A String here, while department openIds are Long and tag openIds are Integer, so the user
	 * openId lookups in HrmDao take String values.
	 */
	private String openId;

	/**
	 * Internal department id, not an openId. HrmDeptServiceImpl matches it against dept and party
	 * sets and resolves it through the department cache.
	 */
	private String deptId;

	private String mobile;

	private String email;

	/**
	 * Matched together with the tenant by HrmUserSyncDao.getUserByOutsysId.
	 */
	private String outsysUserId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getManagerId() {
		return managerId;
	}

	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}

	public Integer getSeclevel() {
		return seclevel;
	}

	public void setSeclevel(Integer seclevel) {
		this.seclevel = seclevel;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOutsysUserId() {
		return outsysUserId;
	}

	public void setOutsysUserId(String outsysUserId) {
		this.outsysUserId = outsysUserId;
	}
}
