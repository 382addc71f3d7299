/*
 * Carries the values a front-end page needs to authenticate its JSAPI calls, the signature among
 * them. It is a plain holder filled through setters, and nothing here computes or checks the
 * signature. Unlike the other beans, it has no JSON helpers of its own.
 */
package com.zalmevel.sdk.welink.bean;

import java.io.Serializable;

/**
 * jsapi 签名信息（前端 JSAPI 鉴权用）
 */
public class WlJsapiSignature implements Serializable {
    private static final long serialVersionUID = 5927465738190512734L;

    private String corpId;

    private String appKey;

    /**
     * Stored as a long; nothing in this class fixes its unit.
     */
    private long timestamp;

    private String nonceStr;

    private String url;

    private String signature;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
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
