/*
 * Account and password login request. It adds credential, captcha and channel fields to the client
 * fields inherited from SafeVo. Only loginid and password are validated, and only under AddGroup;
 * the captcha and channel fields are plain strings that stay null when absent.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;

import javax.validation.constraints.NotBlank;

/**
 * 账号密码登录参数
 */
public class LoginVo extends SafeVo {

	private static final long serialVersionUID = 1L;

	/**
	 * Both NotBlank rules belong to AddGroup, so validation with the default group checks neither
	 * of them.
	 */
	@NotBlank(message = "登录账号不能为空", groups = AddGroup.class)
	private String loginid;

	@NotBlank(message = "密码不能为空", groups = AddGroup.class)
	private String password;

	private String loginid_channel;

	private String loginUUID;

	private String key;

	private String captcha_text;

	/**
	 * There are three separate captcha strings; this class does not relate them to one another.
	 */
	private String captcha_text_forsms;

	private String sysid;

	private String captcha;

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLoginid_channel() {
		return loginid_channel;
	}

	public void setLoginid_channel(String loginid_channel) {
		this.loginid_channel = loginid_channel;
	}

	public String getLoginUUID() {
		return loginUUID;
	}

	public void setLoginUUID(String loginUUID) {
		this.loginUUID = loginUUID;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCaptcha_text() {
		return captcha_text;
	}

	public void setCaptcha_text(String captcha_text) {
		this.captcha_text = captcha_text;
	}

	public String getCaptcha_text_forsms() {
		return captcha_text_forsms;
	}

	public void setCaptcha_text_forsms(String captcha_text_forsms) {
		this.captcha_text_forsms = captcha_text_forsms;
	}

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
