/*
 * Gathers a tenant's whole login configuration in one mutable bean. It holds login-page appearance
 * (colours, images, footer, logo), welcome-screen settings, device-binding options, privacy prompt
 * texts and switches, and two nested objects: a list of device rights and a single click-login
 * setting. Every field is a boxed type or reference and starts as null, and nothing here supplies
 * defaults, so a setting never loaded or never saved reads as null. No field is validated and no
 * field depends on another in this class, so any rules linking device-binding options or privacy
 * switches must be kept by the callers that fill and read it.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 登录设置（表em_sys_login_setting）
 */
public class SysLoginSettingEntity implements Serializable {

	/**
	 * Explicit so that serialized copies of this wide bean survive new fields; a derived id would
	 * change whenever a field is added.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	/**
	 * Integer, so it can carry several modes as well as null. Callers switching on it must check
	 * for null first, because a switch on a null Integer throws NullPointerException.
	 */
	private Integer loginType;

	private String customLoginPage;

	/**
	 * Free-form String kept next to customLoginPage; its internal format is not checked or parsed
	 * here.
	 */
	private String customLoginSetting;

	/**
	 * Colour values for the login page are plain Strings, so this class accepts any text,
	 * including an empty string.
	 */
	private String loginBgColor;

	/**
	 * Image fields hold a String reference, not image data; resolving it to a file is done
	 * elsewhere.
	 */
	private String loginBgImg;

	private String loginBtnBgColor;

	private String loginBtnTxtColor;

	private String loginFuncTxtColor;

	private String loginFootColor;

	private String loginFootTxt;

	private String loginLogo;

	private String loginInputColor;

	private String welcomeBgImg;

	/**
	 * Integer with no stated unit and no range; null means no value was set, which differs from
	 * zero.
	 */
	private Integer welcomeTime;

	private String welcomeSpeechColor;

	private String welcomeSpeechTxt;

	/**
	 * Independent of welcomeTime; nothing here relates the two values.
	 */
	private Integer welcomeCycleTime;

	/**
	 * Paired in meaning with currentWelcomeImgSaveTime, but each has its own setter, so updating
	 * one without the other leaves them out of step.
	 */
	private String currentWelcomeImg;

	/**
	 * Returned as the same mutable Date object, so changes to the returned value alter this
	 * entity.
	 */
	private Date currentWelcomeImgSaveTime;

	/**
	 * Integer rather than a reference to deviceRightEntities, and nothing here checks it against
	 * that list.
	 */
	private Integer loginDefaultRight;

	/**
	 * The enable switches are Integers, not booleans, so they can hold null or values other than
	 * the two a caller might expect.
	 */
	private Integer enableAutoBind;

	private Integer enableDeviceBind;

	private Integer enableBindVerify;

	private Integer enableBindCover;

	/**
	 * Holds an id string for an SMS source; nothing here resolves or checks that id.
	 */
	private String deviceBindSmsId;

	/**
	 * No range check; a null limit and a zero limit are distinct states that callers must handle
	 * separately.
	 */
	private Integer deviceBindLimit;

	/**
	 * Stored independently of enableBindVerify, so a type can be present while verification is
	 * switched off, and the other way round.
	 */
	private Integer bindVerifyType;

	/**
	 * Counterpart of deviceBindSmsId for mail; both can be set at once, and nothing here chooses
	 * between them.
	 */
	private String deviceBindEmailSysId;

	private Integer sendEmailType;

	/**
	 * Separate from enableDeviceBind, with its own setter. The class does not keep the two
	 * consistent.
	 */
	private Integer isDeviceBind;

	/**
	 * Integer with no link to the rightType of other beans; it is compared only by whatever reads
	 * it.
	 */
	private Integer rightType;

	/**
	 * The privacy fields split into text or link Strings and Integer switches; the texts are kept
	 * even when the matching switch is off.
	 */
	private String privacyAboutLink;

	private String privacyAboutTxt;

	private Integer privacyEnableAbout;

	/**
	 * Integer switch for the login-time privacy prompt, independent of privacyEnableAbout.
	 */
	private Integer privacyEnableLogin;

	private Integer privacyLoginCheck;

	private String privacyLoginColor;

	/**
	 * Integer, so it can be null as well as hold a chosen value; unboxing null throws.
	 */
	private Integer privacyLoginDefault;

	private String privacyLoginLink;

	private String privacyLoginTips;

	private String privacyLoginTxt;

	/**
	 * Holds the caller's list reference directly; changes made to that list after setting appear
	 * here too.
	 */
	private List<SysBaseUserDeviceRightEntity> deviceRightEntities;

