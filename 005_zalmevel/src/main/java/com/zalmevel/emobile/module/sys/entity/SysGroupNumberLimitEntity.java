/*
 * Carries one tenant-scoped rule that caps group member counts: a name, an Integer cap, a priority
 * and the targets it applies to, with audit fields for creation and update. Like the upload size
 * rule it mirrors, it only holds data. Resolving which rule applies to a user, and enforcing the
 * cap, happen outside this bean, and the class itself imposes no ordering or uniqueness on
 * priority.
 */
package com.zalmevel.emobile.module.sys.entity;

import com.zalmevel.emobile.module.setting.entity.SettingHrmRightTargetEntity;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 群成员人数上限规则（表em_sys_group_number_limit）
 */
public class SysGroupNumberLimitEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	/**
	 * Integer, so it can hold more than two values as well as null. Compare it with equals or
	 * intValue after a null check, not with == against another Integer.
	 */
	private Integer status;

	private Integer priority;

	private String rightGroupNumberName;

	/**
	 * No bounds are enforced. A null cap and a zero cap are different states, and callers must
	 * handle both.
	 */
	private Integer rightGroupNumberLimit;

	/**
	 * Holds the caller's list object directly, since neither accessor copies it. A list passed in
	 * and then cleared by the caller leaves this rule with no targets.
	 */
	private List<SettingHrmRightTargetEntity> rightTargetList;

	private Date createTime;

	private String createUserId;

	/**
	 * Held separately from createTime and not updated by any setter here, so whoever saves a
	 * change has to set it.
	 */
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

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getRightGroupNumberName() {
		return rightGroupNumberName;
	}

	public void setRightGroupNumberName(String rightGroupNumberName) {
		this.rightGroupNumberName = rightGroupNumberName;
	}

	public Integer getRightGroupNumberLimit() {
		return rightGroupNumberLimit;
	}

	public void setRightGroupNumberLimit(Integer rightGroupNumberLimit) {
		this.rightGroupNumberLimit = rightGroupNumberLimit;
	}

	public List<SettingHrmRightTargetEntity> getRightTargetList() {
		return rightTargetList;
	}

	public void setRightTargetList(List<SettingHrmRightTargetEntity> rightTargetList) {
		this.rightTargetList = rightTargetList;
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
