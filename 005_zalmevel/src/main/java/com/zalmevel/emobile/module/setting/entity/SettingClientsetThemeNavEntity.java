/*
 * Holds one navigation item of a theme: a name, an action code navFunc with four settings, three
 * icons, default and visible flags, a display order, top-bar colours and title, a button colour
 * and a status. Buttons have their own batch save and query in SettingClientThemeDao. navBtnList
 * lets an item carry its buttons in memory, each linked back by its themeNavId. The class has only
 * fields and accessors and checks nothing.
 */
package com.zalmevel.emobile.module.setting.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 主题导航（底部/顶部导航项）
 */
public class SettingClientsetThemeNavEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is the value that each button points to through its themeNavId.
	 */
	private String id;

	private String tenantId;

	/**
	 * themeBaseId ties the item to its theme, and SettingClientThemeDao reads and deletes items by
	 * this key.
	 */
	private String themeBaseId;

	private String navName;

	/**
	 * navFunc is a boxed action code; navFuncSet1 to navFuncSet4 hold its settings as free text,
	 * and their meaning is not fixed in this class.
	 */
	private Integer navFunc;

	private String navFuncSet1;

	private String navFuncSet2;

	private String navFuncSet3;

	private String navFuncSet4;

	/**
	 * Three icons are kept as strings: default, selected and more; buttons carry only a default
	 * icon.
	 */
	private String iconDefault;

	private String iconSelected;

	private String iconMore;

	/**
	 * isdefault marks the default item, but nothing in this class stops several items from being
	 * marked at once.
	 */
	private Integer isdefault;

	/**
	 * isshow and status are boxed, so they may be null when not loaded.
	 */
	private Integer isshow;

	/**
	 * A Double, so fractional positions such as 2.5 are allowed.
	 */
	private Double showorder;

	/**
	 * The top-bar colours, the title and navBtnColor are plain strings, and no colour format is
	 * checked.
	 */
	private String topBgcolor;

	private String topTitle;

	private String topTxtcolor;

	private String navBtnColor;

	private Integer status;

	/**
	 * Holds the item's buttons; it is null until a caller sets it.
	 */
	private List<SettingClientsetThemeNavBtnEntity> navBtnList;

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

	public String getThemeBaseId() {
		return themeBaseId;
	}

	public void setThemeBaseId(String themeBaseId) {
		this.themeBaseId = themeBaseId;
	}

	public String getNavName() {
		return navName;
	}

	public void setNavName(String navName) {
		this.navName = navName;
	}

	public Integer getNavFunc() {
		return navFunc;
	}

	public void setNavFunc(Integer navFunc) {
		this.navFunc = navFunc;
	}

	public String getNavFuncSet1() {
		return navFuncSet1;
	}

	public void setNavFuncSet1(String navFuncSet1) {
		this.navFuncSet1 = navFuncSet1;
	}

	public String getNavFuncSet2() {
		return navFuncSet2;
	}

	public void setNavFuncSet2(String navFuncSet2) {
		this.navFuncSet2 = navFuncSet2;
	}

	public String getNavFuncSet3() {
		return navFuncSet3;
	}

	public void setNavFuncSet3(String navFuncSet3) {
		this.navFuncSet3 = navFuncSet3;
	}

	public String getNavFuncSet4() {
		return navFuncSet4;
	}

	public void setNavFuncSet4(String navFuncSet4) {
		this.navFuncSet4 = navFuncSet4;
	}

	public String getIconDefault() {
		return iconDefault;
	}

	public void setIconDefault(String iconDefault) {
		this.iconDefault = iconDefault;
	}

	public String getIconSelected() {
		return iconSelected;
	}

	public void setIconSelected(String iconSelected) {
		this.iconSelected = iconSelected;
	}

	public String getIconMore() {
		return iconMore;
	}

	public void setIconMore(String iconMore) {
		this.iconMore = iconMore;
	}

	public Integer getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(Integer isdefault) {
		this.isdefault = isdefault;
	}

	public Integer getIsshow() {
		return isshow;
	}

	public void setIsshow(Integer isshow) {
		this.isshow = isshow;
	}

	public Double getShoworder() {
		return showorder;
	}

	public void setShoworder(Double showorder) {
		this.showorder = showorder;
	}

	public String getTopBgcolor() {
		return topBgcolor;
	}

	public void setTopBgcolor(String topBgcolor) {
		this.topBgcolor = topBgcolor;
	}

	public String getTopTitle() {
		return topTitle;
	}

	public void setTopTitle(String topTitle) {
		this.topTitle = topTitle;
	}

	public String getTopTxtcolor() {
		return topTxtcolor;
	}

	public void setTopTxtcolor(String topTxtcolor) {
		this.topTxtcolor = topTxtcolor;
	}

	public String getNavBtnColor() {
		return navBtnColor;
	}

	public void setNavBtnColor(String navBtnColor) {
		this.navBtnColor = navBtnColor;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public List<SettingClientsetThemeNavBtnEntity> getNavBtnList() {
		return navBtnList;
	}

	/**
	 * The setter keeps the caller's list rather than a copy, so later changes to that list show
	 * through getNavBtnList.
	 */
	public void setNavBtnList(List<SettingClientsetThemeNavBtnEntity> navBtnList) {
		this.navBtnList = navBtnList;
	}

}
