/*
 * Sends a GET through the shared handle logic, appending the data argument to the URI as a query
 * string.
 */
package com.zalmevel.sdk.feishu.http;

import com.zalmevel.sdk.feishu.error.FsErrorException;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * 简单的GET请求执行器，请求参数为查询串
 */
public class SimpleGetRequestExecutor extends SimpleRequestExecutor {

  public SimpleGetRequestExecutor(RequestHttp<CloseableHttpClient, HttpHost> requestHttp) {
    super(requestHttp);
  }

  @SuppressWarnings("unchecked")
  public static RequestExecutor<String, String> create(RequestHttp<?, ?> requestHttp) {
    return new SimpleGetRequestExecutor((RequestHttp<CloseableHttpClient, HttpHost>) requestHttp);
  }

  @Override
  public String execute(String uri, String accessToken, String queryParam) throws FsErrorException, IOException {
    if (queryParam != null && !queryParam.isEmpty()) {
      // The query is appended verbatim, so it must already be URL-encoded, since the HttpGet
      // constructor rejects a URI containing a raw space. & is used after an existing ?.
      uri += (uri.contains("?") ? "&" : "?") + queryParam;
    }
    return handle(new HttpGet(uri), accessToken);
  }
}
