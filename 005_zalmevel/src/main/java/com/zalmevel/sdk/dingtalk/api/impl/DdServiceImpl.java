/*
 * Concrete DingTalk client on Apache HttpClient: getAccessToken caches the token in the config
 * storage and refreshes it under a lock, and every request first waits on all configured Redis
 * limiters and then has its host rewritten before the parent class sends it. getRequestHttpClient
 * hands out the field as is, so it stays null until initHttp has built the client.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.zalmevel.sdk.common.limiter.redis.RedisRateLimiter;
import com.zalmevel.sdk.dingtalk.bean.DdAccessToken;
import com.zalmevel.sdk.dingtalk.common.http.RequestExecutor;
import com.zalmevel.sdk.dingtalk.common.http.SimpleGetRequestExecutor;
import com.zalmevel.sdk.dingtalk.config.DdConfigStorage;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 钉钉服务默认实现（Apache HttpClient）：获取 access token，按频率限制器限流后发请求。
 * 接口地址写死为钉钉的域名，系统属性 dingtalk.oapi.url、dingtalk.api.url 可换成其它地址（如本地替身）。
 */
public class DdServiceImpl extends DdServiceAbstractImpl<CloseableHttpClient, HttpHost> {

    private static final String OAPI = "https://oapi.dingtalk.com";
    private static final String API = "https://api.dingtalk.com";

    private CloseableHttpClient httpClient;

    /**
     * Limiter lists keyed by name; it starts empty, so requests wait on no limits until
     * setRateLimiters is called.
     */
    private Map<String, List<RedisRateLimiter>> rateLimiters = Collections.emptyMap();

    @Override
    public String getAccessToken(boolean forceRefresh) throws DdErrorException {
        // Fast path without locking while the stored token is still valid.
        if (!forceRefresh && !this.configStorage.isAccessTokenExpired()) {
            return this.configStorage.getAccessToken();
        }
        synchronized (this.globalAccessTokenRefreshLock) {
            // Checked again inside the lock so threads that queued behind a refresh reuse the new
            // token instead of fetching again, unless forceRefresh asks for a new one.
            if (forceRefresh || this.configStorage.isAccessTokenExpired()) {
                // Passing through host lets the token request follow dingtalk.oapi.url too; key
                // and secret are URL-encoded, with null sent as empty.
                String url = host(OAPI + "/gettoken") + "?appkey=" + encode(this.configStorage.getAppKey())
                        + "&appsecret=" + encode(this.configStorage.getAppSecret());
                try {
                    String responseContent = SimpleGetRequestExecutor.create(this).execute(url, null);
                    this.configStorage.updateAccessToken(DdAccessToken.fromJson(responseContent));
                } catch (IOException e) {
                    // IO failures are rethrown unchecked since the method declares only
                    // DdErrorException.
                    throw new RuntimeException(e);
                }
            }
        }
        return this.configStorage.getAccessToken();
    }

    @Override
    protected <T, E> T executeInternal(RequestExecutor<T, E> executor, String uri, E data) throws DdErrorException {
        // Each request takes one permit from every limiter in every list, blocking as long as any
        // of them is exhausted.
        for (List<RedisRateLimiter> limiters : this.rateLimiters.values()) {
            limiters.forEach(RedisRateLimiter::acquire);
        }
        return super.executeInternal(executor, host(uri), data);
    }

    /**
     * 把钉钉域名换成系统属性配置的地址
     */
    static String host(String uri) {
        if (uri.startsWith(OAPI)) {
            // E.g. with dingtalk.oapi.url set to X, the gettoken URI becomes X/gettoken; without
            // the property the URI is unchanged, and since the two prefixes do not overlap a URI
            // matches at most one branch.
            return System.getProperty("dingtalk.oapi.url", OAPI) + uri.substring(OAPI.length());
        }
        if (uri.startsWith(API)) {
            return System.getProperty("dingtalk.api.url", API) + uri.substring(API.length());
        }
        return uri;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    @Override
    public void initHttp() {
        if (this.httpClient == null) {
            // Built once; useSystemProperties makes the client pick up JVM proxy and TLS settings.
            this.httpClient = HttpClients.custom().useSystemProperties().build();
        }
    }

    @Override
    public DdConfigStorage getDdConfigStorage() {
        return this.configStorage;
    }

    @Override
    public void setRateLimiters(Map<String, List<RedisRateLimiter>> rateLimiters) {
        // A null argument resets to the empty map.
        this.rateLimiters = rateLimiters == null ? Collections.emptyMap() : rateLimiters;
    }

    @Override
    public CloseableHttpClient getRequestHttpClient() {
        return this.httpClient;
    }

    @Override
    public HttpHost getRequestHttpProxy() {
        // No proxy is returned here.
        return null;
    }
}
