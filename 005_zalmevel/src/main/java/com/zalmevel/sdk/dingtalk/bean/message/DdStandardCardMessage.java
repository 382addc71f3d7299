/*
 * Holds the fields for sending a robot standard card, and toJson turns them into the request body.
 * Callers fill the object through setters and then call toJson. toJson writes the conversation,
 * receiver and callback fields only when they are non-null. The nested values, the single-chat
 * receiver and cardData, are written as JSON text inside string properties, not as nested objects.
 */
package com.zalmevel.sdk.dingtalk.bean.message;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 机器人标准卡片消息：发到单聊（receiverUserId）或群聊（openConversationId）
 */
public class DdStandardCardMessage implements Serializable {
    private static final long serialVersionUID = 2214716346318893307L;

    private String cardTemplateId;
    private String robotCode;
    /**
     * 唯一标识，更新时用
     */
    private String cardBizId;
    private String openConversationId;
    private String receiverUserId;
    private String callbackUrl;
    /**
     * The setter stores the caller's reference. Any change made to that same object before toJson
     * therefore appears in the body.
     */
    private JsonObject cardData;

    public String getCardTemplateId() {
        return cardTemplateId;
    }

    public void setCardTemplateId(String cardTemplateId) {
        this.cardTemplateId = cardTemplateId;
    }

    public String getRobotCode() {
        return robotCode;
    }

    public void setRobotCode(String robotCode) {
        this.robotCode = robotCode;
    }

    public String getCardBizId() {
        return cardBizId;
    }

    public void setCardBizId(String cardBizId) {
        this.cardBizId = cardBizId;
    }

    public String getOpenConversationId() {
        return openConversationId;
    }

    public void setOpenConversationId(String openConversationId) {
        this.openConversationId = openConversationId;
    }

    public String getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(String receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public JsonObject getCardData() {
        return cardData;
    }

    public void setCardData(JsonObject cardData) {
        this.cardData = cardData;
    }
    /**
     * A null cardTemplateId falls back to "StandardCard", and a null cardData falls back to "{}".
     * Example: receiverUserId "u1" with no conversation id gives a singleChatReceiver string of
     * {"userId":"u1"}, escaped inside the outer JSON, and no openConversationId key.
     */
    public String toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("cardTemplateId", this.cardTemplateId == null ? "StandardCard" : this.cardTemplateId);
        // robotCode and cardBizId are added even when null, unlike the conditional fields below.
        json.addProperty("robotCode", this.robotCode);
        json.addProperty("cardBizId", this.cardBizId);
        if (this.openConversationId != null) {
            json.addProperty("openConversationId", this.openConversationId);
        }
        if (this.receiverUserId != null) {
            JsonObject receiver = new JsonObject();
            receiver.addProperty("userId", this.receiverUserId);
            json.addProperty("singleChatReceiver", receiver.toString());
        }
        if (this.callbackUrl != null) {
            json.addProperty("callbackUrl", this.callbackUrl);
        }
        json.addProperty("cardData", this.cardData == null ? "{}" : this.cardData.toString());
        return json.toString();
    }
}
