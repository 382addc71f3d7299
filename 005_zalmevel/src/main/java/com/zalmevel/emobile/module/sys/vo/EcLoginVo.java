/*
 * Single sign-on request from the ecology system. It adds an auth code and a system id to the
 * client fields inherited from SafeVo.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;

import javax.validation.constraints.NotBlank;

/**
 * ecology系统单点登录参数
 */
public class EcLoginVo extends SafeVo {

	private static final long serialVersionUID = 1L;

	/**
	 * This rule is checked only when validation runs with AddGroup; ec_id has no rule.
	 */
	@NotBlank(message = "ec_auth_code不能为空", groups = AddGroup.class)
	private String ec_auth_code;

	private String ec_id;

	public String getEc_auth_code() {
		return ec_auth_code;
	}

	public void setEc_auth_code(String ec_auth_code) {
		this.ec_auth_code = ec_auth_code;
	}

	public String getEc_id() {
		return ec_id;
	}

	public void setEc_id(String ec_id) {
		this.ec_id = ec_id;
	}
}
