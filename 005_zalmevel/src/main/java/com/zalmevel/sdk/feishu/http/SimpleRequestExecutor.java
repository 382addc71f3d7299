/*
 * Subclasses build the request and call handle, which adds the token and proxy, runs the request
 * on the shared client, and returns the body or throws. The status and the JSON code are checked
 * in a fixed order: rate limit first, then a failing status on a code-0 body, then any non-zero
 * code.
 */
package com.zalmevel.sdk.feishu.http;

import com.zalmevel.sdk.feishu.error.FsError;
import com.zalmevel.sdk.feishu.error.FsErrorException;
import com.zalmevel.sdk.feishu.error.FsFrequencyLimitException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 基于 HttpClient 的请求执行器公共部分：带上 token 发出请求，响应 code 不为 0 时抛出异常，
 * 限流（HTTP 429 或 code 99991400）时抛出带等待秒数的限流异常
 */
public abstract class SimpleRequestExecutor implements RequestExecutor<String, String> {

  protected final RequestHttp<CloseableHttpClient, HttpHost> requestHttp;

  protected SimpleRequestExecutor(RequestHttp<CloseableHttpClient, HttpHost> requestHttp) {
    this.requestHttp = requestHttp;
  }

  protected String handle(HttpRequestBase request, String accessToken) throws FsErrorException, IOException {
    if (accessToken != null && !accessToken.isEmpty()) {
      request.addHeader("Authorization", "Bearer " + accessToken);
    }
    if (requestHttp.getRequestHttpProxy() != null) {
      request.setConfig(RequestConfig.custom().setProxy(requestHttp.getRequestHttpProxy()).build());
    }
    try (CloseableHttpResponse response = requestHttp.getRequestHttpClient().execute(request)) {
      int status = response.getStatusLine().getStatusCode();
      // A response with no entity is read as an empty body, which fails JSON parsing and falls
      // back to the status-based error below.
      String responseContent = response.getEntity() == null ? ""
          : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
      FsError error;
      // Any parse failure, such as an HTML page, gives code 0 below status 300 and the status
      // itself otherwise, with the raw body as the message.
      try {
        error = FsError.fromJson(responseContent);
      } catch (RuntimeException e) {
        // 非 json 响应
        error = new FsError(status < 300 ? 0 : status, responseContent);
      }
      // Runs before the generic checks, so a 429 throws the limit exception even when the body
      // reports code 0.
      if (status == 429 || error.getCode() == 99991400) {
        Header reset = response.getFirstHeader("x-ogw-ratelimit-reset");
        // A non-numeric header value makes parseInt throw NumberFormatException instead.
        throw new FsFrequencyLimitException(error, reset == null ? 1 : Integer.parseInt(reset.getValue()));
      }
      // For example, status 500 with {"msg":"x"} becomes code 500 carrying the raw body.
      if (error.getCode() == 0 && status >= 300) {
        error = new FsError(status, responseContent);
      }
      if (error.getCode() != 0) {
        throw new FsErrorException(error);
      }
      return responseContent;
    } finally {
      // Runs after try-with-resources has closed the response, both on a normal return and when an
      // exception is thrown.
      request.releaseConnection();
    }
  }
}
