package com.zalmevel.sdk.welink.common.http;

/**
 * HTTP实现类型
 *
 */
public enum HttpType {

    /**
     * 使用JoddHttp
     */
    JODD_HTTP,

    /**
     * 使用Apache HttpClient
     */
    APACHE_HTTP,

    /**
     * 使用OkHttp
     */
    OK_HTTP

}
