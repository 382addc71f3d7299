/*
 * Extends the base file record with the domain the file was uploaded from, kept in the domain
 * column of the file tables.
 */
package com.zalmevel.emobile.module.csdev.zxbxyh3890308.entity;

import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

/**
 * 带上传域名的文件记录（em_sys_base_file及其分表的domain列）
 */
public class ZxbxyhBaseFileEntity extends SysBaseFileEntity {

	private static final long serialVersionUID = 1L;

	private String domain;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
