/*
 * An Apache HttpClient transport for the WeLink service, which also fetches the access token.
 * initHttp builds the client and optional proxy from the config storage. getAccessToken posts the
 * app credentials to the token endpoint, checks the response error code and stores the returned
 * token and its lifetime in configStorage. The request executors then get the client and proxy
 * through the getRequestHttp accessors.
 */
package com.zalmevel.sdk.welink.api.impl;

import com.google.gson.JsonObject;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.sdk.welink.bean.WlAccessToken;
import com.zalmevel.sdk.welink.common.http.HttpType;
import com.zalmevel.sdk.welink.common.http.apache.ApacheHttpClientBuilder;
import com.zalmevel.sdk.welink.common.http.apache.DefaultApacheHttpClientBuilder;
import com.zalmevel.sdk.welink.config.WlConfigStorage;
import com.zalmevel.sdk.welink.error.WlError;
import com.zalmevel.sdk.welink.error.WlErrorException;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.HttpHost;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;

public class WlServiceApacheHttpClientImpl extends WeaverWlServiceAbstractImpl<CloseableHttpClient, HttpHost> {
  protected CloseableHttpClient httpClient;

  protected HttpHost httpProxy;
  
  @Override
  public CloseableHttpClient getRequestHttpClient() {
    return httpClient;
  }

  @Override
  public HttpHost getRequestHttpProxy() {
    return httpProxy;
  }

  @Override
  public HttpType getRequestType() {
    return HttpType.APACHE_HTTP;
  }

  @Override
  public String getAccessToken(boolean forceRefresh) throws WlErrorException {
    // The check runs once without the lock for speed, then again inside it. A thread that waited
    // on the lock then finds the token another thread just stored and skips a second request.
    if (this.configStorage.isAccessTokenExpired() || StringUtils.isBlank(this.configStorage.getAccessToken()) || forceRefresh) {
      synchronized (this.globalAccessTokenRefreshLock) {
        if (this.configStorage.isAccessTokenExpired() || StringUtils.isBlank(this.configStorage.getAccessToken()) || forceRefresh) {
          // Unlike the jsapi ticket path, this URL is built only from the configured prefix, so a
          // blank prefix gives a path with no host.
          String url = this.configStorage.getApiUrlPrefix() + "/api/auth/v2/tickets";
          try{
            HttpPost httpPost;
            httpPost = new HttpPost(url);
 
            httpPost.addHeader("Content-Type", "application/json");	
            //华为云配置
            if(StringUtils.isNotBlank((CharSequence)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwId"))) {
            	httpPost.addHeader("X-HW-ID", (String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwId"));
            }
            //华为云配置
            if(StringUtils.isNotBlank((CharSequence)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwAppkey"))) {
            	httpPost.addHeader("X-HW-APPKEY", (String)ConfigDataCacheUtil.getSysConfigData().get("emobile.cp.Wl.getHwAppkey"));
            }

            if (this.httpProxy != null) {
              // The proxy is set on this request itself, because it does not go through the
              // request executors.
              RequestConfig config = RequestConfig.custom().setProxy(this.httpProxy).build();
              httpPost.setConfig(config);
            }

            // The credentials are sent as a JSON body: client_id is the app key, client_secret the
            // app secret and tenant_id the corp id.
            JsonObject params = new JsonObject();
            params.addProperty("client_id", this.configStorage.getAppKey());
            params.addProperty("client_secret", this.configStorage.getAppSecret());
            params.addProperty("tenant_id", this.configStorage.getCorpId());

            StringEntity entity = new StringEntity(params.toString(), Consts.UTF_8);
            httpPost.setEntity(entity);

            String resultContent = null;
            try (CloseableHttpResponse response = this.getRequestHttpClient().execute(httpPost)) {

              ResponseHandler<String> responseHandler = new BasicResponseHandler();
              // BasicResponseHandler throws HttpResponseException, an IOException, for non-2xx
              // statuses, and that becomes a RuntimeException below.
              resultContent = responseHandler.handleResponse(response);
            } finally {
              httpPost.releaseConnection();
            }
            WlError error = WlError.fromJson(resultContent);
            // A non-zero code in the body is thrown before parsing, so a failed refresh leaves the
            // stored token unchanged.
            if (error.getCode() != 0) {
              throw new WlErrorException(error);
            }
            WlAccessToken accessToken = WlAccessToken.fromJson(resultContent);
            this.configStorage.updateAccessToken(accessToken.getAccessToken(),accessToken.getExpiresIn());
          } catch (IOException e) {
            throw new RuntimeException(e);
          }
        }
      }
    }
    return this.configStorage.getAccessToken();
  }

  @Override
  public void initHttp() {
    // The builder from the config storage takes priority, and the default builder is used only
    // when none is set.
    ApacheHttpClientBuilder apacheHttpClientBuilder = this.configStorage.getApacheHttpClientBuilder();
    if (null == apacheHttpClientBuilder) {
      apacheHttpClientBuilder = DefaultApacheHttpClientBuilder.get();
    }

    apacheHttpClientBuilder.httpProxyHost(this.configStorage.getHttpProxyHost())
      .httpProxyPort(this.configStorage.getHttpProxyPort())
      .httpProxyUsername(this.configStorage.getHttpProxyUsername())
      .httpProxyPassword(this.configStorage.getHttpProxyPassword());

    // The proxy is created only when the host is set and the port is positive; otherwise httpProxy
    // keeps its old value.
    if (this.configStorage.getHttpProxyHost()!= null && this.configStorage.getHttpProxyPort() > 0) {
      this.httpProxy = new HttpHost(this.configStorage.getHttpProxyHost(), this.configStorage.getHttpProxyPort());
    }

    this.httpClient = apacheHttpClientBuilder.build();
  }

  @Override
  public WlConfigStorage getWlConfigStorage() {
    return configStorage;
  }

}
