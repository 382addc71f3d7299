/*
 * Sends a GET request through the client and proxy that RequestHttp supplies. It adds the query
 * string, the token header, optional config headers and a per-request proxy, then treats the UTF-8
 * body as a WlError. A nonzero code throws a WlErrorException; otherwise the raw body is returned
 * unparsed, so callers decode the payload themselves.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * HttpClient实现的简单get请求执行器
 *
 */
public class ApacheHttpClientSimpleGetRequestExecutor extends SimpleGetRequestExecutor<CloseableHttpClient, HttpHost> {

    public ApacheHttpClientSimpleGetRequestExecutor(RequestHttp requestHttp) {
        super(requestHttp);
    }

    @Override
    public String execute(String uri, String accessToken, String queryParam) throws WlErrorException, IOException {
        // 设置查询参数
        if (queryParam != null) {
            // A "?" is added only when the uri has none; a uri that already has a query gets "&"
            // before the new part, and a trailing "?" gets none, e.g. "a?y=2" plus "x=1" gives
            // "a?y=2&x=1".
            if (uri.indexOf('?') == -1) {
                uri += '?';
            }
            uri += uri.endsWith("?") ? queryParam : '&' + queryParam;
        }
        HttpGet httpGet = new HttpGet(uri);
        // The token goes in this custom header, not in a query parameter or the standard
        // Authorization header.
        httpGet.addHeader("x-wlk-Authorization", accessToken);
        // Each optional header is sent only when its config value is non-blank.
        if (StringUtils.isNotBlank((String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwId"))) {
            httpGet.addHeader("X-HW-ID", (String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwId"));
        }
        if (StringUtils.isNotBlank((String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwAppkey"))) {
            httpGet.addHeader("X-HW-APPKEY",(String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwAppkey"));
        }
        // The proxy is attached per request through RequestConfig, not taken from the client.
        if (requestHttp.getRequestHttpProxy() != null) {
            RequestConfig config = RequestConfig.custom().setProxy(requestHttp.getRequestHttpProxy()).build();
            httpGet.setConfig(config);
        }
        // The response is closed by try-with-resources before the finally block releases the
        // connection.
        try(CloseableHttpResponse response = requestHttp.getRequestHttpClient().execute(httpGet)) {
            String responseContent = Utf8ResponseHandler.INSTANCE.handleResponse(response);
            // A body that is not JSON makes this parse throw instead of returning, so only JSON
            // with code 0 reaches the return.
            WlError error = WlError.fromJson(responseContent);
            if (error.getCode() != 0) {
                throw new WlErrorException(error);
            }
            return responseContent;
        } finally {
            httpGet.releaseConnection();
        }
    }

}
