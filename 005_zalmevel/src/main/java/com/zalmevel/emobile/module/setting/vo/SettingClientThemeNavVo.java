/*
 * Request bean for one navigation item of a theme, held in SettingClientThemeVo.navlist. It groups
 * a name with its language entries, a function code with four setting slots, icons, display flags
 * and order, top-bar styling and title, and the item's own buttons in btnlist. All fields are
 * boxed or references, so anything not sent stays null.
 */
package com.zalmevel.emobile.module.setting.vo;

import com.zalmevel.emobile.module.sys.vo.SysLangDataVo;
import java.io.Serializable;
import java.util.List;

/**
 * 主题导航参数
 */
public class SettingClientThemeNavVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nav_name;

	/**
	 * Numeric function code paired with the four string slots nav_func_set1 to nav_func_set4;
	 * nothing in this class ties a slot to a code.
	 */
	private Integer nav_func;

	private String nav_func_set1;

	private String nav_func_set2;

	private String nav_func_set3;

	private String nav_func_set4;

	/**
	 * Three icon references, default, selected and more, against a single default icon on a
	 * button.
	 */
	private String icon_default;

	private String icon_selected;

	private String icon_more;

	/**
	 * Boxed Integer flag, null when not sent.
	 */
	private Integer isdefault;

	/**
	 * Show flag, typed like the button's isshow.
	 */
	private Integer isshow;

	/**
	 * Integer order, while the theme's showorder is a Double.
	 */
	private Integer showorder;

	/**
	 * Top-bar colors and title are kept as plain strings; no format is checked here.
	 */
	private String top_bgcolor;

	private String top_title;

	private String top_txtcolor;

	/**
	 * One color string for the item's buttons.
	 */
	private String nav_btn_color;

	/**
	 * Language entries for the item name.
	 */
	private List<SysLangDataVo> lang_data;

	/**
	 * A separate language list for top_title, so name and title translate independently.
	 */
	private List<SysLangDataVo> lang_data_title;

	/**
	 * Buttons of this item; each SettingClientThemeNavBtnVo carries its own order and language
	 * entries.
	 */
	private List<SettingClientThemeNavBtnVo> btnlist;

	public String getNav_name() {
		return nav_name;
	}

	public void setNav_name(String nav_name) {
		this.nav_name = nav_name;
	}

	public Integer getNav_func() {
		return nav_func;
	}

	public void setNav_func(Integer nav_func) {
		this.nav_func = nav_func;
	}

	public String getNav_func_set1() {
		return nav_func_set1;
	}

	public void setNav_func_set1(String nav_func_set1) {
		this.nav_func_set1 = nav_func_set1;
	}

	public String getNav_func_set2() {
		return nav_func_set2;
	}

	public void setNav_func_set2(String nav_func_set2) {
		this.nav_func_set2 = nav_func_set2;
	}

	public String getNav_func_set3() {
		return nav_func_set3;
	}

	public void setNav_func_set3(String nav_func_set3) {
		this.nav_func_set3 = nav_func_set3;
	}

	public String getNav_func_set4() {
		return nav_func_set4;
	}

	public void setNav_func_set4(String nav_func_set4) {
		this.nav_func_set4 = nav_func_set4;
	}

	public String getIcon_default() {
		return icon_default;
	}

	public void setIcon_default(String icon_default) {
		this.icon_default = icon_default;
	}

	public String getIcon_selected() {
		return icon_selected;
	}

	public void setIcon_selected(String icon_selected) {
		this.icon_selected = icon_selected;
	}

	public String getIcon_more() {
		return icon_more;
	}

	public void setIcon_more(String icon_more) {
		this.icon_more = icon_more;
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

	public Integer getShoworder() {
		return showorder;
	}

	public void setShoworder(Integer showorder) {
		this.showorder = showorder;
	}

	public String getTop_bgcolor() {
		return top_bgcolor;
	}

	public void setTop_bgcolor(String top_bgcolor) {
		this.top_bgcolor = top_bgcolor;
	}

	public String getTop_title() {
		return top_title;
	}

	public void setTop_title(String top_title) {
		this.top_title = top_title;
	}

	public String getTop_txtcolor() {
		return top_txtcolor;
	}

	public void setTop_txtcolor(String top_txtcolor) {
		this.top_txtcolor = top_txtcolor;
	}

	public String getNav_btn_color() {
		return nav_btn_color;
	}

	public void setNav_btn_color(String nav_btn_color) {
		this.nav_btn_color = nav_btn_color;
	}

	public List<SysLangDataVo> getLang_data() {
		return lang_data;
	}

	public void setLang_data(List<SysLangDataVo> lang_data) {
		this.lang_data = lang_data;
	}

	public List<SysLangDataVo> getLang_data_title() {
		return lang_data_title;
	}

	public void setLang_data_title(List<SysLangDataVo> lang_data_title) {
		this.lang_data_title = lang_data_title;
	}

	public List<SettingClientThemeNavBtnVo> getBtnlist() {
		return btnlist;
	}

	public void setBtnlist(List<SettingClientThemeNavBtnVo> btnlist) {
		this.btnlist = btnlist;
	}

}
