/*
 * Holds a user token and a refresh token with separate lifetimes in seconds, plus the scope, state
 * and staff id returned alongside them, filled by fromJson through LanxinGsonBuilder's Gson. The
 * lifetimes are Integer wrappers, so an unset one is null rather than 0 and must be checked before
 * unboxing.
 */
package com.zalmevel.sdk.lanxin.bean;

import com.zalmevel.sdk.lanxin.util.json.LanxinGsonBuilder;

import java.io.Serializable;

/**
 * 用户 token（响应 data 下的字段）
 */
public class LanxinUserToken implements Serializable {
	private static final long serialVersionUID = 5183616347462432011L;

	private String userToken;
	/**
	 * 秒
	 */
	private Integer expiresIn;
	/**
	 * Paired with refreshExpiresIn rather than expiresIn, and the two lifetimes are set
	 * separately, so they may differ.
	 */
	private String refreshToken;
	/**
	 * 秒
	 */
	private Integer refreshExpiresIn;
	private String scope;
	private String state;
	private String staffId;

	public String getUserToken() {
	    return userToken;
	}

	public void setUserToken(String userToken) {
	    this.userToken = userToken;
	}

	public Integer getExpiresIn() {
	    return expiresIn;
	}

	public void setExpiresIn(Integer expiresIn) {
	    this.expiresIn = expiresIn;
	}

	public String getRefreshToken() {
	    return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
	    this.refreshToken = refreshToken;
	}

	public Integer getRefreshExpiresIn() {
	    return refreshExpiresIn;
	}

	public void setRefreshExpiresIn(Integer refreshExpiresIn) {
	    this.refreshExpiresIn = refreshExpiresIn;
	}

	public String getScope() {
	    return scope;
	}

	public void setScope(String scope) {
	    this.scope = scope;
	}

	public String getState() {
	    return state;
	}

	public void setState(String state) {
	    this.state = state;
	}

	public String getStaffId() {
	    return staffId;
	}

	public void setStaffId(String staffId) {
	    this.staffId = staffId;
	}
	/**
	 * 响应中没有 data 时返回 null
	 */
	public static LanxinUserToken fromJson(String json) {
		return LanxinGsonBuilder.create().fromJson(json, LanxinUserToken.class);
	}
}
