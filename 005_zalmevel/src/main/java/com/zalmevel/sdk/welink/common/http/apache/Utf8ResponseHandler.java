/*
 * Turns an Apache HttpClient response into a UTF-8 string. Any status of 300 or above is rejected,
 * so redirects count as failures too.
 */
package com.zalmevel.sdk.welink.common.http.apache;

import java.io.IOException;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * 以 UTF-8 读取响应内容；HTTP 状态 300 及以上抛出 HttpResponseException，没有内容时返回空串
 */
public class Utf8ResponseHandler implements ResponseHandler<String> {

    public static final ResponseHandler<String> INSTANCE = new Utf8ResponseHandler();

    @Override
    public String handleResponse(final HttpResponse response) throws IOException {
        final StatusLine statusLine = response.getStatusLine();
        final HttpEntity entity = response.getEntity();
        if (statusLine.getStatusCode() >= 300) {
            // Reads the body to its end before throwing, so the pooled connection is released for
            // reuse.
            EntityUtils.consume(entity);
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.toString());
        }
        // A response with no entity, such as a 204, yields an empty string.
        return entity == null ? "" : EntityUtils.toString(entity, Consts.UTF_8);
    }
}
