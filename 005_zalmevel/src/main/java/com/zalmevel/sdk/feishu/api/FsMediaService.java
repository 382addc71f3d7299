package com.zalmevel.sdk.feishu.api;

/**
 * 媒体文件服务（调用方未使用任何方法）
 */
public interface FsMediaService {
}
