/*
 * Tag service bound to the shared DdService through its constructor; it declares no calls of its
 * own.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.api.DdTagService;

/**
 * 标签服务（接口未声明方法）
 */
public class DdTagServiceImpl implements DdTagService {

    private final DdService mainService;

    public DdTagServiceImpl(DdService mainService) {
        this.mainService = mainService;
    }
}
