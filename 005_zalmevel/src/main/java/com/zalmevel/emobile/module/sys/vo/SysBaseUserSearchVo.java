/*
 * Search filter for back-office users by keyword and tenant id; both values stay null when they
 * are not given.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 后台用户查询条件
 */
public class SysBaseUserSearchVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String keyword;

	private String tenantId;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

}
