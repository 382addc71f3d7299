/*
 * Represents a work record for a user and converts it both ways: toJson builds the add-record
 * request body and fromJson reads one record from a by-user response. The two sides use different
 * keys for the form items, formItemList when writing and forms when reading, and fromJson fills
 * only record id, create time, title, url and forms.
 */
package com.zalmevel.sdk.dingtalk.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 工作记录（待办）
 */
public class DdWorkRecord implements Serializable {
    private static final long serialVersionUID = -8526512154932478233L;

    private String recordId;
    private String userid;
    /**
     * 毫秒
     */
    private Long createTime;
    private String title;
    private String url;
    private String pcUrl;
    private String sourceName;
    /**
     * 表单：标题 -> 内容
     */
    private Map<String, String> forms;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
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

    public String getPcUrl() {
        return pcUrl;
    }

    public void setPcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public Map<String, String> getForms() {
        return forms;
    }

    public void setForms(Map<String, String> forms) {
        this.forms = forms;
    }
    /**
     * 新增工作记录的请求体
     */
    public String toJson() {
        JsonObject json = new JsonObject();
        // recordId is never written; userid, title, url, pc_url and source_name are sent even when
        // null, as JSON nulls.
        json.addProperty("userid", this.userid);
        // An unset createTime is replaced by the current time in milliseconds on each call, so two
        // calls on the same record can send different times.
        json.addProperty("create_time", this.createTime == null ? System.currentTimeMillis() : this.createTime);
        json.addProperty("title", this.title);
        json.addProperty("url", this.url);
        json.addProperty("pc_url", this.pcUrl);
        json.addProperty("source_name", this.sourceName);
        // formItemList is always present, as an empty array when forms is null or empty.
        JsonArray formItemList = new JsonArray();
        if (this.forms != null) {
            // Items follow the map's iteration order; a LinkedHashMap keeps insertion order, e.g.
            // {a=1, b=2} gives [{title:a, content:1}, {title:b, content:2}].
            for (Map.Entry<String, String> e : this.forms.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("title", e.getKey());
                item.addProperty("content", e.getValue());
                formItemList.add(item);
            }
        }
        json.add("formItemList", formItemList);
        return json.toString();
    }

    /**
     * 读取 getbyuserid 返回的记录
     */
    public static DdWorkRecord fromJson(JsonObject json) {
        DdWorkRecord record = new DdWorkRecord();
        // An absent key maps to null, but a key present with a JSON null makes getAsString or
        // getAsLong throw.
        record.setRecordId(json.has("record_id") ? json.get("record_id").getAsString() : null);
        record.setCreateTime(json.has("create_time") ? json.get("create_time").getAsLong() : null);
        record.setTitle(json.has("title") ? json.get("title").getAsString() : null);
        record.setUrl(json.has("url") ? json.get("url").getAsString() : null);
        // LinkedHashMap keeps the array order; two items with the same title keep only the later
        // content.
        Map<String, String> forms = new LinkedHashMap<>();
        if (json.has("forms")) {
            // Each item needs both title and content; if one is missing, get returns null and the
            // call throws NullPointerException.
            json.getAsJsonArray("forms").forEach(f -> forms.put(f.getAsJsonObject().get("title").getAsString(),
                    f.getAsJsonObject().get("content").getAsString()));
        }
        // forms is never null after this, even when the key is absent, while userid, pcUrl and
        // sourceName stay null.
        record.setForms(forms);
        return record;
    }
}
