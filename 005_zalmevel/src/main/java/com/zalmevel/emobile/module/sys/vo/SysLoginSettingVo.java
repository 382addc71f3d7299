/*
 * Gathers the fields of a login-settings save request into one flat object. It covers page choice,
 * colours and images, welcome screen timing, device-binding options, and a scope of users,
 * departments, parties and tags. It also holds privacy prompts and per-platform app fields. The
 * class has only getters and setters, with no validation annotations and no defaults, so every
 * property stays null until a caller or deserializer sets it. Integer switches are boxed, so null
 * means "not supplied" rather than zero. Array properties store and return the caller's own array.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 登录设置保存参数
 */
public class SysLoginSettingVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed. No allowed set of values is checked here, so any Integer or null is kept.
	 */
	private Integer login_type;

	private String custom_login_page;

	/**
	 * Independent of custom_login_page; setting one never changes the other.
	 */
	private String custom_login_page_2;

	/**
	 * Held as a single string. This class does not parse any structure inside it.
	 */
	private String custom_login_setting;

	/**
	 * Colour values are plain strings with no format check, so any text is accepted.
	 */
	private String login_bg_color;

	/**
	 * Image fields hold a string exactly as given; this class neither loads nor checks it.
	 */
	private String login_bg_img;

	private String login_btn_bg_color;

	private String login_btn_txt_color;

	private String login_func_txt_color;

	private String login_foot_color;

	private String login_foot_txt;

	private String login_logo;

	private String login_input_color;

	private String welcome_bg_img;

	/**
	 * Timing fields are boxed Integers with no unit or range fixed here; null means not supplied.
	 */
	private Integer welcome_time;

	private String welcome_speech_color;

	/**
	 * The speech text and its colour are separate strings. An empty string and null are both kept
	 * as given.
	 */
	private String welcome_speech_txt;

	/**
	 * Separate from welcome_time; this class never compares or links the two.
	 */
	private Integer welcome_cycle_time;

	/**
	 * Boxed Integer. This class defines no mapping from its values to rights.
	 */
	private Integer login_default_right;

	/**
	 * The enable_* switches and is_device_bind are independent Integers, and setting one does not
	 * set or clear any other. Consistency between them is not enforced here.
	 */
	private Integer enable_auto_bind;

	private Integer enable_device_bind;

	private Integer enable_bind_verify;

	private Integer enable_bind_cover;

	/**
	 * Id strings such as this one and device_bind_email_sys_id are stored as given, with no lookup
	 * or existence check.
	 */
	private String device_bind_sms_id;

	/**
	 * No lower bound is set, so zero, negative and null values all pass through unchanged.
	 */
	private Integer device_bind_limit;

	/**
	 * Boxed Integer. Which verification a value selects is not decided in this class.
	 */
	private Integer bind_verify_type;

	private String device_bind_email_sys_id;

	private Integer send_email_type;

	private Integer is_device_bind;

	/**
	 * Kept under the name right_ype. The accessors share that spelling, so bean-style mapping by
	 * property name uses right_ype as the key.
	 */
	private Integer right_ype;

	/**
	 * The four list arrays are stored by reference. The setter keeps the caller's array and the
	 * getter hands back that same array, so changing its elements afterwards changes this object.
	 * An empty array and null are kept distinct.
	 */
	private String[] userlist;

	private String[] deptlist;

	private String[] partylist;

	private String[] taglist;

	/**
	 * Privacy link and text fields are free strings with no length or format limit here.
	 */
	private String privacy_about_link;

	private String privacy_about_txt;

	/**
	 * The privacy_* Integers are separate switches, and none is derived from another.
	 */
	private Integer privacy_enable_about;

	private Integer privacy_enable_login;

	/**
	 * Boxed. A null here is not replaced by privacy_login_default or any other value.
	 */
	private Integer privacy_login_check;

	private String privacy_login_color;

	private Integer privacy_login_default;

	/**
	 * Each privacy link is stored without any URL parsing or check.
	 */
	private String privacy_login_link;

	private String privacy_login_tips;

	private String privacy_login_txt;

	/**
	 * Boxed switch, left null when the request omits it.
	 */
	private Integer click_login_enable;

	/**
	 * android_appid/android_secert and ios_appid/ios_secert are independent pairs, so one platform
	 * can be filled while the other stays null.
	 */
	private String android_appid;

	private String android_secert;

	private String ios_appid;

	private String ios_secert;

	public Integer getLogin_type() {
		return login_type;
	}

	public void setLogin_type(Integer login_type) {
		this.login_type = login_type;
	}

	public String getCustom_login_page() {
		return custom_login_page;
	}

	public void setCustom_login_page(String custom_login_page) {
		this.custom_login_page = custom_login_page;
	}

	public String getCustom_login_page_2() {
		return custom_login_page_2;
	}

	public void setCustom_login_page_2(String custom_login_page_2) {
		this.custom_login_page_2 = custom_login_page_2;
	}

	public String getCustom_login_setting() {
		return custom_login_setting;
	}

	public void setCustom_login_setting(String custom_login_setting) {
		this.custom_login_setting = custom_login_setting;
	}

	public String getLogin_bg_color() {
		return login_bg_color;
	}

	public void setLogin_bg_color(String login_bg_color) {
		this.login_bg_color = login_bg_color;
	}

	public String getLogin_bg_img() {
		return login_bg_img;
	}

	public void setLogin_bg_img(String login_bg_img) {
		this.login_bg_img = login_bg_img;
	}

	public String getLogin_btn_bg_color() {
		return login_btn_bg_color;
	}

	public void setLogin_btn_bg_color(String login_btn_bg_color) {
		this.login_btn_bg_color = login_btn_bg_color;
	}

	public String getLogin_btn_txt_color() {
		return login_btn_txt_color;
	}

	public void setLogin_btn_txt_color(String login_btn_txt_color) {
		this.login_btn_txt_color = login_btn_txt_color;
	}

	public String getLogin_func_txt_color() {
		return login_func_txt_color;
	}

	public void setLogin_func_txt_color(String login_func_txt_color) {
		this.login_func_txt_color = login_func_txt_color;
	}

	public String getLogin_foot_color() {
		return login_foot_color;
	}

	public void setLogin_foot_color(String login_foot_color) {
		this.login_foot_color = login_foot_color;
	}

	public String getLogin_foot_txt() {
		return login_foot_txt;
	}

	public void setLogin_foot_txt(String login_foot_txt) {
		this.login_foot_txt = login_foot_txt;
	}

	public String getLogin_logo() {
		return login_logo;
	}

	public void setLogin_logo(String login_logo) {
		this.login_logo = login_logo;
	}

	public String getLogin_input_color() {
		return login_input_color;
	}

	public void setLogin_input_color(String login_input_color) {
		this.login_input_color = login_input_color;
	}

	public String getWelcome_bg_img() {
		return welcome_bg_img;
	}

	public void setWelcome_bg_img(String welcome_bg_img) {
		this.welcome_bg_img = welcome_bg_img;
	}

	public Integer getWelcome_time() {
		return welcome_time;
	}

	public void setWelcome_time(Integer welcome_time) {
		this.welcome_time = welcome_time;
	}

	public String getWelcome_speech_color() {
		return welcome_speech_color;
	}

	public void setWelcome_speech_color(String welcome_speech_color) {
		this.welcome_speech_color = welcome_speech_color;
	}

	public String getWelcome_speech_txt() {
		return welcome_speech_txt;
	}

	public void setWelcome_speech_txt(String welcome_speech_txt) {
		this.welcome_speech_txt = welcome_speech_txt;
	}

	public Integer getWelcome_cycle_time() {
		return welcome_cycle_time;
	}

	public void setWelcome_cycle_time(Integer welcome_cycle_time) {
		this.welcome_cycle_time = welcome_cycle_time;
	}

	public Integer getLogin_default_right() {
		return login_default_right;
	}

	public void setLogin_default_right(Integer login_default_right) {
		this.login_default_right = login_default_right;
	}

	public Integer getEnable_auto_bind() {
		return enable_auto_bind;
	}

	public void setEnable_auto_bind(Integer enable_auto_bind) {
		this.enable_auto_bind = enable_auto_bind;
	}

	public Integer getEnable_device_bind() {
		return enable_device_bind;
	}

	public void setEnable_device_bind(Integer enable_device_bind) {
		this.enable_device_bind = enable_device_bind;
	}

	public Integer getEnable_bind_verify() {
		return enable_bind_verify;
	}

	public void setEnable_bind_verify(Integer enable_bind_verify) {
		this.enable_bind_verify = enable_bind_verify;
	}

	public Integer getEnable_bind_cover() {
		return enable_bind_cover;
	}

	public void setEnable_bind_cover(Integer enable_bind_cover) {
		this.enable_bind_cover = enable_bind_cover;
	}

	public String getDevice_bind_sms_id() {
		return device_bind_sms_id;
	}

	public void setDevice_bind_sms_id(String device_bind_sms_id) {
		this.device_bind_sms_id = device_bind_sms_id;
	}

	public Integer getDevice_bind_limit() {
		return device_bind_limit;
	}

	public void setDevice_bind_limit(Integer device_bind_limit) {
		this.device_bind_limit = device_bind_limit;
	}

	public Integer getBind_verify_type() {
		return bind_verify_type;
	}

	public void setBind_verify_type(Integer bind_verify_type) {
		this.bind_verify_type = bind_verify_type;
	}

	public String getDevice_bind_email_sys_id() {
		return device_bind_email_sys_id;
	}

	public void setDevice_bind_email_sys_id(String device_bind_email_sys_id) {
		this.device_bind_email_sys_id = device_bind_email_sys_id;
	}

	public Integer getSend_email_type() {
		return send_email_type;
	}

	public void setSend_email_type(Integer send_email_type) {
		this.send_email_type = send_email_type;
	}

	public Integer getIs_device_bind() {
		return is_device_bind;
	}

	public void setIs_device_bind(Integer is_device_bind) {
		this.is_device_bind = is_device_bind;
	}

	public Integer getRight_ype() {
		return right_ype;
	}

	public void setRight_ype(Integer right_ype) {
		this.right_ype = right_ype;
	}

	public String[] getUserlist() {
		return userlist;
	}

	public void setUserlist(String[] userlist) {
		this.userlist = userlist;
	}

	public String[] getDeptlist() {
		return deptlist;
	}

	public void setDeptlist(String[] deptlist) {
		this.deptlist = deptlist;
	}

	public String[] getPartylist() {
		return partylist;
	}

	public void setPartylist(String[] partylist) {
		this.partylist = partylist;
	}

	public String[] getTaglist() {
		return taglist;
	}

	public void setTaglist(String[] taglist) {
		this.taglist = taglist;
	}

	public String getPrivacy_about_link() {
		return privacy_about_link;
	}

	public void setPrivacy_about_link(String privacy_about_link) {
		this.privacy_about_link = privacy_about_link;
	}

	public String getPrivacy_about_txt() {
		return privacy_about_txt;
	}

	public void setPrivacy_about_txt(String privacy_about_txt) {
		this.privacy_about_txt = privacy_about_txt;
	}

	public Integer getPrivacy_enable_about() {
		return privacy_enable_about;
	}

	public void setPrivacy_enable_about(Integer privacy_enable_about) {
		this.privacy_enable_about = privacy_enable_about;
	}

	public Integer getPrivacy_enable_login() {
		return privacy_enable_login;
	}

	public void setPrivacy_enable_login(Integer privacy_enable_login) {
		this.privacy_enable_login = privacy_enable_login;
	}

	public Integer getPrivacy_login_check() {
		return privacy_login_check;
	}

	public void setPrivacy_login_check(Integer privacy_login_check) {
		this.privacy_login_check = privacy_login_check;
	}

	public String getPrivacy_login_color() {
		return privacy_login_color;
	}

	public void setPrivacy_login_color(String privacy_login_color) {
		this.privacy_login_color = privacy_login_color;
	}

	public Integer getPrivacy_login_default() {
		return privacy_login_default;
	}

	public void setPrivacy_login_default(Integer privacy_login_default) {
		this.privacy_login_default = privacy_login_default;
	}

	public String getPrivacy_login_link() {
		return privacy_login_link;
	}

	public void setPrivacy_login_link(String privacy_login_link) {
		this.privacy_login_link = privacy_login_link;
	}

	public String getPrivacy_login_tips() {
		return privacy_login_tips;
	}

	public void setPrivacy_login_tips(String privacy_login_tips) {
		this.privacy_login_tips = privacy_login_tips;
	}

	public String getPrivacy_login_txt() {
		return privacy_login_txt;
	}

	public void setPrivacy_login_txt(String privacy_login_txt) {
		this.privacy_login_txt = privacy_login_txt;
	}

	public Integer getClick_login_enable() {
		return click_login_enable;
	}

	public void setClick_login_enable(Integer click_login_enable) {
		this.click_login_enable = click_login_enable;
	}

	public String getAndroid_appid() {
		return android_appid;
	}

	public void setAndroid_appid(String android_appid) {
		this.android_appid = android_appid;
	}

	public String getAndroid_secert() {
		return android_secert;
	}

	public void setAndroid_secert(String android_secert) {
		this.android_secert = android_secert;
	}

	public String getIos_appid() {
		return ios_appid;
	}

	public void setIos_appid(String ios_appid) {
		this.ios_appid = ios_appid;
	}

	public String getIos_secert() {
		return ios_secert;
	}

	public void setIos_secert(String ios_secert) {
		this.ios_secert = ios_secert;
	}

}
