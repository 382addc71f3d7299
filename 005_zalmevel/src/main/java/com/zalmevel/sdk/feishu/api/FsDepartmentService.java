package com.zalmevel.sdk.feishu.api;

/**
 * 部门服务（调用方未使用任何方法）
 */
public interface FsDepartmentService {
}
