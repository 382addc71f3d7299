/*
 * Holds the send-and-check step that every concrete executor in this package ends with: subclasses
 * build an HttpRequestBase and pass it to handle. handle copies an access_token query parameter
 * into the x-acs-dingtalk-access-token header and applies the holder's proxy. It then runs the
 * request on the holder's client and reads the body as UTF-8. Failures become a DdErrorException,
 * decided by DdError.fromJson from the body and the HTTP status.
 */
package com.zalmevel.sdk.dingtalk.common.http;

import com.zalmevel.sdk.dingtalk.error.DdError;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 基于 HttpClient 的请求执行器公共部分：发出请求，按 errcode（旧版接口）或 HTTP 状态（新版接口）判断错误
 */
public abstract class SimpleRequestExecutor<E> implements RequestExecutor<String, E> {

    /**
     * Supplies the client and the optional proxy. Both are read afresh on every call, so a holder
     * that swaps its client affects later requests.
     */
    protected final RequestHttp<CloseableHttpClient, HttpHost> requestHttp;

    protected SimpleRequestExecutor(RequestHttp<CloseableHttpClient, HttpHost> requestHttp) {
        this.requestHttp = requestHttp;
    }

    protected String handle(HttpRequestBase request) throws DdErrorException, IOException {
        // 新版接口（api.dingtalk.com）从请求头读取 access token
        try {
            // Only the first access_token parameter is copied, and it also stays in the query
            // string.
            new URIBuilder(request.getURI()).getQueryParams().stream()
                    .filter(p -> "access_token".equals(p.getName()))
                    .findFirst()
                    .ifPresent(p -> request.addHeader("x-acs-dingtalk-access-token", p.getValue()));
        } catch (Exception ignored) {
            // uri 已由 HttpClient 解析过，不会出现
        }
        // When the proxy is null, no request config is set, so the client's defaults stay in
        // force.
        if (requestHttp.getRequestHttpProxy() != null) {
            request.setConfig(RequestConfig.custom().setProxy(requestHttp.getRequestHttpProxy()).build());
        }
        try (CloseableHttpResponse response = requestHttp.getRequestHttpClient().execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            // A missing entity is treated the same as an empty body.
            String responseContent = response.getEntity() == null ? ""
                    : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            // An empty body has no errcode to parse, so the status alone decides. A 204 returns
            // "", while a 404 throws with errorCode 404.
            if (responseContent.isEmpty()) {
                if (status >= 300) {
                    throw new DdErrorException(DdError.builder().errorCode(status).errorMsg("无响应内容").build());
                }
                return responseContent;
            }
            // Example: status 200 with {"errcode":40014,...} still throws, because the old-style
            // errcode wins over the status. Status 400 with {"code":"x","message":"y"} throws with
            // errorCode 400.
            DdError error = DdError.fromJson(responseContent, status);
            if (error.getErrorCode() != 0) {
                throw new DdErrorException(error);
            }
            return responseContent;
        } finally {
            // Runs whether handle returns or throws, freeing the connection held by this request.
            request.releaseConnection();
        }
    }
}
