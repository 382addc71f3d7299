/*
 * Base request object for the login and password-reset requests. It holds what the client reports
 * about itself and its device, its language, its push channel and the server it talks to. It has
 * no validation rules of its own; subclasses add their required fields under AddGroup. Every field
 * here stays null when the client omits it.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 客户端登录时的设备与客户端信息
 */
public class SafeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer account_type;

	/**
	 * Carried as a plain string; this class does not parse it.
	 */
	private String cdata;

	private String client_model;

	/**
	 * The two client type fields are kept side by side; this class neither relates them nor picks
	 * one.
	 */
	private Integer client_type;

	private Integer client_type_new;

	private String client_version;

	private String device_id;

	private String lang_type;

	private Integer login_type;

	private String os_version;

	/**
	 * Push device type and push token are independent strings; nothing here checks that both are
	 * set together.
	 */
	private String push_device_type;

	private String push_token;

	private String server_url;

	private String user_agent;

	private String userid;

	public Integer getAccount_type() {
		return account_type;
	}

	public void setAccount_type(Integer account_type) {
		this.account_type = account_type;
	}

	public String getCdata() {
		return cdata;
	}

	public void setCdata(String cdata) {
		this.cdata = cdata;
	}

	public String getClient_model() {
		return client_model;
	}

	public void setClient_model(String client_model) {
		this.client_model = client_model;
	}

	public Integer getClient_type() {
		return client_type;
	}

	public void setClient_type(Integer client_type) {
		this.client_type = client_type;
	}

	public Integer getClient_type_new() {
		return client_type_new;
	}

	public void setClient_type_new(Integer client_type_new) {
		this.client_type_new = client_type_new;
	}

	public String getClient_version() {
		return client_version;
	}

	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getLang_type() {
		return lang_type;
	}

	public void setLang_type(String lang_type) {
		this.lang_type = lang_type;
	}

	public Integer getLogin_type() {
		return login_type;
	}

	public void setLogin_type(Integer login_type) {
		this.login_type = login_type;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getPush_device_type() {
		return push_device_type;
	}

	public void setPush_device_type(String push_device_type) {
		this.push_device_type = push_device_type;
	}

	public String getPush_token() {
		return push_token;
	}

	public void setPush_token(String push_token) {
		this.push_token = push_token;
	}

	public String getServer_url() {
		return server_url;
	}

	public void setServer_url(String server_url) {
		this.server_url = server_url;
	}

	public String getUser_agent() {
		return user_agent;
	}

	public void setUser_agent(String user_agent) {
		this.user_agent = user_agent;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
