package com.zalmevel.sdk.feishu.http;

/**
 * 请求HTTP对象接口
 *
 * @param <H> HttpClient 类型
 * @param <P> 代理类型
 */
public interface RequestHttp<H, P> {

  /**
   * HttpClient实例
   */
  H getRequestHttpClient();

  /**
   * HttpClient代理，可为空
   */
  P getRequestHttpProxy();
}
