package com.zalmevel.sdk.welink.api.impl;

/**
 * 默认情况下使用 Apache Http Client 组件实现
 * 1. 如果需要自定义 HttpClient 参数
 * 2. 如果想使用不同的 http 客户端组件 (比如 OK Http)
 * 请自行继承 {@link WlServiceAbstractImpl} 类实现
 *
 */
public class WlServiceImpl extends WlServiceApacheHttpClientImpl {


}
