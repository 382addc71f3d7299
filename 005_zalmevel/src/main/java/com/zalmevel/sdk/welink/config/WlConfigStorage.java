/*
 * Defines what a WeLink client needs to know about one app: corp id, app key and secret, API
 * prefix, proxy settings, a temp directory and the HTTP client builder. It also holds two cached
 * credentials, the access token and the jsapi ticket. Each credential has a getter, an expiry
 * check, a forced-expiry method and update methods that take a lifetime in seconds. The interface
 * extends Serializable, so any implementation that is serialized must keep all of its fields
 * serializable.
 */
package com.zalmevel.sdk.welink.config;

import com.zalmevel.sdk.welink.bean.WlAccessToken;
import com.zalmevel.sdk.welink.common.http.apache.ApacheHttpClientBuilder;

import java.io.File;
import java.io.Serializable;

/**
 * 保存即时通实例的配置信息，具体包括corpId,appKey,访问accessToken和jsapi_ticket
 * 
 *
 */
public interface WlConfigStorage extends Serializable {
	/**
	 * Base address of the WeLink open API, for use as the value of getApiUrlPrefix. Interface
	 * fields are implicitly public, static and final, so implementations and callers can use it
	 * without an instance.
	 */
	static final String DEFAULT_CP_API_URL_PREFIX = "https://open.welink.huaweicloud.com";

	/**
	 * 获取accessToken
	 */
	String getAccessToken();

	/**
	 * 判断当前access token是否已经过期
	 */
	boolean isAccessTokenExpired();

	/**
	 * 强制将access token过期掉
	 */
	void expireAccessToken();

	/**
	 * 缓存accessToken到内存（或第三方数据库）
	 *
	 * @param accessToken
	 *            调用接口获取到的新的access token
	 */
	void updateAccessToken(WlAccessToken accessToken);

	/**
	 * 缓存accessToken到内存（或第三方数据库）
	 *
	 * @param accessToken
	 *            调用接口获取到的新的access token
	 * @param expiresInSeconds
	 *            过期时间, 以秒为单位
	 */
	void updateAccessToken(String accessToken, int expiresInSeconds);

	/**
	 * jsapi临时票据
	 */
	String getJsapiTicket();

	/**
	 * jsapi临时票据是否过期
	 */
	boolean isJsapiTicketExpired();

	/**
	 * 强制将jsapi票据设置为过期
	 */
	void expireJsapiTicket();

	/**
	 * 缓存jsapi票据
	 * 
	 * @param jsapiTicket
	 *            jsapiTicket
	 * @param expiresInSeconds
	 *            过期时间, 以秒为单位
	 */
	void updateJsapiTicket(String jsapiTicket, int expiresInSeconds);

	/**
	 * 企业ID
	 */
	String getCorpId();

	/**
	 * 应用AppKey
	 */
	String getAppKey();

	/**
	 * 应用App Secret
	 */
	String getAppSecret();

	/**
	 * API接口的公共前缀
	 */
	String getApiUrlPrefix();

	/**
	 * http代理地址，如果不需要代理，直接返回null
	 */
	String getHttpProxyHost();

	/**
	 * http代理端口，如果不需要代理，直接返回-1
	 */
	int getHttpProxyPort();

	/**
	 * 访问http代理的用户名，如果不需要则直接返回null
	 */
	String getHttpProxyUsername();

	/**
	 * 访问http代理的密码，如果不需要则直接返回null
	 */
	String getHttpProxyPassword();

	/**
	 * 临时文件目录
	 */
	File getTmpDirFile();

	/**
	 * http请求对象
	 */
	ApacheHttpClientBuilder getApacheHttpClientBuilder();
}
