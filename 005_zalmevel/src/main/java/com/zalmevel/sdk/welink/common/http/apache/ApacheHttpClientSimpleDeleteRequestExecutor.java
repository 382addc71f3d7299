/*
 * Sends a DELETE request through the Apache HttpClient and proxy that the inherited RequestHttp
 * supplies, reusing the GET executor's base type because both carry only a query string. The
 * request gets the access token header, two optional headers read from the system config, and an
 * optional proxy. The body is read as UTF-8 and parsed as a WlError: a nonzero code becomes a
 * WlErrorException, and otherwise the raw text is returned for the caller to parse.
 */
package com.zalmevel.sdk.welink.common.http.apache;

import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.sdk.welink.common.http.RequestHttp;
import com.zalmevel.sdk.welink.common.http.SimpleGetRequestExecutor;
import com.zalmevel.sdk.welink.error.WlError;
import com.zalmevel.sdk.welink.error.WlErrorException;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * HttpClient实现的简单delete请求执行器
 *
 */
public class ApacheHttpClientSimpleDeleteRequestExecutor extends SimpleGetRequestExecutor<CloseableHttpClient, HttpHost> {

    public ApacheHttpClientSimpleDeleteRequestExecutor(RequestHttp requestHttp) {
        super(requestHttp);
    }

    @Override
    public String execute(String uri, String accessToken, String queryParam) throws WlErrorException, IOException {
        // 设置查询参数
        if (queryParam != null) {
            // For example, uri "a/b" with queryParam "x=1" gives "a/b?x=1", "a?y=2" gives
            // "a?y=2&x=1", and "a?" gives "a?x=1".
            if (uri.indexOf('?') == -1) {
                uri += '?';
            }
            uri += uri.endsWith("?") ? queryParam : '&' + queryParam;
        }

        HttpDelete httpDelete = new HttpDelete(uri);
        httpDelete.addHeader("x-wlk-Authorization", accessToken);
        // The config map is read again for the value; the header is added only when the value is
        // non-blank, so an empty setting sends no header.
        if (StringUtils.isNotBlank((String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwId"))) {
            httpDelete.addHeader("X-HW-ID", (String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwId"));
        }

        if (StringUtils.isNotBlank((String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwAppkey"))) {
            httpDelete.addHeader("X-HW-APPKEY",(String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwAppkey"));
        }
        // The proxy is set on each request, so it applies even if the shared client was built
        // without one.
        if (requestHttp.getRequestHttpProxy() != null) {
            RequestConfig config = RequestConfig.custom().setProxy(requestHttp.getRequestHttpProxy()).build();
            httpDelete.setConfig(config);
        }

        try(CloseableHttpResponse response = requestHttp.getRequestHttpClient().execute(httpDelete)) {
            String responseContent = Utf8ResponseHandler.INSTANCE.handleResponse(response);

            // Every response must be JSON with a code field, and only a code of 0 counts as
            // success.
            WlError error = WlError.fromJson(responseContent);
            if (error.getCode() != 0) {
                throw new WlErrorException(error);
            }
            return responseContent;
        } finally {
            // Runs even when parsing throws, so the connection goes back to the pool on every
            // path.
            httpDelete.releaseConnection();
        }
    }

}
