package com.zalmevel.emobile.plugin.httpclient;

/**
 * 可选的HttpClient上下文Bean，存在时由HttpClientAutoConfiguration交给HttpClientUtils
 */
public interface HttpClientContext {

}
