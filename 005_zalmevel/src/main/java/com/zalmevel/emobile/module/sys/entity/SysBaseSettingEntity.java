/*
 * Plain serializable holder for one tenant's base settings: inner and outer system URLs, the
 * upload path, the file storage and backup switches with a backup path, and a cloud storage
 * template. Every member is a private field with a bare getter and setter. There are no checks,
 * defaults or derived values, so any field reads as null until something sets it.
 */
package com.zalmevel.emobile.module.sys.entity;

import com.zalmevel.emobile.module.oss.entity.OssTemplateEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 系统基础设置（表em_sys_base_setting）
 */
public class SysBaseSettingEntity implements Serializable {

	/**
	 * Fixed at 1L, so Java serialization treats instances written before and after a field change
	 * as the same class; changing it makes older serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private String sysInnerUrl;

	private String sysOuterUrl;

	private String uploadPath;

	/**
	 * Both switches are nullable Integers, so callers that test them should compare with equals
	 * rather than unbox, which would throw on null.
	 */
	private Integer enableFileStorage;

	private Integer enableFileBackup;

	private String fileBackupPath;

	/**
	 * The field's own name begins with get, so its accessors are getGetEcuserOutsysid and
	 * setGetEcuserOutsysid, and bean-based mappers see the property as getEcuserOutsysid.
	 */
	private String getEcuserOutsysid;

	/** 云存储模板id */
	private String ossTemplateId;

	/** 云存储模板（按ossTemplateId读取） */
	private OssTemplateEntity ossTemplate;

	public String getOssTemplateId() {
		return ossTemplateId;
	}

	public void setOssTemplateId(String ossTemplateId) {
		this.ossTemplateId = ossTemplateId;
	}

	public OssTemplateEntity getOssTemplate() {
		return ossTemplate;
	}

	/**
	 * Nothing here ties this object to ossTemplateId: setting either one leaves the other
	 * unchanged, so whoever loads the template must keep the two consistent.
	 */
	public void setOssTemplate(OssTemplateEntity ossTemplate) {
		this.ossTemplate = ossTemplate;
	}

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

	public String getSysInnerUrl() {
		return sysInnerUrl;
	}

	public void setSysInnerUrl(String sysInnerUrl) {
		this.sysInnerUrl = sysInnerUrl;
	}

	public String getSysOuterUrl() {
		return sysOuterUrl;
	}

	public void setSysOuterUrl(String sysOuterUrl) {
		this.sysOuterUrl = sysOuterUrl;
	}

	public String getUploadPath() {
		return uploadPath;
	}

	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}

	public Integer getEnableFileStorage() {
		return enableFileStorage;
	}

	public void setEnableFileStorage(Integer enableFileStorage) {
		this.enableFileStorage = enableFileStorage;
	}

	public Integer getEnableFileBackup() {
		return enableFileBackup;
	}

	public void setEnableFileBackup(Integer enableFileBackup) {
		this.enableFileBackup = enableFileBackup;
	}

	public String getFileBackupPath() {
		return fileBackupPath;
	}

	public void setFileBackupPath(String fileBackupPath) {
		this.fileBackupPath = fileBackupPath;
	}

	public String getGetEcuserOutsysid() {
		return getEcuserOutsysid;
	}

	public void setGetEcuserOutsysid(String getEcuserOutsysid) {
		this.getEcuserOutsysid = getEcuserOutsysid;
	}

}
