/*
 * A present value of another kind still goes through getAsString or getAsInt, so getInteger turns
 * the string "12" into 12 but throws on "abc".
 */
package com.zalmevel.sdk.feishu.util.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Gson 取值辅助方法，属性缺失或为 JSON null 时返回 null
 */
public class GsonHelper {

  public static String getString(JsonObject json, String property) {
    JsonElement element = json.get(property);
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  public static Integer getInteger(JsonObject json, String property) {
    JsonElement element = json.get(property);
    return element == null || element.isJsonNull() ? null : element.getAsInt();
  }
}
