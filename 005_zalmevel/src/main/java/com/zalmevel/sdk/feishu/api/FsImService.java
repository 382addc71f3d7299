package com.zalmevel.sdk.feishu.api;

/**
 * IM服务（调用方未使用任何方法）
 */
public interface FsImService {
}
