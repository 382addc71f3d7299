/*
 * Builds the send-message request body: toJson picks the addressing keys from cid and toUser, and
 * msg adds a message object whose shape follows msgType. Addressing and content are chosen
 * independently, so any msgType is combined with each of the three addressing branches.
 */
package com.zalmevel.sdk.dingtalk.bean.message;

import com.google.gson.JsonObject;
import com.zalmevel.sdk.dingtalk.api.DdConsts;

import java.io.Serializable;

/**
 * 消息。有 toUser 与 cid 时发到群聊（chatid=cid），仅有 cid 时发到会话（sender=toUser 为空时取 sender），
 * 否则作为工作通知发给 toUser/toParty（多个用英文逗号分隔）或全员。
 */
public class DdMessage implements Serializable {
    private static final long serialVersionUID = -7140993418446584049L;

    /**
     * Written only in the work-notice branch, where it goes out as agent_id even when null.
     */
    private String agentId;
    private String toUser;
    private String toParty;
    /**
     * Primitive, so it defaults to false, and to_all_user is always written in the work-notice
     * branch.
     */
    private boolean toAllUser;
    private String cid;
    private String sender;
    /**
     * 见 DdConsts.MsgType
     */
    private String msgType;
    /**
     * text 的内容；link、action_card、oa 的正文
     */
    private String content;
    private String title;
    private String url;
    private String picUrl;
    private String mediaId;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getToParty() {
        return toParty;
    }

    public void setToParty(String toParty) {
        this.toParty = toParty;
    }

    public boolean isToAllUser() {
        return toAllUser;
    }

    public void setToAllUser(boolean toAllUser) {
        this.toAllUser = toAllUser;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
    public String toJson() {
        JsonObject json = new JsonObject();
        // An empty cid counts as absent, the same as null.
        if (this.cid != null && !this.cid.isEmpty()) {
            if (this.toUser != null && !this.toUser.isEmpty()) {
                // toUser only selects this branch and its value is not sent, e.g. cid c1 with
                // toUser u1 gives {"chatid":"c1","msg":{...}}.
                json.addProperty("chatid", this.cid);
            } else {
                json.addProperty("cid", this.cid);
                // sender is added even when null, as a JSON null.
                json.addProperty("sender", this.sender);
            }
        } else {
            json.addProperty("agent_id", this.agentId);
            // Each list is passed on as the single comma-separated string given, and is left out
            // when null or empty.
            if (this.toUser != null && !this.toUser.isEmpty()) {
                json.addProperty("userid_list", this.toUser);
            }
            if (this.toParty != null && !this.toParty.isEmpty()) {
                json.addProperty("dept_id_list", this.toParty);
            }
            json.addProperty("to_all_user", this.toAllUser);
        }
        // msg is added in every branch.
        json.add("msg", msg());
        return json.toString();
    }

    private JsonObject msg() {
        // Defaulting a null type to TEXT also keeps the string switch below from throwing
        // NullPointerException.
        String type = this.msgType == null ? DdConsts.MsgType.TEXT : this.msgType;
        JsonObject msg = new JsonObject();
        msg.addProperty("msgtype", type);
        JsonObject body = new JsonObject();
        // Case labels need the DdConsts.MsgType values to be compile-time constants; an unlisted
        // type falls to default and is sent with only content.
        switch (type) {
            case DdConsts.MsgType.IMAGE:
            case DdConsts.MsgType.FILE:
                // Image and file messages send just mediaId, such as the id from
                // DdMediaUploadResult.
                body.addProperty("media_id", this.mediaId);
                break;
            case DdConsts.MsgType.LINK:
                body.addProperty("messageUrl", this.url);
                body.addProperty("picUrl", this.picUrl);
                body.addProperty("title", this.title);
                body.addProperty("text", this.content);
                break;
            case DdConsts.MsgType.ACTION_CARD:
                body.addProperty("title", this.title);
                body.addProperty("markdown", this.content);
                // title is reused as the single button title, and url as its link.
                body.addProperty("single_title", this.title);
                body.addProperty("single_url", this.url);
                break;
            case DdConsts.MsgType.OA:
                // title fills both the head text and the OA body title; message_url sits on the
                // outer body, next to head and body.
                JsonObject head = new JsonObject();
                head.addProperty("text", this.title);
                JsonObject oaBody = new JsonObject();
                oaBody.addProperty("title", this.title);
                oaBody.addProperty("content", this.content);
                body.addProperty("message_url", this.url);
                body.add("head", head);
                body.add("body", oaBody);
                break;
            default:
                body.addProperty("content", this.content);
        }
        // The body is nested under a key equal to the type, so the type appears twice, as in
        // {"msgtype":type, type:{"content":...}} for the default case.
        msg.add(type, body);
        return msg;
    }
}
