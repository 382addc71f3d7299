/*
 * Declares what the client reads and writes about one app. That covers its fixed identifiers and
 * URL prefix, plus a cached access token and jsapi ticket. Each credential has an expiry check, a
 * forced-expire call, and an update call that sets the value and its lifetime together.
 */
package com.zalmevel.sdk.dingtalk.config;

import com.zalmevel.sdk.dingtalk.bean.DdAccessToken;

/**
 * 钉钉配置存储
 */
public interface DdConfigStorage {

    String getAccessToken();

    boolean isAccessTokenExpired();

    /**
     * 强制将access token过期掉
     */
    void expireAccessToken();

    void updateAccessToken(DdAccessToken accessToken);

    void updateAccessToken(String accessToken, int expiresIn);

    String getJsapiTicket();

    boolean isJsapiTicketExpired();

    /**
     * 强制将jsapi ticket过期掉
     */
    void expireJsapiTicket();

    /**
     * 应该是线程安全的
     *
     * @param jsapiTicket      新的jsapi ticket值
     * @param expiresInSeconds 过期时间，以秒为单位
     */
    void updateJsapiTicket(String jsapiTicket, int expiresInSeconds);

    String getCorpId();

    String getAgentId();

    String getAppKey();

    String getAppSecret();

    String getApiUrlPrefix();

    String getOauth2redirectUri();
}
