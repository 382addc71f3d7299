/*
 * Mobile number login request: the number, an optional prefix and an SMS code on top of the SafeVo
 * client fields.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;

import javax.validation.constraints.NotBlank;

/**
 * 手机号登录参数
 */
public class PhoneLoginVo extends SafeVo {

	private static final long serialVersionUID = 1L;

	/**
	 * The prefix has no NotBlank rule, so it may be omitted, while mobile and sms_code are
	 * required under AddGroup.
	 */
	private String mobile_prefix;

	@NotBlank(message = "手机号不能为空", groups = AddGroup.class)
	private String mobile;

	@NotBlank(message = "短信验证码不能为空", groups = AddGroup.class)
	private String sms_code;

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
}
