/*
 * Holds the code and msg of an API response. fromJson builds it from a response body, and toString
 * writes it back in the same JSON shape, which FsErrorException uses as its message.
 */
package com.zalmevel.sdk.feishu.error;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * 飞书接口错误信息（响应的 code、msg）
 */
public class FsError implements Serializable {
  private static final long serialVersionUID = -8543711318428961032L;

  /**
   * 飞书服务器返回的错误码，0 为成功
   */
  private int code;

  /**
   * 飞书服务器返回的错误信息
   */
  private String message;

  public FsError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  /**
   * 读取响应中的 code 与 msg；没有 code 的响应按成功处理
   */
  public static FsError fromJson(String json) {
    // A body that is not a JSON object throws a RuntimeException here, and SimpleRequestExecutor
    // catches it to build the error from the HTTP status instead.
    JsonObject jo = JsonParser.parseString(json).getAsJsonObject();
    JsonElement code = jo.get("code");
    JsonElement msg = jo.get("msg");
    // A JSON null code or msg is treated like an absent one, so {"code":null,"msg":"ok"} gives
    // code 0 and message ok.
    return new FsError(code == null || code.isJsonNull() ? 0 : code.getAsInt(),
        msg == null || msg.isJsonNull() ? null : msg.getAsString());
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * 与接口响应同样的 json 形式
   */
  @Override
  public String toString() {
    JsonObject jo = new JsonObject();
    jo.addProperty("code", this.code);
    jo.addProperty("msg", this.message);
    return jo.toString();
  }
}
