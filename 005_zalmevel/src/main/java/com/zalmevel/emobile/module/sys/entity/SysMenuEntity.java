/*
 * Holds one node of an admin menu tree: an Integer id, an Integer parent id, display name, key,
 * identifier, description, status and sort position. Rows become a tree only when callers group
 * them by parentId; the class keeps no child list and checks no cycles.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * 管理后台菜单（表em_sys_menu），parentId 为 0 时为一级菜单
 */
public class SysMenuEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer, unlike the String ids used by most sibling beans. Comparing two ids with ==
	 * compares object identity and fails for values outside the small Integer cache, so use
	 * equals.
	 */
	private Integer id;

	/**
	 * Boxed, so a row loaded without a parent reads as null. Callers testing for the root value
	 * must handle null before unboxing.
	 */
	private Integer parentId;

	private String name;

	private String menuKey;

	private String identify;

	private String descript;

	private Integer status;

	/**
	 * Integer sort key; ties and nulls are left to whoever sorts the rows.
	 */
	private Integer showorder;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMenuKey() {
		return menuKey;
	}

	public void setMenuKey(String menuKey) {
		this.menuKey = menuKey;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getShoworder() {
		return showorder;
	}

	public void setShoworder(Integer showorder) {
		this.showorder = showorder;
	}

}
