/*
 * Request bean for creating or editing one theme. It carries the theme's identity and client and
 * device types, its display settings and navigation colors, an optional lock with a start and end
 * time, language entries, its navigation items and four visibility id lists.
 * SettingClientThemeService.addTheme and update take it as their theme argument.
 */
package com.zalmevel.emobile.module.setting.vo;

import com.zalmevel.emobile.module.sys.vo.SysLangDataVo;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 主题参数：基本设置、导航、可见范围（人员、部门、部门含下级、标签）
 */
public class SettingClientThemeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Id of the theme being edited; addTheme takes the same bean, so this can be empty for a new
	 * theme.
	 */
	private String theme_id;

	private String theme_name;

	/**
	 * Same kind of value getMyThemeForClient and getDefault take as clientType.
	 */
	private Integer client_type;

	private Integer device_type;

	private Integer show_type;

	/**
	 * Double, unlike the Integer showorder of nav items and buttons.
	 */
	private Double showorder;

	private String other_tag;

	private String nav_bgcolor;

	/**
	 * Boxed Integer flag for showing nav text; null when not sent.
	 */
	private Integer nav_showtext;

	/**
	 * Two text colors for nav items, one default and one selected.
	 */
	private String nav_textcolor_default;

	private String nav_textcolor_selected;

	/**
	 * Lock flag with its own start and end times; the bean does not check that start precedes end.
	 */
	private Integer lock_theme;

	private Date lock_theme_start_time;

	private Date lock_theme_end_time;

	private List<SysLangDataVo> lang_data;

	/**
	 * Navigation items in order of the list as sent; each also has its own showorder.
	 */
	private List<SettingClientThemeNavVo> navlist;

	/**
	 * User ids as Strings; null when no users are chosen.
	 */
	private String[] userlist;

	/**
	 * The two department arrays are Long, tag ids Integer, while the stored
	 * SettingClientsetThemeViewEntity keeps every id as a String in hrmDataId.
	 */
	private Long[] deptlist;

	/**
	 * Second department id array, typed like deptlist.
	 */
	private Long[] partylist;

	/**
	 * Tag ids as Integer.
	 */
	private Integer[] taglist;

	public String getTheme_id() {
		return theme_id;
	}

	public void setTheme_id(String theme_id) {
		this.theme_id = theme_id;
	}

	public String getTheme_name() {
		return theme_name;
	}

	public void setTheme_name(String theme_name) {
		this.theme_name = theme_name;
	}

	public Integer getClient_type() {
		return client_type;
	}

	public void setClient_type(Integer client_type) {
		this.client_type = client_type;
	}

	public Integer getDevice_type() {
		return device_type;
	}

	public void setDevice_type(Integer device_type) {
		this.device_type = device_type;
	}

	public Integer getShow_type() {
		return show_type;
	}

	public void setShow_type(Integer show_type) {
		this.show_type = show_type;
	}

	public Double getShoworder() {
		return showorder;
	}

	public void setShoworder(Double showorder) {
		this.showorder = showorder;
	}

	public String getOther_tag() {
		return other_tag;
	}

	public void setOther_tag(String other_tag) {
		this.other_tag = other_tag;
	}

	public String getNav_bgcolor() {
		return nav_bgcolor;
	}

	public void setNav_bgcolor(String nav_bgcolor) {
		this.nav_bgcolor = nav_bgcolor;
	}

	public Integer getNav_showtext() {
		return nav_showtext;
	}

	public void setNav_showtext(Integer nav_showtext) {
		this.nav_showtext = nav_showtext;
	}

	public String getNav_textcolor_default() {
		return nav_textcolor_default;
	}

	public void setNav_textcolor_default(String nav_textcolor_default) {
		this.nav_textcolor_default = nav_textcolor_default;
	}

	public String getNav_textcolor_selected() {
		return nav_textcolor_selected;
	}

	public void setNav_textcolor_selected(String nav_textcolor_selected) {
		this.nav_textcolor_selected = nav_textcolor_selected;
	}

	public Integer getLock_theme() {
		return lock_theme;
	}

	public void setLock_theme(Integer lock_theme) {
		this.lock_theme = lock_theme;
	}

	public Date getLock_theme_start_time() {
		return lock_theme_start_time;
	}

	public void setLock_theme_start_time(Date lock_theme_start_time) {
		this.lock_theme_start_time = lock_theme_start_time;
	}

	public Date getLock_theme_end_time() {
		return lock_theme_end_time;
	}

	public void setLock_theme_end_time(Date lock_theme_end_time) {
		this.lock_theme_end_time = lock_theme_end_time;
	}

	public List<SysLangDataVo> getLang_data() {
		return lang_data;
	}

	public void setLang_data(List<SysLangDataVo> lang_data) {
		this.lang_data = lang_data;
	}

	public List<SettingClientThemeNavVo> getNavlist() {
		return navlist;
	}

	public void setNavlist(List<SettingClientThemeNavVo> navlist) {
		this.navlist = navlist;
	}

	public String[] getUserlist() {
		return userlist;
	}

	public void setUserlist(String[] userlist) {
		this.userlist = userlist;
	}

	public Long[] getDeptlist() {
		return deptlist;
	}

	public void setDeptlist(Long[] deptlist) {
		this.deptlist = deptlist;
	}

	public Long[] getPartylist() {
		return partylist;
	}

	public void setPartylist(Long[] partylist) {
		this.partylist = partylist;
	}

	public Integer[] getTaglist() {
		return taglist;
	}

	public void setTaglist(Integer[] taglist) {
		this.taglist = taglist;
	}

}
