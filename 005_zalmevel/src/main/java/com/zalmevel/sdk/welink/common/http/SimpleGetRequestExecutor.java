package com.zalmevel.sdk.welink.common.http;

import com.zalmevel.sdk.welink.common.http.apache.ApacheHttpClientSimpleGetRequestExecutor;

/**
 * 简单的GET请求执行器，请求参数为查询串
 *
 * @param <H> http client 类型
 * @param <P> http proxy 类型
 */
public abstract class SimpleGetRequestExecutor<H, P> implements RequestExecutor<String, String> {

    protected RequestHttp<H, P> requestHttp;

    public SimpleGetRequestExecutor(RequestHttp<H, P> requestHttp) {
        this.requestHttp = requestHttp;
    }

    /**
     * 按 RequestHttp 的 HTTP 类型创建执行器，目前只实现了 Apache HttpClient
     */
    public static RequestExecutor<String, String> create(RequestHttp<?, ?> requestHttp) {
        switch (requestHttp.getRequestType()) {
            case APACHE_HTTP:
                return new ApacheHttpClientSimpleGetRequestExecutor(requestHttp);
            default:
                throw new UnsupportedOperationException("不支持的HTTP类型: " + requestHttp.getRequestType());
        }
    }
}
