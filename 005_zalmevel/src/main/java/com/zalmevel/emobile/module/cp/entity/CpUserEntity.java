/*
 * A person as known to the enterprise platform, tied to a corp record by cpCorpId and to a base
 * user by baseUserId. CpAgentServiceImpl fills it from the logged-in base user and sets openUserId
 * to the same value as baseUserId. CpUserDao reads it back by base user id.
 */
package com.zalmevel.emobile.module.cp.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 
 * 功能说明：企业号前端人员信息
 */
public class CpUserEntity extends BaseEntity {

	private static final long serialVersionUID = -2265930721546618734L;

	// 所属企业号id
	private String cpCorpId;
	// 基础用户id
	private String baseUserId;
	// 平台人员id（userid）
	private String openUserId;
	// 姓名
	private String userName;
	// 手机号
	private String mobile;

	public String getCpCorpId() {
		return cpCorpId;
	}

	public void setCpCorpId(String cpCorpId) {
		this.cpCorpId = cpCorpId;
	}

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public String getOpenUserId() {
		return openUserId;
	}

	public void setOpenUserId(String openUserId) {
		this.openUserId = openUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
