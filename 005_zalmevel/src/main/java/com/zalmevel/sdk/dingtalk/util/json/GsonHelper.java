/*
 * Reads values from Gson trees and treats a missing member the same as a JSON null. The String and
 * Integer readers return null in that case, and getAsPrimitiveInt returns 0.
 */
package com.zalmevel.sdk.dingtalk.util.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Gson 取值辅助方法，空元素与 JSON null 一律按缺省值处理
 */
public class GsonHelper {

    public static boolean isNull(JsonElement element) {
        return element == null || element.isJsonNull();
    }

    public static boolean isNotNull(JsonElement element) {
        return !isNull(element);
    }

    public static String getAsString(JsonElement element) {
        return isNull(element) ? null : element.getAsString();
    }

    public static Integer getAsInteger(JsonElement element) {
        // Non-null elements go straight to getAsInt. A numeric string such as "12" converts, but a
        // non-numeric string or an object throws.
        return isNull(element) ? null : element.getAsInt();
    }

    public static int getAsPrimitiveInt(JsonElement element) {
        Integer r = getAsInteger(element);
        return r == null ? 0 : r;
    }

    public static String getString(JsonObject json, String property) {
        return getAsString(json.get(property));
    }
}
