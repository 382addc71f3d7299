/*
 * Plain serializable bean for one theme visibility entry, pairing a theme id with one HR data id
 * and its type code within a tenant. It has no logic beyond getters and setters.
 */
package com.zalmevel.emobile.module.setting.entity;

import java.io.Serializable;

/**
 * 主题可见范围（hrmDataType 1人员 2部门含下级 3标签 4部门）
 */
public class SettingClientsetThemeViewEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tenantId;

	private String themeBaseId;

	/**
	 * Id of the person, department or tag; how it is read depends on hrmDataType. It is kept as a
	 * String whatever the type.
	 */
	private String hrmDataId;

	/**
	 * Boxed Integer, so an entry whose type was never set reads as null rather than 0.
	 */
	private Integer hrmDataType;

	private Integer status;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getThemeBaseId() {
		return themeBaseId;
	}

	public void setThemeBaseId(String themeBaseId) {
		this.themeBaseId = themeBaseId;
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

}
