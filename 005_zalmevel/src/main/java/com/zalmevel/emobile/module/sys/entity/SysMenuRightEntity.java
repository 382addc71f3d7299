/*
 * Grants one admin user, by baseUserId, access to one menu within a tenant, with a status. It only
 * stores the link; nothing here checks that the menu exists.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * 管理员的菜单权限（表em_sys_menu_right）
 */
public class SysMenuRightEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private String baseUserId;

	/**
	 * Integer, the same type as the id in SysMenuEntity, so the two match through equals. Two
	 * equal menu ids may be different Integer objects.
	 */
	private Integer menuId;

	private Integer status;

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

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public Integer getMenuId() {
		return menuId;
	}

	public void setMenuId(Integer menuId) {
		this.menuId = menuId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}
