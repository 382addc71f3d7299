package com.zalmevel.sdk.feishu.api;

/**
 * OAuth2服务（调用方未使用任何方法）
 */
public interface FsOAuth2Service {
}
