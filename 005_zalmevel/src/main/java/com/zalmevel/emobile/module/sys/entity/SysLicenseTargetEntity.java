/*
 * Records one target of a licensed module's scope: the module type (cptype), the kind of target
 * and the target's id. It is a passive holder; expanding a department or tag into users happens
 * outside this class.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * 授权模块的授权范围（表em_sys_license_target）：hrmDataType 1人员（hrmDataId为-1时为全体人员），2部门（含下级），3标签，4部门
 */
public class SysLicenseTargetEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private Integer cptype;

	private Integer hrmDataType;

	/**
	 * A String even where a sentinel value is used, so a check for it must use equals on the
	 * string, not a numeric comparison.
	 */
	private String hrmDataId;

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

	public Integer getHrmDataType() {
		return hrmDataType;
	}

	public void setHrmDataType(Integer hrmDataType) {
		this.hrmDataType = hrmDataType;
	}

	public String getHrmDataId() {
		return hrmDataId;
	}

	public void setHrmDataId(String hrmDataId) {
		this.hrmDataId = hrmDataId;
	}
}
