package com.zalmevel.sdk.welink.common.http;

/**
 * 请求HTTP对象接口，通过传入的HttpClient不同实现不同的HTTP实现。
 *
 */
public interface RequestHttp<H, P> {

    /**
     * 获取请求用的HTTP类型
     * @return HttpType
     */
    HttpType getRequestType();

    /**
     * 实现HTTP库的HttpClient实例
     * @return H
     */
    H getRequestHttpClient();

    /**
     * 实现HTTP库的HttpClient代理实例
     * @return P
     */
    P getRequestHttpProxy();

}
