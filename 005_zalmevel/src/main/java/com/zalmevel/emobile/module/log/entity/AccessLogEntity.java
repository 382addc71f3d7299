/*
 * Holds one access-log row: the user status, action, access token, login type and mode, client
 * type and version, device, language, OS, model, user agent, and an error code and message, on top
 * of the user, IP and signature fields inherited from BaseLogEntity. LogServiceImpl.send writes it
 * through saveAccessLog, and the access-log searches read it back.
 */
package com.zalmevel.emobile.module.log.entity;

import java.util.Date;

/**
 * 访问日志（登录等）
 */
public class AccessLogEntity extends BaseLogEntity {

	private static final long serialVersionUID = 1L;

	private Integer userStatus;

	private String action;

	private String accessToken;

	private Integer loginType;

	private Integer loginMode;

	private Integer clientType;

	private String clientVersion;

	private String deviceId;

	private String langType;

	private String osVersion;

	private String clientModel;

	private String userAgent;

	private Integer errorCode;

	private String errorMsg;

	/**
	 * Declaring the full constructor removes the implicit default one, so this keeps a no-argument
	 * constructor for setter-based creation.
	 */
	public AccessLogEntity() {
	}

	/**
	 * Arguments follow the field declaration order, with ip and createTime last. The inherited
	 * user fields, ip and createTime go through the base setters because those fields are private
	 * to the base classes. The id is left unset, so LogServiceImpl.send generates one on save, and
	 * send also replaces a null createTime with the current time.
	 */
	public AccessLogEntity(String baseUserId, String baseUserName, Integer userStatus, String action, String accessToken,
			Integer loginType, Integer loginMode, Integer clientType, String clientVersion, String deviceId,
			String langType, String osVersion, String clientModel, String userAgent, Integer errorCode, String errorMsg,
			String ip, Date createTime) {
		setBaseUserId(baseUserId);
		setBaseUserName(baseUserName);
		this.userStatus = userStatus;
		this.action = action;
		this.accessToken = accessToken;
		this.loginType = loginType;
		this.loginMode = loginMode;
		this.clientType = clientType;
		this.clientVersion = clientVersion;
		this.deviceId = deviceId;
		this.langType = langType;
		this.osVersion = osVersion;
		this.clientModel = clientModel;
		this.userAgent = userAgent;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		setIp(ip);
		setCreateTime(createTime);
	}

	public Integer getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Integer userStatus) {
		this.userStatus = userStatus;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Integer getLoginType() {
		return loginType;
	}

	public void setLoginType(Integer loginType) {
		this.loginType = loginType;
	}

	public Integer getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(Integer loginMode) {
		this.loginMode = loginMode;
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

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getLangType() {
		return langType;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getClientModel() {
		return clientModel;
	}

	public void setClientModel(String clientModel) {
		this.clientModel = clientModel;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
