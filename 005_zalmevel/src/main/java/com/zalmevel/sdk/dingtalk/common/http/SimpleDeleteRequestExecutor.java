/*
 * Sends a DELETE whose parameters travel in the query string. They are appended to a URI that may
 * already have its own query.
 */
package com.zalmevel.sdk.dingtalk.common.http;

import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * 简单的DELETE请求执行器，请求参数为查询串
 */
public class SimpleDeleteRequestExecutor extends SimpleRequestExecutor<String> {

    public SimpleDeleteRequestExecutor(RequestHttp<CloseableHttpClient, HttpHost> requestHttp) {
        super(requestHttp);
    }

    @SuppressWarnings("unchecked")
    public static RequestExecutor<String, String> create(RequestHttp<?, ?> requestHttp) {
        return new SimpleDeleteRequestExecutor((RequestHttp<CloseableHttpClient, HttpHost>) requestHttp);
    }

    /**
     * A null or empty queryParam leaves the URI unchanged. Otherwise the separator is & when a ?
     * already appears, and ? when it does not. So a?access_token=t plus id=5 becomes
     * a?access_token=t&id=5. queryParam is appended verbatim, so it must already be URL-encoded.
     */
    @Override
    public String execute(String uri, String queryParam) throws DdErrorException, IOException {
        if (queryParam != null && !queryParam.isEmpty()) {
            uri += (uri.contains("?") ? "&" : "?") + queryParam;
        }
        return handle(new HttpDelete(uri));
    }
}
