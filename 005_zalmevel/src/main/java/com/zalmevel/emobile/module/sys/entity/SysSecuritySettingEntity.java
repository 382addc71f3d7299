/*
 * Bean for one settings record, identified by id and tagged with tenantId. Each field has a plain
 * getter and setter, so the class enforces nothing; any checks on the switches, limits and address
 * text are made by the code that reads them.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * 安全设置（表em_sys_security_setting）
 */
public class SysSecuritySettingEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	/**
	 * The enable flags are boxed Integer rather than boolean, so a missing value reads as null,
	 * not false. Callers decide how null is treated.
	 */
	private Integer enableLoginCaptcha;

	private Integer enableRegisterCaptcha;

	/**
	 * maximumLoginAttempts and minimumPasswordLength are unchecked numbers. Zero, negative values
	 * or null pass through the setters unchanged.
	 */
	private Integer maximumLoginAttempts;

	private Integer minimumPasswordLength;

	private Integer enableSpecialPassword;

	private Integer enableAccessRestrictions;

	/**
	 * ipWhitelists holds everything in one String rather than a collection, so splitting it into
	 * entries is left to its readers.
	 */
	private String ipWhitelists;

	private String recordInformation;

	/**
	 * enableLoginSms is a switch that pairs with the two strings after it. The setters do not tie
	 * them together, so the switch can be on while loginSmsMobile or loginSmsTemplateId is still
	 * null.
	 */
	private Integer enableLoginSms;

	private String loginSmsMobile;

	private String loginSmsTemplateId;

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

	public Integer getEnableLoginCaptcha() {
		return enableLoginCaptcha;
	}

	public void setEnableLoginCaptcha(Integer enableLoginCaptcha) {
		this.enableLoginCaptcha = enableLoginCaptcha;
	}

	public Integer getEnableRegisterCaptcha() {
		return enableRegisterCaptcha;
	}

	public void setEnableRegisterCaptcha(Integer enableRegisterCaptcha) {
		this.enableRegisterCaptcha = enableRegisterCaptcha;
	}

	public Integer getMaximumLoginAttempts() {
		return maximumLoginAttempts;
	}

	public void setMaximumLoginAttempts(Integer maximumLoginAttempts) {
		this.maximumLoginAttempts = maximumLoginAttempts;
	}

	public Integer getMinimumPasswordLength() {
		return minimumPasswordLength;
	}

	public void setMinimumPasswordLength(Integer minimumPasswordLength) {
		this.minimumPasswordLength = minimumPasswordLength;
	}

	public Integer getEnableSpecialPassword() {
		return enableSpecialPassword;
	}

	public void setEnableSpecialPassword(Integer enableSpecialPassword) {
		this.enableSpecialPassword = enableSpecialPassword;
	}

	public Integer getEnableAccessRestrictions() {
		return enableAccessRestrictions;
	}

	public void setEnableAccessRestrictions(Integer enableAccessRestrictions) {
		this.enableAccessRestrictions = enableAccessRestrictions;
	}

	public String getIpWhitelists() {
		return ipWhitelists;
	}

	public void setIpWhitelists(String ipWhitelists) {
		this.ipWhitelists = ipWhitelists;
	}

	public String getRecordInformation() {
		return recordInformation;
	}

	public void setRecordInformation(String recordInformation) {
		this.recordInformation = recordInformation;
	}

	public Integer getEnableLoginSms() {
		return enableLoginSms;
	}

	public void setEnableLoginSms(Integer enableLoginSms) {
		this.enableLoginSms = enableLoginSms;
	}

	public String getLoginSmsMobile() {
		return loginSmsMobile;
	}

	public void setLoginSmsMobile(String loginSmsMobile) {
		this.loginSmsMobile = loginSmsMobile;
	}

	public String getLoginSmsTemplateId() {
		return loginSmsTemplateId;
	}

	public void setLoginSmsTemplateId(String loginSmsTemplateId) {
		this.loginSmsTemplateId = loginSmsTemplateId;
	}

}
