/*
 * Carries a login request in which a third-party system's verification token is exchanged for a
 * login as the given account, adding two fields to those of SafeVo.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;

import javax.validation.constraints.NotBlank;

/**
 * token登录参数：第三方系统验证token换取登录
 */
public class TokenLoginVo extends SafeVo {

	private static final long serialVersionUID = 1L;

	/**
	 * Both this token and loginid must be non-blank, but only when validation runs with AddGroup.
	 */
	@NotBlank(message = "em_verify_token不能为空", groups = AddGroup.class)
	private String em_verify_token;

	@NotBlank(message = "登录账号不能为空", groups = AddGroup.class)
	private String loginid;

	public String getEm_verify_token() {
		return em_verify_token;
	}

	public void setEm_verify_token(String em_verify_token) {
		this.em_verify_token = em_verify_token;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}
}
