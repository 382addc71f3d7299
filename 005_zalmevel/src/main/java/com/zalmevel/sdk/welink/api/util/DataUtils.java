/*
 * Masks secret values in request data before it is logged.
 */
package com.zalmevel.sdk.welink.api.util;

/**
 * 请求数据处理
 */
public class DataUtils {

    /**
     * 日志中隐藏 secret 的值，其它数据原样返回
     */
    @SuppressWarnings("unchecked")
    public static <E> E handleDataWithSecret(E data) {
        if (data instanceof String) {
            // Replaces the value after a secret or client_secret key. For example,
            // client_secret=abc&x=1 becomes client_secret=******&x=1. Values that aren't strings
            // pass through unchanged.
            return (E) ((String) data).replaceAll("(\"?(client_)?secret\"?[=:]\"?)[^&\",}]+", "$1******");
        }
        return data;
    }
}
