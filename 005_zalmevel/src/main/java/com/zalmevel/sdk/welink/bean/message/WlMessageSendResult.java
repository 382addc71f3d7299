/*
 * Holds the code and message returned after sending a card message, parsed with the Gson from
 * WlGsonBuilder.
 */
package com.zalmevel.sdk.welink.bean.message;

import com.zalmevel.sdk.welink.util.json.WlGsonBuilder;

import java.io.Serializable;

/**
 * 卡片消息发送结果
 */
public class WlMessageSendResult implements Serializable {
    private static final long serialVersionUID = -1548203691738465127L;

    /**
     * Kept as a String, so callers compare it as text rather than as a number.
     */
    private String code;

    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static WlMessageSendResult fromJson(String json) {
        return WlGsonBuilder.create().fromJson(json, WlMessageSendResult.class);
    }
}
