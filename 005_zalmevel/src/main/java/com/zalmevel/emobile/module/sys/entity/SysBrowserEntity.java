/*
 * Serializable entry for one recommended browser in a tenant, holding the version, file and system
 * strings, a pctype, a remark and a creation time, all through plain accessors.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 推荐浏览器（表em_sys_browser），pctype 1 Windows、2 Mac
 */
public class SysBrowserEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private String bversion;

	private String bfile;

	private String bsystem;

	/**
	 * Nothing here restricts pctype to the two values named in the class comment; any Integer, or
	 * null, is stored as given.
	 */
	private Integer pctype;

	private String remark;

	private Date createTime;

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

	public String getBversion() {
		return bversion;
	}

	public void setBversion(String bversion) {
		this.bversion = bversion;
	}

	public String getBfile() {
		return bfile;
	}

	public void setBfile(String bfile) {
		this.bfile = bfile;
	}

	public String getBsystem() {
		return bsystem;
	}

	public void setBsystem(String bsystem) {
		this.bsystem = bsystem;
	}

	public Integer getPctype() {
		return pctype;
	}

	public void setPctype(Integer pctype) {
		this.pctype = pctype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the stored Date itself, so mutating the result changes this entry.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
