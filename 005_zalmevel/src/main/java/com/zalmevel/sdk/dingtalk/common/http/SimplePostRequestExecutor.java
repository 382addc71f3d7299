/*
 * Sends a POST with an optional JSON body. The request goes through the shared handle for the
 * token header, proxy and error checks.
 */
package com.zalmevel.sdk.dingtalk.common.http;

import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * 简单的POST请求执行器，请求参数为 json 请求体
 */
public class SimplePostRequestExecutor extends SimpleRequestExecutor<String> {

    public SimplePostRequestExecutor(RequestHttp<CloseableHttpClient, HttpHost> requestHttp) {
        super(requestHttp);
    }

    @SuppressWarnings("unchecked")
    public static RequestExecutor<String, String> create(RequestHttp<?, ?> requestHttp) {
        return new SimplePostRequestExecutor((RequestHttp<CloseableHttpClient, HttpHost>) requestHttp);
    }

    /**
     * A null postEntity sends the POST with no body at all. Any other string is sent as-is with
     * the application/json content type and its UTF-8 charset, so the caller must pass JSON that
     * is already serialized.
     */
    @Override
    public String execute(String uri, String postEntity) throws DdErrorException, IOException {
        HttpPost request = new HttpPost(uri);
        if (postEntity != null) {
            request.setEntity(new StringEntity(postEntity, ContentType.APPLICATION_JSON));
        }
        return handle(request);
    }
}
