/*
 * Hook for reworking the standard result of opening an agent's home page or a message. Each method
 * receives the arguments of the matching AgentBaseService call plus that call's result r, and
 * returns the R to use.
 */
package com.zalmevel.emobile.module.agent.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.msg.vo.AgentMsgVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import javax.servlet.http.HttpServletRequest;

/**
 * 客户定制：打开应用主页、具体消息时对标准结果再处理（无实现时用标准结果）
 */
public interface CustomAgentBaseService {

	R homeLinkForClient(String corpid, Integer agentid, int emClientType, String param, SysBaseUserEntity user,
			Integer openType, HttpServletRequest request, R r) throws Exception;

	R msgLinkForClient(AgentMsgVo agentMsgVo, SysBaseUserEntity user, HttpServletRequest request, R r) throws Exception;
}
