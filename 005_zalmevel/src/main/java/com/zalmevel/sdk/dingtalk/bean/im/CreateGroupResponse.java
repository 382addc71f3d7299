/*
 * Reads the ids returned after creating a group chat.
 */
package com.zalmevel.sdk.dingtalk.bean.im;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 创建群会话结果
 */
public class CreateGroupResponse implements Serializable {
    private static final long serialVersionUID = 5300342335146063416L;

    private String openConversationId;
    private String chatId;

    public String getOpenConversationId() {
        return openConversationId;
    }

    public void setOpenConversationId(String openConversationId) {
        this.openConversationId = openConversationId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
    /**
     * Uses a plain Gson, so keys must equal the field names exactly; unknown keys are ignored and
     * missing ones leave the field null.
     */
    public static CreateGroupResponse fromJson(String json) {
        return new Gson().fromJson(json, CreateGroupResponse.class);
    }
}
