/*
 * Produces Apache HttpClient instances with a pooled connection manager and fixed timeouts. When
 * both proxy host and username are set, it also adds proxy credentials. Callers get a fresh
 * builder from get(), set proxy values through the chained setters, then call build(). Each
 * build() creates its own pool and client, so clients built from one builder share no connections.
 */
package com.zalmevel.sdk.welink.common.http.apache;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 默认的 httpclient 构造器：连接池 + 超时设置，配置了代理用户名时带上代理认证
 */
public class DefaultApacheHttpClientBuilder implements ApacheHttpClientBuilder {

    /**
     * Milliseconds to wait for a free connection from the pool.
     */
    private int connectionRequestTimeout = 3000;

    /**
     * Milliseconds allowed to establish the TCP connection.
     */
    private int connectionTimeout = 5000;

    /**
     * Milliseconds of inactivity allowed while reading; 30000 is 30 seconds.
     */
    private int soTimeout = 30000;

    /**
     * Pool caps: at most 50 open connections in total and 10 to any one route, so 5 hosts can each
     * be at the per-route limit at the same time.
     */
    private int maxTotalConn = 50;

    private int maxConnPerHost = 10;

    private String httpProxyHost;

    /**
     * Stays 0 when never set, and 0 then goes into the AuthScope as is.
     */
    private int httpProxyPort;

    private String httpProxyUsername;

    private String httpProxyPassword;

    private DefaultApacheHttpClientBuilder() {
    }

    /**
     * 每次返回新的构造器，各个服务的代理设置互不影响
     */
    public static DefaultApacheHttpClientBuilder get() {
        return new DefaultApacheHttpClientBuilder();
    }

    @Override
    public ApacheHttpClientBuilder httpProxyHost(String httpProxyHost) {
        this.httpProxyHost = httpProxyHost;
        return this;
    }

    @Override
    public ApacheHttpClientBuilder httpProxyPort(int httpProxyPort) {
        this.httpProxyPort = httpProxyPort;
        return this;
    }

    @Override
    public ApacheHttpClientBuilder httpProxyUsername(String httpProxyUsername) {
        this.httpProxyUsername = httpProxyUsername;
        return this;
    }

    @Override
    public ApacheHttpClientBuilder httpProxyPassword(String httpProxyPassword) {
        this.httpProxyPassword = httpProxyPassword;
        return this;
    }

    @Override
    public CloseableHttpClient build() {
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(this.maxTotalConn);
        connectionManager.setDefaultMaxPerRoute(this.maxConnPerHost);

        HttpClientBuilder httpClientBuilder = HttpClients.custom()
            .setConnectionManager(connectionManager)
            .setDefaultRequestConfig(RequestConfig.custom()
                .setConnectionRequestTimeout(this.connectionRequestTimeout)
                .setConnectTimeout(this.connectionTimeout)
                .setSocketTimeout(this.soTimeout)
                .build());

        // Both host and username must be non-blank. A password alone, or a username without a
        // host, registers no credentials.
        if (StringUtils.isNotBlank(this.httpProxyHost) && StringUtils.isNotBlank(this.httpProxyUsername)) {
            // 使用代理服务器 需要用户认证的代理服务器
            CredentialsProvider provider = new BasicCredentialsProvider();
            // The credentials apply only to this host and port, so another port on the same host
            // doesn't receive them.
            provider.setCredentials(new AuthScope(this.httpProxyHost, this.httpProxyPort),
                new UsernamePasswordCredentials(this.httpProxyUsername, this.httpProxyPassword));
            httpClientBuilder.setDefaultCredentialsProvider(provider);
        }
        return httpClientBuilder.build();
    }
}
