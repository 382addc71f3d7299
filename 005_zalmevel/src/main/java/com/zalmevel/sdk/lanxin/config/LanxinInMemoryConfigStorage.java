/*
 * Caches an app id, secret and API base URL plus an access token and a jsapi ticket, each with an
 * absolute expiry in epoch milliseconds. It follows the same rules as FsInMemoryConfigStorage but
 * implements no interface. The update methods set a value and its expiry, isExpired compares that
 * expiry with now, and the expire methods reset it to 0, which is also its starting value.
 */
package com.zalmevel.sdk.lanxin.config;

import com.zalmevel.sdk.lanxin.bean.LanxinAccessToken;

import java.io.Serializable;

/**
 * 基于内存的蓝信配置存储
 */
public class LanxinInMemoryConfigStorage implements Serializable {
	private static final long serialVersionUID = 7574335567458911062L;

	protected volatile String appId;
	protected volatile String appSecret;
	protected volatile String apiUrlPrefix;

	protected volatile String accessToken;
	/**
	 * An absolute time in epoch milliseconds, not a duration, and 0 means expired.
	 */
	protected volatile long expiresTime;

	protected volatile String jsapiTicket;
	protected volatile long jsapiTicketExpiresTime;

	public String getAccessToken() {
		return this.accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpiresTime() {
		return this.expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public boolean isAccessTokenExpired() {
		return System.currentTimeMillis() > this.getExpiresTime();
	}

	public void expireAccessToken() {
		this.setExpiresTime(0);
	}

	public void updateAccessToken(LanxinAccessToken accessToken) {
		// Unboxes getExpiresIn for the int overload, so a token whose expiresIn is null throws
		// NullPointerException before anything is stored.
		updateAccessToken(accessToken.getAppToken(), accessToken.getExpiresIn());
	}

	/**
	 * For example, expiresInSeconds 3600 gives now plus 3400000 ms, while 200 or less makes the
	 * token read as expired at once.
	 */
	public synchronized void updateAccessToken(String accessToken, int expiresInSeconds) {
		this.setAccessToken(accessToken);
		// 预留200秒的时间
		this.setExpiresTime(System.currentTimeMillis() + (expiresInSeconds - 200) * 1000L);
	}

	public String getJsapiTicket() {
		return this.jsapiTicket;
	}

	public void setJsapiTicket(String jsapiTicket) {
		this.jsapiTicket = jsapiTicket;
	}

	public long getJsapiTicketExpiresTime() {
		return this.jsapiTicketExpiresTime;
	}

	public void setJsapiTicketExpiresTime(long jsapiTicketExpiresTime) {
		this.jsapiTicketExpiresTime = jsapiTicketExpiresTime;
	}

	public boolean isJsapiTicketExpired() {
		return System.currentTimeMillis() > this.getJsapiTicketExpiresTime();
	}

	public void expireJsapiTicket() {
		this.setJsapiTicketExpiresTime(0);
	}

	/**
	 * Applies the same 200-second margin as the access token, here to the jsapi ticket expiry.
	 */
	public synchronized void updateJsapiTicket(String jsapiTicket, int expiresInSeconds) {
		this.setJsapiTicket(jsapiTicket);
		// 预留200秒的时间
		this.setJsapiTicketExpiresTime(System.currentTimeMillis() + (expiresInSeconds - 200) * 1000L);
	}

	public String getAppId() {
		return this.appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return this.appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getApiUrlPrefix() {
		return this.apiUrlPrefix;
	}

	public void setApiUrlPrefix(String apiUrlPrefix) {
		this.apiUrlPrefix = apiUrlPrefix;
	}
}
