/*
 * One granted right inside a rule. It names its rule by rightBaseId, the HR data item it concerns
 * by hrmDataId and hrmDataType, and what is granted through rightType, rightFieldId and
 * permitType. SettingHrmRightService's has...Right checks take lists of these rows.
 */
package com.zalmevel.emobile.module.setting.entity;

import java.io.Serializable;

/**
 * 权限数据（表em_setting_hrm_right_data）
 */
public class SettingHrmRightDataEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * Id of the owning SettingHrmRightBaseEntity, which gathers these rows in its rightList.
	 */
	private String rightBaseId;

	private String hrmDataId;

	private Integer hrmDataType;

	private Integer rightType;

	/**
	 * Names a field; hasViewFieldRight in SettingHrmRightService takes a field id together with a
	 * list of these rows.
	 */
	private String rightFieldId;

	private Integer permitType;

	private Integer status;

	private String tenantId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRightBaseId() {
		return rightBaseId;
	}

	public void setRightBaseId(String rightBaseId) {
		this.rightBaseId = rightBaseId;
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

	public Integer getRightType() {
		return rightType;
	}

	public void setRightType(Integer rightType) {
		this.rightType = rightType;
	}

	public String getRightFieldId() {
		return rightFieldId;
	}

	public void setRightFieldId(String rightFieldId) {
		this.rightFieldId = rightFieldId;
	}

	public Integer getPermitType() {
		return permitType;
	}

	public void setPermitType(Integer permitType) {
		this.permitType = permitType;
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
