/*
 * Turns the raw body of a message-send call into a result object. fromJson reads whichever
 * identifier the response carries and leaves the others null. It also keeps the whole body in
 * json, so callers can reach fields that are not mapped here.
 */
package com.zalmevel.sdk.dingtalk.bean.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.sdk.dingtalk.util.json.GsonHelper;

import java.io.Serializable;

/**
 * 消息发送结果：工作通知返回 task_id，群消息返回 messageId，会话消息返回 receiver，
 * 机器人卡片返回 processQueryKey，互动卡片返回 result.outTrackId
 */
public class DdMessageSendResult implements Serializable {
    private static final long serialVersionUID = 916455987193190004L;

    private Long taskId;
    private String messageId;
    private String receiver;
    private String processQueryKey;
    private String outTrackId;
    /**
     * 原始响应
     */
    private String json;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getProcessQueryKey() {
        return processQueryKey;
    }

    public void setProcessQueryKey(String processQueryKey) {
        this.processQueryKey = processQueryKey;
    }

    public String getOutTrackId() {
        return outTrackId;
    }

    public void setOutTrackId(String outTrackId) {
        this.outTrackId = outTrackId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
    /**
     * Returns null for null input. Any other string must parse to a JSON object, or Gson throws.
     * Each field is read on its own, so {"task_id":7} gives taskId 7 and leaves messageId,
     * receiver, processQueryKey and outTrackId null.
     */
    public static DdMessageSendResult fromJson(String json) {
        if (json == null) {
            return null;
        }
        JsonObject jo = JsonParser.parseString(json).getAsJsonObject();
        DdMessageSendResult result = new DdMessageSendResult();
        // task_id gets its own guard because it is the only numeric field. When it is missing or
        // JSON null, taskId stays null rather than becoming 0.
        if (GsonHelper.isNotNull(jo.get("task_id"))) {
            result.setTaskId(jo.get("task_id").getAsLong());
        }
        result.setMessageId(GsonHelper.getString(jo, "messageId"));
        result.setReceiver(GsonHelper.getString(jo, "receiver"));
        result.setProcessQueryKey(GsonHelper.getString(jo, "processQueryKey"));
        // outTrackId sits one level down, under result. It is read only when result is an object,
        // so a scalar or array result is skipped without error.
        JsonElement res = jo.get("result");
        if (GsonHelper.isNotNull(res) && res.isJsonObject()) {
            result.setOutTrackId(GsonHelper.getString(res.getAsJsonObject(), "outTrackId"));
        }
        result.setJson(json);
        return result;
    }
}
