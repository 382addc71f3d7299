/*
 * Enterprise record holding a display name and the platform type code. Id, tenant, status and
 * creation time are inherited from BaseEntity, where CpAgentServiceImpl sets them.
 */
package com.zalmevel.emobile.module.cp.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 
 * 功能说明：企业号（企业应用所属企业）信息
 */
public class CpCorpEntity extends BaseEntity {

	private static final long serialVersionUID = 4187303964237713525L;

	// 企业名称
	private String corpName;
	// 平台类型（1企业微信，2钉钉，23飞书…）
	private Integer cpType;

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public Integer getCpType() {
		return cpType;
	}

	public void setCpType(Integer cpType) {
		this.cpType = cpType;
	}
}
