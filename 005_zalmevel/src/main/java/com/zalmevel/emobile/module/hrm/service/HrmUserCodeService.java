/*
 * Issues and reads authorization codes stored as HrmUserCodeEntity, on top of the generic
 * BaseService operations. Codes can be issued for an agent or an integrated system, for eteams, or
 * from a request that carries authorization parameters.
 */
package com.zalmevel.emobile.module.hrm.service;

import com.zalmevel.emobile.api.service.BaseService;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.agent.entity.AgentBaseEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserCodeEntity;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

/**
 * 授权码
 */
public interface HrmUserCodeService extends BaseService<HrmUserCodeEntity> {

	/**
	 * Takes appid, redirect_uri, response_type, scope and state under the same names as an OAuth
	 * 2.0 authorization request, plus an agentid.
	 */
	R createCode(String appid, String redirect_uri, String response_type, String scope, Integer agentid, String state,
			String requestUrl, SysBaseUserEntity baseUser) throws Exception;

	HrmUserCodeEntity getAgentOrIntegrateAuthCode(AgentBaseEntity agent, IntegrateOutsysInfoEntity outSysInfo,
			SysBaseUserEntity baseUser, Integer openType, String requestUrl) throws Exception;

	HrmUserCodeEntity getEteamsAuthCode(SysBaseUserEntity baseUser, Integer openType, String requestUrl) throws Exception;

	R getAuthCode(String requestDomain, SysBaseUserEntity baseUser) throws Exception;
}
