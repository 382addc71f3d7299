/*
 * Links a right rule, by rightBaseId, to one member it applies to, given as an HR data id with its
 * type code.
 */
package com.zalmevel.emobile.module.setting.entity;

import java.io.Serializable;

/**
 * 权限对象（表em_setting_hrm_right_target）：hrmDataType 1 人员（-1 为全部人员）、2 部门含下级、3 标签、4 部门
 */
public class SettingHrmRightTargetEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String rightBaseId;

	/**
	 * Stored as a String, so the all-persons marker is the text "-1", not a number.
	 */
	private String hrmDataId;

	/**
	 * SettingHrmRightService.isRightTargetMemberContainHrmUser takes lists of these targets to
	 * decide whether a given user falls within a rule.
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
