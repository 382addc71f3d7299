/*
 * Defines the operations on enterprise agents used by admin screens and by clients, implemented in
 * this document by AgentBaseServiceImpl. Admin methods take the acting user's id and tenant and
 * return an R that carries either data or an error code. Client methods take the logged-in
 * SysBaseUserEntity and filter by status and visibility. The link methods return a URL to open for
 * one agent, and the getOutSysAuthUseridByAuthBaseUser overloads translate a platform user into an
 * external system's user id.
 */
package com.zalmevel.emobile.module.agent.service;

import com.zalmevel.emobile.api.service.BaseService;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.agent.entity.AgentBaseEntity;
import com.zalmevel.emobile.module.agent.vo.AgentAuthCodeVo;
import com.zalmevel.emobile.module.agent.vo.AgentShareVo;
import com.zalmevel.emobile.module.agent.vo.CreateAgentVo;
import com.zalmevel.emobile.module.agent.vo.SetAgentVo;
import com.zalmevel.emobile.module.agent.vo.SetAppVo;
import com.zalmevel.emobile.module.agent.vo.SetUrlVo;
import com.zalmevel.emobile.module.agent.vo.SetViewVo;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.msg.vo.AgentMsgVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 企业应用
 */
public interface AgentBaseService extends BaseService<AgentBaseEntity> {

	/**
	 * id is the internal key to assign; when it is blank the implementation generates a UUID. The
	 * agentid is always assigned by the service and written back into createVo.
	 */
	R create(CreateAgentVo createVo, String baseUserId, String tenantId, String id) throws Exception;

	R update(CreateAgentVo createVo, String baseUserId, String tenantId) throws Exception;

	R set(SetAgentVo setVo, String baseUserId, String tenantId) throws Exception;

	R setview(SetViewVo setViewVo, String baseUserId, String tenantId) throws Exception;

	R seturl(SetUrlVo setUrlVo, String baseUserId, String tenantId) throws Exception;

	R setapp(SetAppVo setAppVo, String baseUserId, String tenantId) throws Exception;

	R resetsecret(String agentid, String baseUserId, String tenantId) throws Exception;

	R get(String agentid, SysBaseUserEntity user, String tenantId) throws Exception;

	R delete(String agentid, String baseUserId, String tenantId) throws Exception;

	/**
	 * Null filters are passed to the DAO as null. pagenum and pagesize page the list only when
	 * both are positive, and the total counts all matches either way.
	 */
	R list(SysBaseUserEntity user, Integer pagenum, Integer pagesize, String clienttype, Integer agentid, Integer agentCate,
			Integer agentType, Integer isDialog, String agentName, Integer status, Integer isshowinstore, String tenantId,
			String relevanceIntegrateSysId) throws Exception;

	R listForExtendmenu(SysBaseUserEntity user) throws Exception;

	R setstatus(int agentid, int status, String baseUserId, String tenantId) throws Exception;

	R delrepeatAgent() throws Exception;

	R listForClient(SysBaseUserEntity user, String corpid, String clienttype, Integer agentType, String version) throws Exception;

	R getForClient(SysBaseUserEntity user, String id) throws Exception;

	/**
	 * Returns null rather than an error when the agent is missing, disabled, hidden from the user,
	 * or not meant for clientType; a null clientType turns that last check off.
	 */
	Map<String, Object> getAgentDataForClientById(String id, SysBaseUserEntity user, String clientType) throws Exception;

	R homeLinkForClient(String corpid, Integer agentid, int emClientType, String param, SysBaseUserEntity user,
			Integer openType, HttpServletRequest request) throws Exception;

	R manageLinkForClient(String corpid, Integer agentid, int emClientType, SysBaseUserEntity user, Integer openType,
			HttpServletRequest request) throws Exception;

	R countLinkForClient(String corpid, Integer agentid, Integer emClientType, SysBaseUserEntity user, Integer openType,
			Integer manual, HttpServletRequest request) throws Exception;

	R extendLinkForClient(String corpid, Integer agentid, int emClientType, SysBaseUserEntity user, Integer openType,
			HttpServletRequest request) throws Exception;

	R msgLinkForClient(AgentMsgVo agentMsgVo, SysBaseUserEntity user, HttpServletRequest request) throws Exception;

	R shareLinkForClient(AgentShareVo agentShareVo, SysBaseUserEntity user, Integer openType, HttpServletRequest request) throws Exception;

	R getAgentAuthCode(AgentAuthCodeVo agentAuthCodeVo, SysBaseUserEntity user, Integer openType, String requestDomain) throws Exception;

	/**
	 * Returns a count, not a boolean: the number of the tenant's agents whose redirect domain
	 * matches.
	 */
	int checkRedirectUri(String redirectDomain, String tenantId) throws Exception;

	/**
	 * Both overloads return authuserid, ecuserid and mainuserid. A checkRelevance of 1 turns a
	 * missing external mapping into an error, and a needEcUserid of 1 fills ecuserid.
	 */
	R getOutSysAuthUseridByAuthBaseUser(AgentBaseEntity agent, String baseUserId, int checkRelevance, int needEcUserid) throws Exception;

	R getOutSysAuthUseridByAuthBaseUser(IntegrateOutsysInfoEntity outSysInfo, String baseUserId, int checkRelevance, int needEcUserid) throws Exception;
}
