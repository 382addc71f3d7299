package com.zalmevel.sdk.feishu.api;

/**
 * 用户服务（调用方未使用任何方法）
 */
public interface FsUserService {
}
