package com.zalmevel.sdk.welink.common.http.apache;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * httpclient 构造器，可在配置中换成自定义实现
 */
public interface ApacheHttpClientBuilder {

    /**
     * 构建httpclient实例
     *
     * @return new instance of CloseableHttpClient
     */
    CloseableHttpClient build();

    /**
     * 代理服务器地址
     */
    ApacheHttpClientBuilder httpProxyHost(String httpProxyHost);

    /**
     * 代理服务器端口
     */
    ApacheHttpClientBuilder httpProxyPort(int httpProxyPort);

    /**
     * 代理服务器用户名
     */
    ApacheHttpClientBuilder httpProxyUsername(String httpProxyUsername);

    /**
     * 代理服务器密码
     */
    ApacheHttpClientBuilder httpProxyPassword(String httpProxyPassword);
}
