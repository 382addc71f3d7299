/*
 * Declares the contract for creating an agent, which returns an Integer, and for listing all
 * agents; both calls can throw DdErrorException.
 */
package com.zalmevel.sdk.dingtalk.api;

import com.zalmevel.sdk.dingtalk.bean.DdAgent;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.util.List;

public interface DdAgentService {

    /**
     * 创建酷应用
     *
     * @param agent agent
     * @return java.lang.Integer
     **/
    Integer create(DdAgent agent) throws DdErrorException;

    /**
     * 获取酷应用列表
     *
     * @return java.util.List<com.zalmevel.sdk.dingtalk.bean.DdAgent>
     **/
    List<DdAgent> list() throws DdErrorException;
}
