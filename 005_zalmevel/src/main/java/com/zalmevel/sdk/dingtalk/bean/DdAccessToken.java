/*
 * Carries the access token text and its lifetime from a token response; fromJson builds it with
 * the shared Gson from DdGsonBuilder, so the key-to-field mapping is whatever that builder
 * configures.
 */
package com.zalmevel.sdk.dingtalk.bean;

import com.zalmevel.sdk.dingtalk.util.json.DdGsonBuilder;

import java.io.Serializable;

/**
 * access token（gettoken 接口返回）
 */
public class DdAccessToken implements Serializable {
    private static final long serialVersionUID = 2583447591542339853L;

    private String accessToken;
    /**
     * A primitive int, so it reads 0 rather than null when the response has no matching key.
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
    public static DdAccessToken fromJson(String json) {
        return DdGsonBuilder.create().fromJson(json, DdAccessToken.class);
    }
}