	/**
	 * A single nested object held by reference and null until set, so readers must check it before
	 * reading its fields.
	 */
	private SysClickLoginSettingEntity clickLoginInfo;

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

	public Integer getLoginType() {
		return loginType;
	}

	public void setLoginType(Integer loginType) {
		this.loginType = loginType;
	}

	public String getCustomLoginPage() {
		return customLoginPage;
	}

	public void setCustomLoginPage(String customLoginPage) {
		this.customLoginPage = customLoginPage;
	}

	public String getCustomLoginSetting() {
		return customLoginSetting;
	}

	public void setCustomLoginSetting(String customLoginSetting) {
		this.customLoginSetting = customLoginSetting;
	}

	public String getLoginBgColor() {
		return loginBgColor;
	}

	public void setLoginBgColor(String loginBgColor) {
		this.loginBgColor = loginBgColor;
	}

	public String getLoginBgImg() {
		return loginBgImg;
	}

	public void setLoginBgImg(String loginBgImg) {
		this.loginBgImg = loginBgImg;
	}

	public String getLoginBtnBgColor() {
		return loginBtnBgColor;
	}

	public void setLoginBtnBgColor(String loginBtnBgColor) {
		this.loginBtnBgColor = loginBtnBgColor;
	}

	public String getLoginBtnTxtColor() {
		return loginBtnTxtColor;
	}

	public void setLoginBtnTxtColor(String loginBtnTxtColor) {
		this.loginBtnTxtColor = loginBtnTxtColor;
	}

	public String getLoginFuncTxtColor() {
		return loginFuncTxtColor;
	}

	public void setLoginFuncTxtColor(String loginFuncTxtColor) {
		this.loginFuncTxtColor = loginFuncTxtColor;
	}

	public String getLoginFootColor() {
		return loginFootColor;
	}

	public void setLoginFootColor(String loginFootColor) {
		this.loginFootColor = loginFootColor;
	}

	public String getLoginFootTxt() {
		return loginFootTxt;
	}

	public void setLoginFootTxt(String loginFootTxt) {
		this.loginFootTxt = loginFootTxt;
	}

	public String getLoginLogo() {
		return loginLogo;
	}

	public void setLoginLogo(String loginLogo) {
		this.loginLogo = loginLogo;
	}

	public String getLoginInputColor() {
		return loginInputColor;
	}

	public void setLoginInputColor(String loginInputColor) {
		this.loginInputColor = loginInputColor;
	}

	public String getWelcomeBgImg() {
		return welcomeBgImg;
	}

	public void setWelcomeBgImg(String welcomeBgImg) {
		this.welcomeBgImg = welcomeBgImg;
	}

	public Integer getWelcomeTime() {
		return welcomeTime;
	}

	public void setWelcomeTime(Integer welcomeTime) {
		this.welcomeTime = welcomeTime;
	}

	public String getWelcomeSpeechColor() {
		return welcomeSpeechColor;
	}

	public void setWelcomeSpeechColor(String welcomeSpeechColor) {
		this.welcomeSpeechColor = welcomeSpeechColor;
	}

	public String getWelcomeSpeechTxt() {
		return welcomeSpeechTxt;
	}

	public void setWelcomeSpeechTxt(String welcomeSpeechTxt) {
		this.welcomeSpeechTxt = welcomeSpeechTxt;
	}

	public Integer getWelcomeCycleTime() {
		return welcomeCycleTime;
	}

	public void setWelcomeCycleTime(Integer welcomeCycleTime) {
		this.welcomeCycleTime = welcomeCycleTime;
	}

	public String getCurrentWelcomeImg() {
		return currentWelcomeImg;
	}

	public void setCurrentWelcomeImg(String currentWelcomeImg) {
		this.currentWelcomeImg = currentWelcomeImg;
	}

	public Date getCurrentWelcomeImgSaveTime() {
		return currentWelcomeImgSaveTime;
	}

	public void setCurrentWelcomeImgSaveTime(Date currentWelcomeImgSaveTime) {
		this.currentWelcomeImgSaveTime = currentWelcomeImgSaveTime;
	}

	public Integer getLoginDefaultRight() {
		return loginDefaultRight;
	}

	public void setLoginDefaultRight(Integer loginDefaultRight) {
		this.loginDefaultRight = loginDefaultRight;
	}

	public Integer getEnableAutoBind() {
		return enableAutoBind;
	}

	public void setEnableAutoBind(Integer enableAutoBind) {
		this.enableAutoBind = enableAutoBind;
	}

	public Integer getEnableDeviceBind() {
		return enableDeviceBind;
	}

	public void setEnableDeviceBind(Integer enableDeviceBind) {
		this.enableDeviceBind = enableDeviceBind;
	}

