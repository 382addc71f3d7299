/*
 * Holds one row per access token. LogServiceImpl.doOnlineRecord stores the token in dataId and
 * sets startTime and endTime to the same instant on the first request; on later requests it moves
 * only endTime and the IP forward. The row also carries the login id, department, client type and
 * version, login mode, device and model, and onlineUserCount queries these records over a day
 * window.
 */
package com.zalmevel.emobile.module.log.entity;

import java.util.Date;

/**
 * 在线记录：每个访问令牌一条，记录首次与最近访问时间
 */
public class OnlineRecordLogEntity extends BaseLogEntity {

	private static final long serialVersionUID = 1L;

	private String dataId;

	private String loginid;

	private Integer deptId;

	private Integer clientType;

	private String clientVersion;

	private Integer loginMode;

	private String deviceId;

	private String clientModel;

	/**
	 * doOnlineRecord never changes startTime after the insert, so startTime and endTime span the
	 * first and the latest request made with the token.
	 */
	private Date startTime;

	private Date endTime;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public Integer getDeptId() {
		return deptId;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public Integer getClientType() {
		return clientType;
	}

	public void setClientType(Integer clientType) {
		this.clientType = clientType;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public Integer getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(Integer loginMode) {
		this.loginMode = loginMode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getClientModel() {
		return clientModel;
	}

	public void setClientModel(String clientModel) {
		this.clientModel = clientModel;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
