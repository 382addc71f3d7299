/*
 * Null-tolerant readers for Gson elements in the WeLink code. A missing member and a JSON null
 * both map to null for strings or 0 for ints.
 */
package com.zalmevel.sdk.welink.util.json;

import com.google.gson.JsonElement;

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

    /**
     * A value that is present but not numeric still makes getAsInt throw.
     */
    public static int getAsPrimitiveInt(JsonElement element) {
        return isNull(element) ? 0 : element.getAsInt();
    }
}
