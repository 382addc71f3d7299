/*
 * Models an outgoing message and renders it as a request body in toJson, its only method with
 * logic. toJson checks the three id lists first, so the single-target fields are read only when
 * every list is null or empty. If both kinds are set, the batch shape is produced. The shared
 * notEmpty test treats a null list and an empty list the same way.
 */
package com.zalmevel.sdk.feishu.bean.message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 消息。部门、open_id、user_id 列表任一不为空时批量发送（content 为对象，卡片放在 card 下）；
 * 否则发给单个会话或用户（receive_id 取 openId、chatId、userId 中第一个不为空的，content 为 json 字符串）。
 * senderId 不发送，只用于以该用户身份发送时取用户 token。
 */
public class FsMessage implements Serializable {
  private static final long serialVersionUID = -2282541390226318455L;

  /**
   * text、post、image、interactive 等
   */
  private String msgType;
  /**
   * 消息内容，如 {"text":"..."}
   */
  private JsonObject content;
  private String chatId;
  private String openId;
  private String userId;
  private List<String> departmentIds;
  private List<String> openIds;
  private List<String> userIds;
  private String senderId;

  public String getMsgType() {
      return msgType;
  }

  public void setMsgType(String msgType) {
      this.msgType = msgType;
  }

  public JsonObject getContent() {
      return content;
  }

  public void setContent(JsonObject content) {
      this.content = content;
  }

  public String getChatId() {
      return chatId;
  }

  public void setChatId(String chatId) {
      this.chatId = chatId;
  }

  public String getOpenId() {
      return openId;
  }

  public void setOpenId(String openId) {
      this.openId = openId;
  }

  public String getUserId() {
      return userId;
  }

  public void setUserId(String userId) {
      this.userId = userId;
  }

  public List<String> getDepartmentIds() {
      return departmentIds;
  }

  public void setDepartmentIds(List<String> departmentIds) {
      this.departmentIds = departmentIds;
  }

  public List<String> getOpenIds() {
      return openIds;
  }

  public void setOpenIds(List<String> openIds) {
      this.openIds = openIds;
  }

  public List<String> getUserIds() {
      return userIds;
  }

  public void setUserIds(List<String> userIds) {
      this.userIds = userIds;
  }

  public String getSenderId() {
      return senderId;
  }

  public void setSenderId(String senderId) {
      this.senderId = senderId;
  }
  public String toJson() {
    JsonObject json = new JsonObject();
    // A null msgType becomes text, and this resolved value also decides further down whether the
    // batch body goes under card.
    String type = this.msgType == null ? "text" : this.msgType;
    json.addProperty("msg_type", type);
    // A null content becomes an empty object, so both shapes always carry a content or card entry.
    JsonObject body = this.content == null ? new JsonObject() : this.content;
    if (notEmpty(this.departmentIds) || notEmpty(this.openIds) || notEmpty(this.userIds)) {
      Gson gson = new Gson();
      if (notEmpty(this.departmentIds)) {
        json.add("department_ids", gson.toJsonTree(this.departmentIds));
      }
      if (notEmpty(this.openIds)) {
        json.add("open_ids", gson.toJsonTree(this.openIds));
      }
      if (notEmpty(this.userIds)) {
        json.add("user_ids", gson.toJsonTree(this.userIds));
      }
      // Batch mode adds the object itself, so {"text":"hi"} stays a nested object.
      json.add("interactive".equals(type) ? "card" : "content", body);
      return json.toString();
    }
    // Only null checks are made here, so an empty-string openId still wins over a set chatId.
    json.addProperty("receive_id", this.openId != null ? this.openId : this.chatId != null ? this.chatId : this.userId);
    // Each non-null single id is also written under its own key, next to receive_id.
    if (this.chatId != null) {
      json.addProperty("chat_id", this.chatId);
    }
    if (this.openId != null) {
      json.addProperty("open_id", this.openId);
    }
    if (this.userId != null) {
      json.addProperty("user_id", this.userId);
    }
    // Single mode sends content as a string value holding the object's JSON text, not as a nested
    // object.
    json.addProperty("content", body.toString());
    return json.toString();
  }

  private static boolean notEmpty(List<String> list) {
    return list != null && !list.isEmpty();
  }
}