	public Integer getEnableBindVerify() {
		return enableBindVerify;
	}

	public void setEnableBindVerify(Integer enableBindVerify) {
		this.enableBindVerify = enableBindVerify;
	}

	public Integer getEnableBindCover() {
		return enableBindCover;
	}

	public void setEnableBindCover(Integer enableBindCover) {
		this.enableBindCover = enableBindCover;
	}

	public String getDeviceBindSmsId() {
		return deviceBindSmsId;
	}

	public void setDeviceBindSmsId(String deviceBindSmsId) {
		this.deviceBindSmsId = deviceBindSmsId;
	}

	public Integer getDeviceBindLimit() {
		return deviceBindLimit;
	}

	public void setDeviceBindLimit(Integer deviceBindLimit) {
		this.deviceBindLimit = deviceBindLimit;
	}

	public Integer getBindVerifyType() {
		return bindVerifyType;
	}

	public void setBindVerifyType(Integer bindVerifyType) {
		this.bindVerifyType = bindVerifyType;
	}

	public String getDeviceBindEmailSysId() {
		return deviceBindEmailSysId;
	}

	public void setDeviceBindEmailSysId(String deviceBindEmailSysId) {
		this.deviceBindEmailSysId = deviceBindEmailSysId;
	}

	public Integer getSendEmailType() {
		return sendEmailType;
	}

	public void setSendEmailType(Integer sendEmailType) {
		this.sendEmailType = sendEmailType;
	}

	public Integer getIsDeviceBind() {
		return isDeviceBind;
	}

	public void setIsDeviceBind(Integer isDeviceBind) {
		this.isDeviceBind = isDeviceBind;
	}

	public Integer getRightType() {
		return rightType;
	}

	public void setRightType(Integer rightType) {
		this.rightType = rightType;
	}

	public String getPrivacyAboutLink() {
		return privacyAboutLink;
	}

	public void setPrivacyAboutLink(String privacyAboutLink) {
		this.privacyAboutLink = privacyAboutLink;
	}

	public String getPrivacyAboutTxt() {
		return privacyAboutTxt;
	}

	public void setPrivacyAboutTxt(String privacyAboutTxt) {
		this.privacyAboutTxt = privacyAboutTxt;
	}

	public Integer getPrivacyEnableAbout() {
		return privacyEnableAbout;
	}

	public void setPrivacyEnableAbout(Integer privacyEnableAbout) {
		this.privacyEnableAbout = privacyEnableAbout;
	}

	public Integer getPrivacyEnableLogin() {
		return privacyEnableLogin;
	}

	public void setPrivacyEnableLogin(Integer privacyEnableLogin) {
		this.privacyEnableLogin = privacyEnableLogin;
	}

	public Integer getPrivacyLoginCheck() {
		return privacyLoginCheck;
	}

	public void setPrivacyLoginCheck(Integer privacyLoginCheck) {
		this.privacyLoginCheck = privacyLoginCheck;
	}

	public String getPrivacyLoginColor() {
		return privacyLoginColor;
	}

	public void setPrivacyLoginColor(String privacyLoginColor) {
		this.privacyLoginColor = privacyLoginColor;
	}

	public Integer getPrivacyLoginDefault() {
		return privacyLoginDefault;
	}

	public void setPrivacyLoginDefault(Integer privacyLoginDefault) {
		this.privacyLoginDefault = privacyLoginDefault;
	}

	public String getPrivacyLoginLink() {
		return privacyLoginLink;
	}

	public void setPrivacyLoginLink(String privacyLoginLink) {
		this.privacyLoginLink = privacyLoginLink;
	}

	public String getPrivacyLoginTips() {
		return privacyLoginTips;
	}

	public void setPrivacyLoginTips(String privacyLoginTips) {
		this.privacyLoginTips = privacyLoginTips;
	}

	public String getPrivacyLoginTxt() {
		return privacyLoginTxt;
	}

	public void setPrivacyLoginTxt(String privacyLoginTxt) {
		this.privacyLoginTxt = privacyLoginTxt;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this setting's device
	 * rights.
	 */
	public List<SysBaseUserDeviceRightEntity> getDeviceRightEntities() {
		return deviceRightEntities;
	}

	public void setDeviceRightEntities(List<SysBaseUserDeviceRightEntity> deviceRightEntities) {
		this.deviceRightEntities = deviceRightEntities;
	}

	public SysClickLoginSettingEntity getClickLoginInfo() {
		return clickLoginInfo;
	}

	public void setClickLoginInfo(SysClickLoginSettingEntity clickLoginInfo) {
		this.clickLoginInfo = clickLoginInfo;
	}

}
