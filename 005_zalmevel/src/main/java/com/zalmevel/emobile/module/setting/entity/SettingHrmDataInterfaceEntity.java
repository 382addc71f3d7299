/*
 * Per-tenant bean recording where organization data comes from: a source code in orgSet and, for
 * the external-system case, the id of that system in orgOutsysid.
 */
package com.zalmevel.emobile.module.setting.entity;

import java.io.Serializable;

/**
 * 人员组织数据来源设置（表em_setting_hrm_data_interface）
 */
public class SettingHrmDataInterfaceEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * Scopes the data-source setting to one tenant.
	 */
	private String tenantId;

	/** 组织数据来源：2为调用外部系统（OA）接口 */
	private Integer orgSet;

	/** 组织数据来源的外部系统id */
	private String orgOutsysid;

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

	public Integer getOrgSet() {
		return orgSet;
	}

	public void setOrgSet(Integer orgSet) {
		this.orgSet = orgSet;
	}

	public String getOrgOutsysid() {
		return orgOutsysid;
	}

	public void setOrgOutsysid(String orgOutsysid) {
		this.orgOutsysid = orgOutsysid;
	}
}
