/*
 * Carries an error code, a message and the raw response text. It is built by the builder for
 * errors without a body, or by fromJson from a response body and its HTTP status. A code of 0
 * means success, and SimpleRequestExecutor uses that to decide whether to throw. toString prefers
 * the raw JSON, so the exception message is the server's own text when there is one.
 */
package com.zalmevel.sdk.dingtalk.error;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zalmevel.sdk.dingtalk.util.json.GsonHelper;

import java.io.Serializable;

/**
 * 钉钉接口错误信息
 */
public class DdError implements Serializable {
    private static final long serialVersionUID = 4624580357207396231L;

    /**
     * 钉钉服务器返回的错误码
     */
    private int errorCode;

    /**
     * 钉钉服务器返回的错误信息
     */
    private String errorMsg;

    /**
     * 原始的JSON字符串
     */
    private String json;

    public DdError(int errorCode, String errorMsg, String json) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.json = json;
    }

    /**
     * 旧版接口（oapi）的 errcode/errmsg；新版接口（api）出错时返回 code/message 与 HTTP 状态码，
     * 错误码取 HTTP 状态码。
     *
     * @param json       响应内容
     * @param httpStatus HTTP 状态码
     */
    public static DdError fromJson(String json, int httpStatus) {
        JsonElement element;
        try {
            element = JsonParser.parseString(json);
        } catch (JsonParseException e) {
            return new DdError(httpStatus < 300 ? 0 : httpStatus, json, json);
        }
        if (!element.isJsonObject()) {
            return new DdError(httpStatus < 300 ? 0 : httpStatus, json, json);
        }
        JsonObject jo = element.getAsJsonObject();
        if (jo.has("errcode")) {
            // A JSON null errcode reads as 0 through getAsPrimitiveInt, and a non-numeric errcode
            // makes Gson throw.
            return new DdError(GsonHelper.getAsPrimitiveInt(jo.get("errcode")), GsonHelper.getString(jo, "errmsg"), json);
        }
        if (httpStatus >= 300) {
            // A missing code or message field appears as the word null in the text. For example, a
            // 403 with only message gives "null: " followed by the message.
            return new DdError(httpStatus, GsonHelper.getString(jo, "code") + ": " + GsonHelper.getString(jo, "message"), json);
        }
        return new DdError(0, null, json);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getJson() {
        return json;
    }

    public static DdErrorBuilder builder() {
        return new DdErrorBuilder();
    }

    @Override
    public String toString() {
        // json is null for builder-made errors, so those print the code and message form instead.
        if (this.json != null) {
            return this.json;
        }
        return "错误: Code=" + this.errorCode + ", Msg=" + this.errorMsg;
    }

    /**
     * Fields start at 0 and null, so a builder given only errorMsg still produces the success code
     * 0.
     */
    public static class DdErrorBuilder {
        private int errorCode;
        private String errorMsg;
        private String json;

        public DdErrorBuilder errorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public DdErrorBuilder errorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public DdErrorBuilder json(String json) {
            this.json = json;
            return this;
        }

        public DdError build() {
            return new DdError(errorCode, errorMsg, json);
        }
    }
}
