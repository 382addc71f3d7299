/*
 * One row linking a CP user to an account in an integrated system;
 * CpUserSyncDao.addRelevanceOfUser writes it and the DAO's account queries read it back. The pair
 * of cpUserId and outsysId is what the DAO's check and delete methods key on, while the outside
 * user id, name and subaccount describe the linked account. Base fields such as id come from
 * BaseEntity.
 */
package com.zalmevel.emobile.module.cp.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 
 * 功能说明：企业号人员与集成系统账号的关联关系
 */
public class CpUserAccountEntity extends BaseEntity {

	private static final long serialVersionUID = 6301658917365474530L;

	// 企业号人员id
	private String cpUserId;
	// 集成系统id
	private String outsysId;
	// 集成系统人员id
	private String outsysUserId;
	// 集成系统人员名称
	private String outsysUserName;
	// 集成系统子账号
	private String outsysSubaccount;

	public String getCpUserId() {
		return cpUserId;
	}

	public void setCpUserId(String cpUserId) {
		this.cpUserId = cpUserId;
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

	public String getOutsysSubaccount() {
		return outsysSubaccount;
	}

	public void setOutsysSubaccount(String outsysSubaccount) {
		this.outsysSubaccount = outsysSubaccount;
	}
}
