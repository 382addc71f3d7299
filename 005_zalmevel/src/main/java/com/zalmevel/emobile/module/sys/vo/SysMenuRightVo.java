/*
 * Pairs one base_user_id with the meunids array. The setter keeps the caller's array itself, so
 * later edits to it show through getMeunids, and null or empty arrays are kept as given.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 管理员菜单权限参数
 */
public class SysMenuRightVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String base_user_id;

	private String[] meunids;

	public String getBase_user_id() {
		return base_user_id;
	}

	public void setBase_user_id(String base_user_id) {
		this.base_user_id = base_user_id;
	}

	public String[] getMeunids() {
		return meunids;
	}

	public void setMeunids(String[] meunids) {
		this.meunids = meunids;
	}

}
