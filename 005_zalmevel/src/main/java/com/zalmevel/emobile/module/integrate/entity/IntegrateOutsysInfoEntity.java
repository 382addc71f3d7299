/*
 * One integrated external system: its type, identifiers, mobile, PC and public addresses, public
 * key and status. The integrate service appends interface paths to sysUrl when it posts requests.
 */
package com.zalmevel.emobile.module.integrate.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 集成的外部系统（OA），表em_integrate_outsys_info
 */
public class IntegrateOutsysInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * createEteamsIntegrateOutsysInfo sets this to a UUID.
	 */
	private String id;

	/**
	 * Together with sysType, this is the lookup key of queryByTenantAndType.
	 */
	private String tenantId;

	/** 系统名称 */
	private String sysName;

	/** 系统类型：ec、e10、eteams */
	private String sysType;

	/** 系统标识 */
	private String sysUuid;

	/** 移动端访问地址 */
	private String sysUrl;

	/** PC端访问地址 */
	private String sysUrlPc;

	/** 外网访问地址 */
	private String sysUrlOpen;

	/** 系统公钥 */
	private String rsaPub;

	/** 1启用 0停用 */
	private Integer status;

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

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public String getSysType() {
		return sysType;
	}

	public void setSysType(String sysType) {
		this.sysType = sysType;
	}

	public String getSysUuid() {
		return sysUuid;
	}

	public void setSysUuid(String sysUuid) {
		this.sysUuid = sysUuid;
	}

	public String getSysUrl() {
		return sysUrl;
	}

	public void setSysUrl(String sysUrl) {
		this.sysUrl = sysUrl;
	}

	public String getSysUrlPc() {
		return sysUrlPc;
	}

	public void setSysUrlPc(String sysUrlPc) {
		this.sysUrlPc = sysUrlPc;
	}

	public String getSysUrlOpen() {
		return sysUrlOpen;
	}

	public void setSysUrlOpen(String sysUrlOpen) {
		this.sysUrlOpen = sysUrlOpen;
	}

	public String getRsaPub() {
		return rsaPub;
	}

	public void setRsaPub(String rsaPub) {
		this.rsaPub = rsaPub;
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

}
