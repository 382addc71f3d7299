/*
 * Holds an app token and its lifetime in seconds, filled by fromJson through the Gson from
 * LanxinGsonBuilder.create. LanxinInMemoryConfigStorage.updateAccessToken copies both into its
 * cache, and because expiresIn is an Integer, a null value throws there when unboxed to int.
 */
package com.zalmevel.sdk.lanxin.bean;

import com.zalmevel.sdk.lanxin.util.json.LanxinGsonBuilder;

import java.io.Serializable;

/**
 * 应用 token（响应 data 下的 appToken、expiresIn）
 */
public class LanxinAccessToken implements Serializable {
	private static final long serialVersionUID = -2431815574398591536L;

	private String appToken;
	/**
	 * 秒
	 */
	private Integer expiresIn;

	public String getAppToken() {
	    return appToken;
	}

	public void setAppToken(String appToken) {
	    this.appToken = appToken;
	}

	public Integer getExpiresIn() {
	    return expiresIn;
	}

	public void setExpiresIn(Integer expiresIn) {
	    this.expiresIn = expiresIn;
	}
	/**
	 * 响应中没有 data 时返回 null
	 */
	public static LanxinAccessToken fromJson(String json) {
		return LanxinGsonBuilder.create().fromJson(json, LanxinAccessToken.class);
	}
}
