/*
 * Turns a message-send response into code, msg, message id and the raw text, and does not throw on
 * a non-zero code, so callers read getCode to judge the outcome. A null input yields null.
 */
package com.zalmevel.sdk.feishu.bean.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * 消息发送结果（data.message_id）
 */
public class FsMessageSendResult implements Serializable {
  private static final long serialVersionUID = 8419186620356458066L;

  private int code;
  private String msg;
  private String messageId;
  /**
   * 原始响应
   */
  private String json;

  public int getCode() {
      return code;
  }

  public void setCode(int code) {
      this.code = code;
  }

  public String getMsg() {
      return msg;
  }

  public void setMsg(String msg) {
      this.msg = msg;
  }

  public String getMessageId() {
      return messageId;
  }

  public void setMessageId(String messageId) {
      this.messageId = messageId;
  }

  public String getJson() {
      return json;
  }

  public void setJson(String json) {
      this.json = json;
  }
  public static FsMessageSendResult fromJson(String json) {
    if (json == null) {
      return null;
    }
    JsonObject jo = JsonParser.parseString(json).getAsJsonObject();
    FsMessageSendResult result = new FsMessageSendResult();
    // A missing code reads as 0 and a missing msg as null, so a body with neither looks like
    // success.
    result.setCode(jo.has("code") ? jo.get("code").getAsInt() : 0);
    result.setMsg(jo.has("msg") ? jo.get("msg").getAsString() : null);
    JsonElement data = jo.get("data");
    // messageId stays null unless data is an object holding message_id; for example,
    // {"code":0,"data":{}} gives none.
    if (data != null && data.isJsonObject() && data.getAsJsonObject().has("message_id")) {
      result.setMessageId(data.getAsJsonObject().get("message_id").getAsString());
    }
    result.setJson(json);
    return result;
  }
}
