/*
 * Mutable bean with a getter and setter for each field and no logic. It nests a list of
 * SysRemoteRightEntity rows, so the record and its child rows travel together when serialized.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 远程协助设置（表em_sys_remote_setting），viewList 为可使用的人员范围
 */
public class SysRemoteSettingEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	/**
	 * enabled and severType are boxed Integers and may be null, so compare them with equals or
	 * unbox them only after a null check.
	 */
	private Integer enabled;

	private Integer severType;

	private String appId;

	private String appKey;

	private String phsrc;

	private String sha1;

	/**
	 * The getter and setter hand over the same List reference without copying it, so changes made
	 * through either side show in the entity. The field is null until set, and serializing the
	 * entity also needs each element to be serializable.
	 */
	private List<SysRemoteRightEntity> viewList;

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

	public Integer getEnabled() {
		return enabled;
	}

	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}

	public Integer getSeverType() {
		return severType;
	}

	public void setSeverType(Integer severType) {
		this.severType = severType;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getPhsrc() {
		return phsrc;
	}

	public void setPhsrc(String phsrc) {
		this.phsrc = phsrc;
	}

	public String getSha1() {
		return sha1;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	public List<SysRemoteRightEntity> getViewList() {
		return viewList;
	}

	public void setViewList(List<SysRemoteRightEntity> viewList) {
		this.viewList = viewList;
	}

}
