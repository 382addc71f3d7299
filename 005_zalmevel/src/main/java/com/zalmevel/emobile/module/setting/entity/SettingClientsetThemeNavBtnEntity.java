/*
 * Holds one button under a theme navigation item. It is linked both to its theme base, through
 * themeBaseId, and to its item, through themeNavId. SettingClientThemeDao saves buttons in batches
 * and reads them by theme base id. What the button does is given by btnFunc, with four free-text
 * settings whose meaning this class does not fix.
 */
package com.zalmevel.emobile.module.setting.entity;

import java.io.Serializable;

/**
 * 主题导航下的按钮
 */
public class SettingClientsetThemeNavBtnEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	/**
	 * Buttons are read by themeBaseId, so themeNavId is what lets a caller put each one into the
	 * navBtnList of the right navigation item.
	 */
	private String themeBaseId;

	private String themeNavId;

	private String btnName;

	/**
	 * btnType and btnFunc are boxed codes whose values are not defined in this class; null means
	 * unset.
	 */
	private Integer btnType;

	private Integer btnFunc;

	/**
	 * btnFuncSet1 to btnFuncSet4 are plain strings with no format checked here.
	 */
	private String btnFuncSet1;

	private String btnFuncSet2;

	private String btnFuncSet3;

	private String btnFuncSet4;

	/**
	 * Buttons have only a default icon, whereas navigation items also have selected and more
	 * icons.
	 */
	private String iconDefault;

	/**
	 * isshow and status are boxed flags, so they may be null when not loaded.
	 */
	private Integer isshow;

	/**
	 * A Double, so a button can take a fractional position such as 2.5.
	 */
	private Double showorder;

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

	public String getThemeBaseId() {
		return themeBaseId;
	}

	public void setThemeBaseId(String themeBaseId) {
		this.themeBaseId = themeBaseId;
	}

	public String getThemeNavId() {
		return themeNavId;
	}

	public void setThemeNavId(String themeNavId) {
		this.themeNavId = themeNavId;
	}

	public String getBtnName() {
		return btnName;
	}

	public void setBtnName(String btnName) {
		this.btnName = btnName;
	}

	public Integer getBtnType() {
		return btnType;
	}

	public void setBtnType(Integer btnType) {
		this.btnType = btnType;
	}

	public Integer getBtnFunc() {
		return btnFunc;
	}

	public void setBtnFunc(Integer btnFunc) {
		this.btnFunc = btnFunc;
	}

	public String getBtnFuncSet1() {
		return btnFuncSet1;
	}

	public void setBtnFuncSet1(String btnFuncSet1) {
		this.btnFuncSet1 = btnFuncSet1;
	}

	public String getBtnFuncSet2() {
		return btnFuncSet2;
	}

	public void setBtnFuncSet2(String btnFuncSet2) {
		this.btnFuncSet2 = btnFuncSet2;
	}

	public String getBtnFuncSet3() {
		return btnFuncSet3;
	}

	public void setBtnFuncSet3(String btnFuncSet3) {
		this.btnFuncSet3 = btnFuncSet3;
	}

	public String getBtnFuncSet4() {
		return btnFuncSet4;
	}

	public void setBtnFuncSet4(String btnFuncSet4) {
		this.btnFuncSet4 = btnFuncSet4;
	}

	public String getIconDefault() {
		return iconDefault;
	}

	public void setIconDefault(String iconDefault) {
		this.iconDefault = iconDefault;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}
