/*
 * Request bean for one button of a theme navigation item; SettingClientThemeNavVo holds a list of
 * these in btnlist. Fields are snake_case and boxed, so any value not supplied stays null.
 */
package com.zalmevel.emobile.module.setting.vo;

import com.zalmevel.emobile.module.sys.vo.SysLangDataVo;
import java.io.Serializable;
import java.util.List;

/**
 * 主题导航按钮参数
 */
public class SettingClientThemeNavBtnVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String btn_name;

	private Integer btn_type;

	/**
	 * A numeric code paired with four free string slots, btn_func_set1 to btn_func_set4; nothing
	 * in this class ties a slot to a code.
	 */
	private Integer btn_func;

	private String btn_func_set1;

	private String btn_func_set2;

	private String btn_func_set3;

	private String btn_func_set4;

	/**
	 * Only a default icon, whereas nav items also carry selected and more icons.
	 */
	private String icon_default;

	/**
	 * Boxed Integer flag; null when not sent.
	 */
	private Integer isshow;

	/**
	 * Integer here and on nav items, while the theme's own showorder is a Double.
	 */
	private Integer showorder;

	/**
	 * Per-language entries as SysLangDataVo; nav items carry a second such list for their top
	 * title.
	 */
	private List<SysLangDataVo> lang_data;

	public String getBtn_name() {
		return btn_name;
	}

	public void setBtn_name(String btn_name) {
		this.btn_name = btn_name;
	}

	public Integer getBtn_type() {
		return btn_type;
	}

	public void setBtn_type(Integer btn_type) {
		this.btn_type = btn_type;
	}

	public Integer getBtn_func() {
		return btn_func;
	}

	public void setBtn_func(Integer btn_func) {
		this.btn_func = btn_func;
	}

	public String getBtn_func_set1() {
		return btn_func_set1;
	}

	public void setBtn_func_set1(String btn_func_set1) {
		this.btn_func_set1 = btn_func_set1;
	}

	public String getBtn_func_set2() {
		return btn_func_set2;
	}

	public void setBtn_func_set2(String btn_func_set2) {
		this.btn_func_set2 = btn_func_set2;
	}

	public String getBtn_func_set3() {
		return btn_func_set3;
	}

	public void setBtn_func_set3(String btn_func_set3) {
		this.btn_func_set3 = btn_func_set3;
	}

	public String getBtn_func_set4() {
		return btn_func_set4;
	}

	public void setBtn_func_set4(String btn_func_set4) {
		this.btn_func_set4 = btn_func_set4;
	}

	public String getIcon_default() {
		return icon_default;
	}

	public void setIcon_default(String icon_default) {
		this.icon_default = icon_default;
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

	public List<SysLangDataVo> getLang_data() {
		return lang_data;
	}

	public void setLang_data(List<SysLangDataVo> lang_data) {
		this.lang_data = lang_data;
	}

}
