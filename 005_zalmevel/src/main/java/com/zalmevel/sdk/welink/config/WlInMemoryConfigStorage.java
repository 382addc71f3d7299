/*
 * Keeps WeLink settings, the access token and the JSAPI ticket in the fields of one object, for a
 * single process. Each token follows a cycle: update stores a value with an expiry 200 seconds
 * earlier than the server's lifetime, the expired check compares the clock against it, and expire
 * zeroes the expiry so the next check reports it expired. Fields are volatile, so other threads
 * see new values without locking. Only the two update methods synchronize, so two concurrent
 * updates can't interleave their pair of writes.
 */
package com.zalmevel.sdk.welink.config;

import com.zalmevel.sdk.welink.bean.WlAccessToken;
import com.zalmevel.sdk.welink.common.http.apache.ApacheHttpClientBuilder;

import java.io.File;

/**
 * 基于内存的微链配置存储
 */
public class WlInMemoryConfigStorage implements WlConfigStorage {
    private static final long serialVersionUID = 4236018765341297836L;

    protected volatile String corpId;
    protected volatile String appKey;
    protected volatile String appSecret;
    /**
     * Starts at the interface's default prefix until setApiUrlPrefix replaces it.
     */
    protected volatile String apiUrlPrefix = DEFAULT_CP_API_URL_PREFIX;

    protected volatile String accessToken;
    /**
     * Epoch milliseconds. A value of 0 means expired, because the clock is already past it.
     */
    protected volatile long expiresTime;

    protected volatile String jsapiTicket;
    protected volatile long jsapiTicketExpiresTime;

    protected volatile String httpProxyHost;
    protected volatile int httpProxyPort;
    protected volatile String httpProxyUsername;
    protected volatile String httpProxyPassword;

    protected volatile File tmpDirFile;

    /**
     * Transient, so it is null after this object is deserialized and must be set again.
     */
    protected transient volatile ApacheHttpClientBuilder apacheHttpClientBuilder;

    @Override
    public String getAccessToken() {
        return this.accessToken;
    }

    @Override
    public boolean isAccessTokenExpired() {
        // The comparison is strictly greater: at the exact expiry millisecond the token still
        // counts as valid.
        return System.currentTimeMillis() > this.expiresTime;
    }

    @Override
    public void expireAccessToken() {
        this.expiresTime = 0;
    }

    @Override
    public void updateAccessToken(WlAccessToken accessToken) {
        // Takes the bean's lifetime as seconds.
        updateAccessToken(accessToken.getAccessToken(), accessToken.getExpiresIn());
    }

    @Override
    public synchronized void updateAccessToken(String accessToken, int expiresInSeconds) {
        // For example, expiresInSeconds 7200 sets the expiry at now + 7,000,000 ms, which is 1
        // hour 56 minutes 40 seconds ahead. A lifetime of 200 or less lands at or before now, so
        // the token reads as expired almost at once. The subtraction is done in int but the
        // product is long, so large lifetimes don't overflow.
        this.accessToken = accessToken;
        // 预留200秒的时间
        this.expiresTime = System.currentTimeMillis() + (expiresInSeconds - 200) * 1000L;
    }

    @Override
    public String getJsapiTicket() {
        return this.jsapiTicket;
    }

    @Override
    public boolean isJsapiTicketExpired() {
        return System.currentTimeMillis() > this.jsapiTicketExpiresTime;
    }

    @Override
    public void expireJsapiTicket() {
        this.jsapiTicketExpiresTime = 0;
    }

    @Override
    public synchronized void updateJsapiTicket(String jsapiTicket, int expiresInSeconds) {
        // Uses the same 200-second margin and arithmetic as the access token.
        this.jsapiTicket = jsapiTicket;
        // 预留200秒的时间
        this.jsapiTicketExpiresTime = System.currentTimeMillis() + (expiresInSeconds - 200) * 1000L;
    }

    @Override
    public String getCorpId() {
        return this.corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    @Override
    public String getAppKey() {
        return this.appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String getAppSecret() {
        return this.appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    @Override
    public String getApiUrlPrefix() {
        return this.apiUrlPrefix;
    }

    public void setApiUrlPrefix(String apiUrlPrefix) {
        this.apiUrlPrefix = apiUrlPrefix;
    }

    @Override
    public String getHttpProxyHost() {
        return this.httpProxyHost;
    }

    public void setHttpProxyHost(String httpProxyHost) {
        this.httpProxyHost = httpProxyHost;
    }

    @Override
    public int getHttpProxyPort() {
        return this.httpProxyPort;
    }

    public void setHttpProxyPort(int httpProxyPort) {
        this.httpProxyPort = httpProxyPort;
    }

    @Override
    public String getHttpProxyUsername() {
        return this.httpProxyUsername;
    }

    public void setHttpProxyUsername(String httpProxyUsername) {
        this.httpProxyUsername = httpProxyUsername;
    }

    @Override
    public String getHttpProxyPassword() {
        return this.httpProxyPassword;
    }

    public void setHttpProxyPassword(String httpProxyPassword) {
        this.httpProxyPassword = httpProxyPassword;
    }

    @Override
    public File getTmpDirFile() {
        return this.tmpDirFile;
    }

    public void setTmpDirFile(File tmpDirFile) {
        this.tmpDirFile = tmpDirFile;
    }

    @Override
    public ApacheHttpClientBuilder getApacheHttpClientBuilder() {
        return this.apacheHttpClientBuilder;
    }

    public void setApacheHttpClientBuilder(ApacheHttpClientBuilder apacheHttpClientBuilder) {
        this.apacheHttpClientBuilder = apacheHttpClientBuilder;
    }
}
