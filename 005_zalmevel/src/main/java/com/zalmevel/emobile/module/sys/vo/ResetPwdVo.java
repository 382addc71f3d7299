/*
 * Password reset by SMS code. It adds the mobile number, an optional prefix, the code and the new
 * password to the SafeVo client fields.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;

import javax.validation.constraints.NotBlank;

/**
 * 短信验证码重置密码参数
 */
public class ResetPwdVo extends SafeVo {

	private static final long serialVersionUID = 1L;

	/**
	 * Three of the four fields are required under AddGroup; the prefix is the only optional one,
	 * as in the phone login request.
	 */
	private String mobile_prefix;

	@NotBlank(message = "手机号不能为空", groups = AddGroup.class)
	private String mobile;

	@NotBlank(message = "短信验证码不能为空", groups = AddGroup.class)
	private String sms_code;

	@NotBlank(message = "密码不能为空", groups = AddGroup.class)
	private String password;

	public String getMobile_prefix() {
		return mobile_prefix;
	}

	public void setMobile_prefix(String mobile_prefix) {
		this.mobile_prefix = mobile_prefix;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSms_code() {
		return sms_code;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
