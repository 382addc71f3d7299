/*
 * Pairs a base_user_id with an avatar_mediaid. Both are stored exactly as given, and nothing here
 * rejects a blank or null value.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 人脸数据添加参数
 */
public class SysFaceUserSetVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String base_user_id;

	private String avatar_mediaid;

	public String getBase_user_id() {
		return base_user_id;
	}

	public void setBase_user_id(String base_user_id) {
		this.base_user_id = base_user_id;
	}

	public String getAvatar_mediaid() {
		return avatar_mediaid;
	}

	public void setAvatar_mediaid(String avatar_mediaid) {
		this.avatar_mediaid = avatar_mediaid;
	}

}
