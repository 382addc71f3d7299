/*
 * Concrete FsService on Apache HttpClient. It fetches the app access token and rewrites known
 * hosts on each URI given to executeInternal. getAccessToken serves the stored token until the
 * storage reports it expired. It then posts app_id and app_secret to the internal app_access_token
 * endpoint under a shared lock and stores the parsed result. initHttp must run before any request,
 * since getRequestHttpClient returns null until it does.
 */
package com.zalmevel.sdk.feishu.api.impl;

import com.google.gson.JsonObject;
import com.zalmevel.sdk.feishu.bean.FsAccessToken;
import com.zalmevel.sdk.feishu.error.FsErrorException;
import com.zalmevel.sdk.feishu.http.RequestExecutor;
import com.zalmevel.sdk.feishu.http.SimplePostRequestExecutor;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 飞书服务默认实现（Apache HttpClient）：获取应用 access token。
 * 接口地址写死为飞书的域名，系统属性 feishu.open.url、feishu.www.url 可换成其它地址（如本地替身）。
 */
public class FsServiceImpl extends FsServiceAbstractImpl<CloseableHttpClient, HttpHost> {

  private static final String OPEN = "https://open.feishu.cn";
  private static final String WWW = "https://www.feishu.cn";

  private CloseableHttpClient httpClient;

  @Override
  public String getAccessToken(boolean forceRefresh) throws FsErrorException {
    // Fast path without the lock. The expiry check is repeated inside the lock, so threads that
    // queued behind a refresh reuse its result instead of fetching again.
    if (!forceRefresh && !this.configStorage.isAccessTokenExpired()) {
      return this.configStorage.getAccessToken();
    }
    synchronized (this.globalAccessTokenRefreshLock) {
      if (forceRefresh || this.configStorage.isAccessTokenExpired()) {
        String prefix = this.configStorage.getApiUrlPrefix();
        // A null or empty prefix falls back to OPEN. The full URL then goes through host, so a
        // configured feishu.open.url also redirects the token call.
        String url = host((prefix == null || prefix.isEmpty() ? OPEN : prefix) + "/open-apis/auth/v3/app_access_token/internal");
        JsonObject params = new JsonObject();
        params.addProperty("app_id", this.configStorage.getAppKey());
        params.addProperty("app_secret", this.configStorage.getAppSecret());
        try {
          // The executor is called directly instead of through executeInternal, which is why host
          // was applied to the URL above. An IOException is rethrown unchecked, while
          // FsErrorException propagates as declared.
          String responseContent = SimplePostRequestExecutor.create(this).execute(url, null, params.toString());
          this.configStorage.updateAccessToken(FsAccessToken.fromJson(responseContent));
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    }
    return this.configStorage.getAccessToken();
  }

  @Override
  protected <T, E> T executeInternal(RequestExecutor<T, E> executor, String uri, E data) throws FsErrorException {
    // Rewrites the host before delegating, so every call routed here honours the same system
    // properties.
    return super.executeInternal(executor, host(uri), data);
  }

  /**
   * 把飞书域名换成系统属性配置的地址
   */
  static String host(String uri) {
    if (uri.startsWith(OPEN)) {
      return System.getProperty("feishu.open.url", OPEN) + uri.substring(OPEN.length());
    }
    if (uri.startsWith(WWW)) {
      return System.getProperty("feishu.www.url", WWW) + uri.substring(WWW.length());
    }
    return uri;
  }

  @Override
  public void initHttp() {
    // Builds the client only once. useSystemProperties makes it follow JVM settings such as
    // http.proxyHost, which is how a proxy can apply, since getRequestHttpProxy returns null.
    if (this.httpClient == null) {
      this.httpClient = HttpClients.custom().useSystemProperties().build();
    }
  }

  @Override
  public CloseableHttpClient getRequestHttpClient() {
    return this.httpClient;
  }

  @Override
  public HttpHost getRequestHttpProxy() {
    return null;
  }
}
