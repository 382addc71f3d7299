/*
 * Serializable login token record that ties a token string to a base user and tenant. It also
 * holds client, login and language types, a status, an expiry and free-form text fields. Every
 * member is a plain accessor except getExtraMap, which parses extra as a JSON object on each call
 * and falls back to an empty map.
 */
package com.zalmevel.emobile.module.sys.entity;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户登录token（表em_sys_base_user_token）
 */
public class SysBaseUserTokenEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String token;

	private String baseUserId;

	private String tenantId;

	private Integer clientType;

	private Integer loginType;

	private String langType;

	private Integer status;

	/**
	 * Not compared with the clock anywhere in this class; callers must enforce expiry.
	 */
	private Date expireTime;

	private String cdata;

	private String pdata;

	private String extra;

	private Date createTime;

	private Date updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Integer getClientType() {
		return clientType;
	}

	public void setClientType(Integer clientType) {
		this.clientType = clientType;
	}

	public Integer getLoginType() {
		return loginType;
	}

	public void setLoginType(Integer loginType) {
		this.loginType = loginType;
	}

	public String getLangType() {
		return langType;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}

	public String getCdata() {
		return cdata;
	}

	public void setCdata(String cdata) {
		this.cdata = cdata;
	}

	public String getPdata() {
		return pdata;
	}

	public void setPdata(String pdata) {
		this.pdata = pdata;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * extra（json）中的附加信息，无时为空map
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getExtraMap() {
		// Null, empty or whitespace-only extra returns a fresh empty HashMap, so a missing value
		// gives an empty map rather than null.
		if (extra == null || extra.trim().isEmpty()) {
			return new HashMap<String, Object>();
		}
		try {
			// A new ObjectMapper is built on every call and the map is not cached, so edits to the
			// returned map never reach extra. For example, an extra of {"a":1} gives a map with
			// key a and value 1.
			return new ObjectMapper().readValue(extra, Map.class);
		} catch (Exception e) {
			// Any parse error, such as a JSON array or malformed text in extra, is swallowed and
			// yields an empty map, so bad data looks the same as no data.
			return new HashMap<String, Object>();
		}
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
