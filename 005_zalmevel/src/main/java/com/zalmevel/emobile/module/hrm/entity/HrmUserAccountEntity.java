/*
 * Links one external-system user, identified by outsysId and outsysUserId, to a base user id.
 * HrmUserSyncDao finds a link by that pair or by its own id, and outsysUserName holds the external
 * user's name.
 */
package com.zalmevel.emobile.module.hrm.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 集成系统人员与基础用户的关联
 */
public class HrmUserAccountEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String baseUserId;

	private String outsysId;

	private String outsysUserId;

	private String outsysUserName;

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public String getOutsysId() {
		return outsysId;
	}

	public void setOutsysId(String outsysId) {
		this.outsysId = outsysId;
	}

	public String getOutsysUserId() {
		return outsysUserId;
	}

	public void setOutsysUserId(String outsysUserId) {
		this.outsysUserId = outsysUserId;
	}

	public String getOutsysUserName() {
		return outsysUserName;
	}

	public void setOutsysUserName(String outsysUserName) {
		this.outsysUserName = outsysUserName;
	}
}
