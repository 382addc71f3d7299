/*
 * Bundles the values a page needs to configure the JS API: corp and agent ids, timestamp, nonce,
 * page url and the computed signature. It only carries data; the signature is computed elsewhere
 * and set here.
 */
package com.zalmevel.sdk.dingtalk.bean;

import java.io.Serializable;

/**
 * jspai signature（dd.config 所需参数）
 */
public class DdJsapiSignature implements Serializable {
    private static final long serialVersionUID = -5047372101357001590L;

    private String corpId;
    /**
     * Held as text, while DdAgent keeps agentId as a Long, so convert when copying between them.
     */
    private String agentId;
    /**
     * 秒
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

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Takes seconds, e.g. System.currentTimeMillis() / 1000; a millisecond value would be 1000
     * times too large. Primitive, so an unset value reads 0.
     */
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
