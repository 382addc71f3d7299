package com.zalmevel.emobile.module.e10.service;

/**
 * E10消息服务（消息基础接口注入，暂无调用的方法）
 */
public interface E10MsgService {
}
