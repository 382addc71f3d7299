/*
 * Serializable record of one device a base user has logged in from: the device id and name, client
 * type, OS and client versions, a binding type, a local flag and timestamps. Each field has a bare
 * getter and setter. Nothing here requires deviceId or baseUserId to be set, or a user and device
 * pair to be unique.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户登录设备（表em_sys_baseuser_device）
 */
public class SysBaseuserDeviceEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String baseUserId;

	private String deviceId;

	private String deviceName;

	private Integer clientType;

	private String osVersion;

	private String clientVersion;

	/**
	 * bindType and isLocal are nullable Integers with no allowed values enforced here, so a
	 * missing value reads as null rather than 0.
	 */
	private Integer bindType;

	private Integer isLocal;

	private Date createTime;

	private Date updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Integer getClientType() {
		return clientType;
	}

	public void setClientType(Integer clientType) {
		this.clientType = clientType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public Integer getBindType() {
		return bindType;
	}

	public void setBindType(Integer bindType) {
		this.bindType = bindType;
	}

	public Integer getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(Integer isLocal) {
		this.isLocal = isLocal;
	}

	/**
	 * The getters return the stored Date objects themselves, so a caller that mutates one also
	 * changes this record.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
