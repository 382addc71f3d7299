/*
 * Serializable base for visibility range rows: an id, the HR data id and its type, a status and a
 * tenant id. SysBaseUserDeviceRightEntity extends it without adding fields.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * 可见范围（人员1、部门含下级2、标签3、部门4）公共字段
 */
public class SysCreateViewEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String hrmDataId;

	/**
	 * Not checked against the four types listed in the class comment; any Integer, or null, is
	 * stored.
	 */
	private Integer hrmDataType;

	private Integer status;

	private String tenantId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHrmDataId() {
		return hrmDataId;
	}

	public void setHrmDataId(String hrmDataId) {
		this.hrmDataId = hrmDataId;
	}

	public Integer getHrmDataType() {
		return hrmDataType;
	}

	public void setHrmDataType(Integer hrmDataType) {
		this.hrmDataType = hrmDataType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

}
