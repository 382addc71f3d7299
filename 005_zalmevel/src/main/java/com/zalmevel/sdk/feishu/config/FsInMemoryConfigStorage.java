/*
 * Keeps app settings and two cached credentials, the access token and the jsapi ticket, each
 * paired with an absolute expiry in epoch milliseconds. The update methods store a value and
 * compute its expiry, the isExpired checks compare that expiry with the current time, and the
 * expire methods reset it to 0. Both expiry fields start at 0, so both credentials read as expired
 * until their first update.
 */
package com.zalmevel.sdk.feishu.config;

import com.zalmevel.sdk.feishu.bean.FsAccessToken;

import java.io.Serializable;

/**
 * 基于内存的飞书配置存储
 */
public class FsInMemoryConfigStorage implements FsConfigStorage, Serializable {
  private static final long serialVersionUID = 3717717297393307011L;

  /**
   * Volatile, so a write from one thread is seen by reads in other threads. Only the two update
   * methods take the lock; the plain setters and getters do not.
   */
  protected volatile String corpId;
  protected volatile String appKey;
  protected volatile String appSecret;
  protected volatile String apiUrlPrefix;

  protected volatile String accessToken;
  protected volatile long expiresTime;

  protected volatile String jsapiTicket;
  protected volatile long jsapiTicketExpiresTime;

  @Override
  public String getAccessToken() {
    return this.accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public long getExpiresTime() {
    return this.expiresTime;
  }

  public void setExpiresTime(long expiresTime) {
    this.expiresTime = expiresTime;
  }

  @Override
  public boolean isAccessTokenExpired() {
    // The comparison is strict, so the token still counts as valid in the millisecond equal to
    // expiresTime.
    return System.currentTimeMillis() > this.getExpiresTime();
  }

  @Override
  public void expireAccessToken() {
    // 0 lies in the past, so the next expiry check returns true while the token string itself
    // stays in place.
    this.setExpiresTime(0);
  }

  @Override
  public void updateAccessToken(FsAccessToken accessToken) {
    updateAccessToken(accessToken.getAccessToken(), accessToken.getExpiresIn());
  }

  @Override
  public synchronized void updateAccessToken(String accessToken, int expiresInSeconds) {
    this.setAccessToken(accessToken);
    // 预留200秒的时间
    this.setExpiresTime(System.currentTimeMillis() + (expiresInSeconds - 200) * 1000L);
  }

  @Override
  public String getJsapiTicket() {
    return this.jsapiTicket;
  }

  public void setJsapiTicket(String jsapiTicket) {
    this.jsapiTicket = jsapiTicket;
  }

  public long getJsapiTicketExpiresTime() {
    return this.jsapiTicketExpiresTime;
  }

  public void setJsapiTicketExpiresTime(long jsapiTicketExpiresTime) {
    this.jsapiTicketExpiresTime = jsapiTicketExpiresTime;
  }

  @Override
  public boolean isJsapiTicketExpired() {
    return System.currentTimeMillis() > this.getJsapiTicketExpiresTime();
  }

  @Override
  public void expireJsapiTicket() {
    this.setJsapiTicketExpiresTime(0);
  }

  @Override
  public synchronized void updateJsapiTicket(String jsapiTicket, int expiresInSeconds) {
    this.setJsapiTicket(jsapiTicket);
    // 预留200秒的时间
    this.setJsapiTicketExpiresTime(System.currentTimeMillis() + (expiresInSeconds - 200) * 1000L);
  }

  @Override
  public String getCorpId() {
    return this.corpId;
  }

  public void setCorpId(String corpId) {
    this.corpId = corpId;
  }

  @Override
  public String getAppKey() {
    return this.appKey;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  @Override
  public String getAppSecret() {
    return this.appSecret;
  }

  public void setAppSecret(String appSecret) {
    this.appSecret = appSecret;
  }

  @Override
  public String getApiUrlPrefix() {
    return this.apiUrlPrefix;
  }

  public void setApiUrlPrefix(String apiUrlPrefix) {
    this.apiUrlPrefix = apiUrlPrefix;
  }
}
