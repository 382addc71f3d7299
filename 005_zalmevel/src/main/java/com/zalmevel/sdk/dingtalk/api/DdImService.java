/*
 * Declares group-session creation and update, each taking its own request bean. Creation returns a
 * CreateGroupResponse, update reports its outcome as a boxed Boolean, and both can throw
 * DdErrorException.
 */
package com.zalmevel.sdk.dingtalk.api;

import com.zalmevel.sdk.dingtalk.bean.im.CreateGroupRequest;
import com.zalmevel.sdk.dingtalk.bean.im.CreateGroupResponse;
import com.zalmevel.sdk.dingtalk.bean.im.UpdateGroupRequest;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

public interface DdImService {
    /**
     * 创建群会话
     *
     * @param request  请求体
     * @return 创建结果
     * @throws DdErrorException dd错误异常
     */
    CreateGroupResponse groupCreate(CreateGroupRequest request) throws DdErrorException;

    /**
     * 更新群会话
     *
     * @param request  请求体
     * @return 是否更新成功
     * @throws DdErrorException dd错误异常
     */
    Boolean groupUpdate(UpdateGroupRequest request) throws DdErrorException;
}
