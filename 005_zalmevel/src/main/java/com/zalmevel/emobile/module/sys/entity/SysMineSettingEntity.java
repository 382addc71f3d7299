/*
 * Describes one entry on a tenant's personal page: a name, icon, link URL, sort position and
 * visibility value. It stores values only; nothing here sorts entries or filters hidden ones.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * 我的页面菜单（表em_sys_mine_setting）
 */
public class SysMineSettingEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private String name;

	private String icon;

	/**
	 * Kept as a raw String; it is neither parsed nor validated here.
	 */
	private String linkUrl;

	private Integer showorder;

	/**
	 * Integer rather than boolean, so null is possible and must be handled before unboxing.
	 */
	private Integer isshow;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public Integer getShoworder() {
		return showorder;
	}

	public void setShoworder(Integer showorder) {
		this.showorder = showorder;
	}

	public Integer getIsshow() {
		return isshow;
	}

	public void setIsshow(Integer isshow) {
		this.isshow = isshow;
	}

}
