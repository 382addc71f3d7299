package com.zalmevel.sdk.dingtalk.common.http;

import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.io.IOException;

/**
 * 网络请求执行器
 *
 * @param <T> 返回值类型
 * @param <E> 请求参数类型
 */
public interface RequestExecutor<T, E> {

    /**
     * 请求执行
     *
     * @param uri  请求地址（已带 access_token）
     * @param data 请求数据
     */
    T execute(String uri, E data) throws DdErrorException, IOException;
}
