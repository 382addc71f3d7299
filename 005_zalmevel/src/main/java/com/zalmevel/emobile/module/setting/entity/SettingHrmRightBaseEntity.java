/*
 * Header record of one person-right rule in a tenant: its name, type, priority, status and
 * creation time, plus two child lists. targetList says whom the rule applies to and rightList what
 * it grants. Both child types carry a rightBaseId field, which is how they point back to this
 * record's id.
 */
package com.zalmevel.emobile.module.setting.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 权限基数据（表em_setting_hrm_right_base）
 */
public class SettingHrmRightBaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private String rightBaseName;

	private Integer rightBaseType;

	/**
	 * Boxed Integer; SettingHrmRightService.list accepts a priority filter of the same type
	 * alongside status and rightBaseType.
	 */
	private Integer priority;

	private Integer status;

	private Date createTime;

	/**
	 * Members the rule applies to; each entry links back through its own rightBaseId.
	 */
	private List<SettingHrmRightTargetEntity> targetList;

	/**
	 * Rights the rule grants; each entry also links back through rightBaseId.
	 */
	private List<SettingHrmRightDataEntity> rightList;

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

	public String getRightBaseName() {
		return rightBaseName;
	}

	public void setRightBaseName(String rightBaseName) {
		this.rightBaseName = rightBaseName;
	}

	public Integer getRightBaseType() {
		return rightBaseType;
	}

	public void setRightBaseType(Integer rightBaseType) {
		this.rightBaseType = rightBaseType;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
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

	public List<SettingHrmRightTargetEntity> getTargetList() {
		return targetList;
	}

	public void setTargetList(List<SettingHrmRightTargetEntity> targetList) {
		this.targetList = targetList;
	}

	public List<SettingHrmRightDataEntity> getRightList() {
		return rightList;
	}

	public void setRightList(List<SettingHrmRightDataEntity> rightList) {
		this.rightList = rightList;
	}

}
