/*
 * Serializable user record carrying identity, tenant, contact, HR link, type and status, session
 * and theme data, each through a private field with a getter and setter. Jackson annotations make
 * password and salt input-only: they are read from incoming JSON but left out of serialized
 * output. clientType is the only primitive field, so it starts at 0, and its setter maps a null
 * argument to 0 instead of failing on unboxing.
 */
package com.zalmevel.emobile.module.sys.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * 基础用户（表em_sys_base_user）
 */
public class SysBaseUserEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private String mainTenantId;

	private String loginId;

	private String userName;

	private String nickName;

	/** 密码及盐只读入，不写进应答 */
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String password;

	/**
	 * Same input-only access as password, so Jackson accepts the salt in a request body but never
	 * writes it into a response.
	 */
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String salt;

	private String mobile;

	private String email;

	private String avatar;

	private Integer gender;

	private String hrmUserId;

	private String hrmUserName;

	private Integer userType;

	/**
	 * issysadmin, userType and status are nullable Integers, and nothing in this class limits
	 * their values.
	 */
	private Integer issysadmin;

	private Integer status;

	/** 客户端类型，未知为0（调用方按int使用） */
	private int clientType;

	private String deviceType;

	private Integer loginType;

	private String langType;

	private String accessToken;

	private String appThemeId;

	private String pcThemeId;

	private String webThemeId;

	private String workCondIcon;

	private String workCondTxt;

	/**
	 * Both timestamps are returned as the stored Date objects, not copies, so mutating a returned
	 * Date changes this user record.
	 */
	private Date createTime;

	private Date updateTime;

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

	public String getMainTenantId() {
		return mainTenantId;
	}

	public void setMainTenantId(String mainTenantId) {
		this.mainTenantId = mainTenantId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * The getter stays public for Java code; the WRITE_ONLY setting on the field applies to the
	 * whole Jackson property, so Jackson still leaves it out of output.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getHrmUserId() {
		return hrmUserId;
	}

	public void setHrmUserId(String hrmUserId) {
		this.hrmUserId = hrmUserId;
	}

	public String getHrmUserName() {
		return hrmUserName;
	}

	public void setHrmUserName(String hrmUserName) {
		this.hrmUserName = hrmUserName;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getIssysadmin() {
		return issysadmin;
	}

	public void setIssysadmin(Integer issysadmin) {
		this.issysadmin = issysadmin;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Returns the primitive, so callers get 0 rather than null when no client type was ever set.
	 */
	public int getClientType() {
		return clientType;
	}

	/**
	 * Takes an Integer but stores an int. For example, setClientType(null) followed by
	 * getClientType() gives 0, while setClientType(3) gives 3. Without the null check, unboxing
	 * null would throw NullPointerException.
	 */
	public void setClientType(Integer clientType) {
		this.clientType = clientType == null ? 0 : clientType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public Integer getLoginType() {
		return loginType;
	}

	public void setLoginType(Integer loginType) {
		this.loginType = loginType;
	}

	public String getLangType() {
		return langType;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAppThemeId() {
		return appThemeId;
	}

	public void setAppThemeId(String appThemeId) {
		this.appThemeId = appThemeId;
	}

	public String getPcThemeId() {
		return pcThemeId;
	}

	public void setPcThemeId(String pcThemeId) {
		this.pcThemeId = pcThemeId;
	}

	public String getWebThemeId() {
		return webThemeId;
	}

	public void setWebThemeId(String webThemeId) {
		this.webThemeId = webThemeId;
	}

	public String getWorkCondIcon() {
		return workCondIcon;
	}

	public void setWorkCondIcon(String workCondIcon) {
		this.workCondIcon = workCondIcon;
	}

	public String getWorkCondTxt() {
		return workCondTxt;
	}

	public void setWorkCondTxt(String workCondTxt) {
		this.workCondTxt = workCondTxt;
	}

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
