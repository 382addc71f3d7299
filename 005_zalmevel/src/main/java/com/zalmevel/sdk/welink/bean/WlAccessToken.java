/*
 * Holds an access token and its lifetime as read from the tickets response, parsed by the Gson
 * from WlGsonBuilder. WlInMemoryConfigStorage.updateAccessToken reads both fields from this bean.
 */
package com.zalmevel.sdk.welink.bean;

import com.zalmevel.sdk.welink.util.json.WlGsonBuilder;

import java.io.Serializable;

/**
 * access token（/api/auth/v2/tickets 接口返回）
 */
public class WlAccessToken implements Serializable {
    private static final long serialVersionUID = -4213629018372561843L;

    private String accessToken;

    /**
     * In seconds. The config storage subtracts 200 from it before computing the expiry time.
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

    public static WlAccessToken fromJson(String json) {
        return WlGsonBuilder.create().fromJson(json, WlAccessToken.class);
    }
}
