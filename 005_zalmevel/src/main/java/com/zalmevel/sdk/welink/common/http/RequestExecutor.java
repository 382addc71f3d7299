package com.zalmevel.sdk.welink.common.http;

import com.zalmevel.sdk.welink.error.WlErrorException;

import java.io.IOException;

/**
 * 网络请求执行器
 */
public interface RequestExecutor<T, E> {

    /**
     * 请求执行
     * @param uri 请求地址
     * @param accessToken access_token
     * @param data 请求数据
     * @throws WlErrorException
     * @throws IOException
     */
    T execute(String uri, String accessToken, E data) throws WlErrorException, IOException;

}
