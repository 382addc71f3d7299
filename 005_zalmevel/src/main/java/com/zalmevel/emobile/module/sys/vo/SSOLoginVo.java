/*
 * Third-party single sign-on request. account and ssokey are required under AddGroup, while
 * tokentype is optional and numeric; the SafeVo client fields are inherited.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;

import javax.validation.constraints.NotBlank;

/**
 * 第三方系统单点登录参数
 */
public class SSOLoginVo extends SafeVo {

	private static final long serialVersionUID = 1L;

	@NotBlank(message = "账号不能为空", groups = AddGroup.class)
	private String account;

	@NotBlank(message = "ssokey不能为空", groups = AddGroup.class)
	private String ssokey;

	/**
	 * This field has no default and stays null when it is not sent.
	 */
	private Integer tokentype;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getSsokey() {
		return ssokey;
	}

	public void setSsokey(String ssokey) {
		this.ssokey = ssokey;
	}

	public Integer getTokentype() {
		return tokentype;
	}

	public void setTokentype(Integer tokentype) {
		this.tokentype = tokentype;
	}
}
