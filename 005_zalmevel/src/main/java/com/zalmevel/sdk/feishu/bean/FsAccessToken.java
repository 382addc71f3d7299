/*
 * Holds an app access token and its lifetime in seconds, parsed from a token response by fromJson.
 * FsInMemoryConfigStorage.updateAccessToken reads both fields to compute its cached expiry.
 */
package com.zalmevel.sdk.feishu.bean;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * 应用 access token（app_access_token 接口返回）
 */
public class FsAccessToken implements Serializable {
  private static final long serialVersionUID = -1416425637211722376L;

  private String accessToken;
  /**
   * 秒
   */
  private int expiresIn;

  public String getAccessToken() {
      return accessToken;
  }

  public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
  }

  public int getExpiresIn() {
      return expiresIn;
  }

  public void setExpiresIn(int expiresIn) {
      this.expiresIn = expiresIn;
  }
  public static FsAccessToken fromJson(String json) {
    JsonObject jo = JsonParser.parseString(json).getAsJsonObject();
    FsAccessToken token = new FsAccessToken();
    // A missing app_access_token or expire key makes jo.get return null, so the chained getter
    // throws instead of leaving the field unset.
    token.setAccessToken(jo.get("app_access_token").getAsString());
    token.setExpiresIn(jo.get("expire").getAsInt());
    return token;
  }
}
