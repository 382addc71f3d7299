/*
 * Sends a POST with a JSON body through the client and proxy that RequestHttp supplies, adding the
 * same token, config and proxy setup as the GET and DELETE executors. The response is read as
 * UTF-8 and checked in order: an empty body throws code 9999, a body starting with "<xml>" is
 * returned as it is, and anything else is parsed as a WlError whose nonzero code throws. Only then
 * is the raw text returned.
 */
package com.zalmevel.sdk.welink.common.http.apache;

import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.sdk.welink.common.http.RequestHttp;
import com.zalmevel.sdk.welink.common.http.SimplePostRequestExecutor;
import com.zalmevel.sdk.welink.error.WlError;
import com.zalmevel.sdk.welink.error.WlErrorException;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * HttpClient实现的简单post请求执行器
 *
 */
public class ApacheHttpClientSimplePostRequestExecutor extends SimplePostRequestExecutor<CloseableHttpClient, HttpHost> {

    public ApacheHttpClientSimplePostRequestExecutor(RequestHttp requestHttp) {
        super(requestHttp);
    }

    @Override
    public String execute(String uri, String accessToken, String postEntity) throws WlErrorException, IOException {
        HttpPost httpPost = new HttpPost(uri);
        // The header names no charset, but the entity below always encodes the body as UTF-8.
        httpPost.addHeader("Content-Type", "application/json");

        httpPost.addHeader("x-wlk-Authorization", accessToken);
        // Each optional header is added only when its config value is non-blank; a missing or
        // empty setting sends no header.
        if (StringUtils.isNotBlank((String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwId"))) {
            httpPost.addHeader("X-HW-ID", (String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwId"));
        }
        if (StringUtils.isNotBlank((String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwAppkey"))) {
            httpPost.addHeader("X-HW-APPKEY",(String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwAppkey"));
        }
        if (requestHttp.getRequestHttpProxy() != null) {
            RequestConfig config = RequestConfig.custom().setProxy(requestHttp.getRequestHttpProxy()).build();
            httpPost.setConfig(config);
        }
        // A null postEntity sends the POST with no body rather than an empty JSON string.
        if (postEntity != null) {
            StringEntity se = new StringEntity(postEntity,Consts.UTF_8);
            httpPost.setEntity(se);
        }
        try(CloseableHttpResponse response = requestHttp.getRequestHttpClient().execute(httpPost)) {
            String responseContent = Utf8ResponseHandler.INSTANCE.handleResponse(response);
            // A body with no content cannot be parsed as a WlError, so it is turned into code 9999
            // here.
            if (responseContent.isEmpty()) {
                throw new WlErrorException(WlError.builder().code(9999).message("无响应内容").build());
            }
            //xml格式的响应直接返回
            if (responseContent.startsWith("<xml>")) {
                return responseContent;
            }
            WlError error = WlError.fromJson(responseContent);
            if (error.getCode() != 0) {
                throw new WlErrorException(error);
            }
            return responseContent;
        } finally {
            // Runs on success and on every throw, so each POST gives its connection back.
            httpPost.releaseConnection();
        }
    }

}
