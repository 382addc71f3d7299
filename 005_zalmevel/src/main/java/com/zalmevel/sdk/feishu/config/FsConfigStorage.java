/*
 * Declares the store for app credentials, the API base URL, and the access token and jsapi ticket
 * with their expiry checks. FsInMemoryConfigStorage implements it with plain fields.
 */
package com.zalmevel.sdk.feishu.config;

import com.zalmevel.sdk.feishu.bean.FsAccessToken;

/**
 * 飞书配置存储
 */
public interface FsConfigStorage {

  String getAccessToken();

  boolean isAccessTokenExpired();

  /**
   * 强制将access token过期掉
   */
  void expireAccessToken();

  void updateAccessToken(FsAccessToken accessToken);

  /**
   * The in-memory implementation reads expiresIn as seconds and sets the expiry 200 seconds
   * earlier than that.
   */
  void updateAccessToken(String accessToken, int expiresIn);

  String getJsapiTicket();

  boolean isJsapiTicketExpired();

  void expireJsapiTicket();

  void updateJsapiTicket(String jsapiTicket, int expiresInSeconds);

  String getCorpId();

  String getAppKey();

  String getAppSecret();

  /**
   * 开放平台地址，如 https://open.feishu.cn 或 https://open.larksuite.com
   */
  String getApiUrlPrefix();
}
