package com.zalmevel.sdk.feishu.http;

import com.zalmevel.sdk.feishu.error.FsErrorException;

import java.io.IOException;

/**
 * 网络请求执行器
 *
 * @param <T> 返回值类型
 * @param <E> 请求参数类型
 */
public interface RequestExecutor<T, E> {

  /**
   * 请求执行
   *
   * @param uri         请求地址
   * @param accessToken 放在 Authorization 请求头中的 token，为空时不带
   * @param data        请求数据
   */
  T execute(String uri, String accessToken, E data) throws FsErrorException, IOException;
}
