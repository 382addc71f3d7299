/*
 * Holds the security settings a client sends and turns them into a SysSecuritySettingEntity for
 * storage. The fields cover captcha switches, limits on login attempts and password length, access
 * restriction with an IP whitelist, record information and SMS login. Validation under AddGroup
 * demands a non-blank ipWhitelists, and toEntity then copies every field across one to one.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.module.sys.entity.SysSecuritySettingEntity;
import java.io.Serializable;
import javax.validation.constraints.NotBlank;

/**
 * 安全设置参数
 */
public class SysSecuritySettingVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer enableLoginCaptcha;

	private Integer enableRegisterCaptcha;

	/**
	 * No range is enforced here on this value or on minimumPasswordLength, so null, zero or
	 * negative values reach the entity unchanged.
	 */
	private Integer maximumLoginAttempts;

	private Integer minimumPasswordLength;

	private Integer enableSpecialPassword;

	private Integer enableAccessRestrictions;

	/**
	 * The constraint does not look at enableAccessRestrictions, so under AddGroup a whitelist must
	 * be sent even when restrictions are switched off.
	 */
	@NotBlank(message = "IP白名单不能为空", groups = AddGroup.class)
	private String ipWhitelists;

	private String recordInformation;

	/**
	 * No constraint covers loginSmsMobile or loginSmsTemplateId, so they may be null even when
	 * this switch is set.
	 */
	private Integer enableLoginSms;

	private String loginSmsMobile;

	private String loginSmsTemplateId;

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

	/**
	 * Builds a new entity and copies all eleven fields through their matching setters, with no
	 * defaults, so a null here stays null in the entity. A field added to this class is not stored
	 * until it is also copied here.
	 */
	public SysSecuritySettingEntity toEntity() {
		SysSecuritySettingEntity entity = new SysSecuritySettingEntity();
		entity.setEnableLoginCaptcha(enableLoginCaptcha);
		entity.setEnableRegisterCaptcha(enableRegisterCaptcha);
		entity.setMaximumLoginAttempts(maximumLoginAttempts);
		entity.setMinimumPasswordLength(minimumPasswordLength);
		entity.setEnableSpecialPassword(enableSpecialPassword);
		entity.setEnableAccessRestrictions(enableAccessRestrictions);
		entity.setIpWhitelists(ipWhitelists);
		entity.setRecordInformation(recordInformation);
		entity.setEnableLoginSms(enableLoginSms);
		entity.setLoginSmsMobile(loginSmsMobile);
		entity.setLoginSmsTemplateId(loginSmsTemplateId);
		return entity;
	}
}
