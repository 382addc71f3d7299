/*
 * Groups the values a page passes to h5sdk.config: the corp id, the app id as agentId, a
 * millisecond timestamp, the nonce, the page URL and the signature. It is a plain holder that
 * computes and checks nothing.
 */
package com.zalmevel.sdk.feishu.bean;

import java.io.Serializable;

/**
 * jsapi 签名（h5sdk.config 所需参数）
 */
public class FsJsapiSignature implements Serializable {
  private static final long serialVersionUID = -7423307547862946353L;

  private String corpId;
  /**
   * 应用的 app id
   */
  private String agentId;
  /**
   * 毫秒
   */
  private long timestamp;
  private String nonceStr;
  private String url;
  /**
   * Stored exactly as set, so changing timestamp, nonceStr or url afterwards does not update it,
   * and all fields have to come from the same signing step.
   */
  private String signature;

  public String getCorpId() {
      return corpId;
  }

  public void setCorpId(String corpId) {
      this.corpId = corpId;
  }

  public String getAgentId() {
      return agentId;
  }

  public void setAgentId(String agentId) {
      this.agentId = agentId;
  }

  public long getTimestamp() {
      return timestamp;
  }

  public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
  }

  public String getNonceStr() {
      return nonceStr;
  }

  public void setNonceStr(String nonceStr) {
      this.nonceStr = nonceStr;
  }

  public String getUrl() {
      return url;
  }

  public void setUrl(String url) {
      this.url = url;
  }

  public String getSignature() {
      return signature;
  }

  public void setSignature(String signature) {
      this.signature = signature;
  }
}
