/*
 * Implements agent maintenance and client access on top of AgentBaseDao and the agent cache. Admin
 * operations first check isTenantAdmin, then resolve the agent with getAgent (tenant plus numeric
 * agentid, through AgentCacheUtil), change fields, and persist through saveAgent, which stamps the
 * update and removes the cache entry. Client operations keep only agents with status 1 that pass
 * isVisible. The link methods go through clientAgent and link, which pick one of the agent's URLs
 * and return it with display fields. The last two methods map a platform user id to an external
 * system's user id through HrmIdConvertUtils.
 */
package com.zalmevel.emobile.module.agent.service.impl;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.api.service.impl.AbstractBaseServiceImpl;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.AgentCacheUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.HrmIdConvertUtils;
import com.zalmevel.emobile.module.agent.dao.AgentBaseDao;
import com.zalmevel.emobile.module.agent.entity.AgentBaseEntity;
import com.zalmevel.emobile.module.agent.service.AgentBaseService;
import com.zalmevel.emobile.module.agent.vo.AgentAuthCodeVo;
import com.zalmevel.emobile.module.agent.vo.AgentShareVo;
import com.zalmevel.emobile.module.agent.vo.CreateAgentVo;
import com.zalmevel.emobile.module.agent.vo.SetAgentVo;
import com.zalmevel.emobile.module.agent.vo.SetAppVo;
import com.zalmevel.emobile.module.agent.vo.SetUrlVo;
import com.zalmevel.emobile.module.agent.vo.SetViewVo;
import com.zalmevel.emobile.module.hrm.entity.HrmUserCodeEntity;
import com.zalmevel.emobile.module.hrm.service.HrmUserCodeService;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.msg.vo.AgentMsgVo;
import com.zalmevel.emobile.module.setting.service.SettingRightService;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 企业应用：管理端维护应用，客户端按可见范围获取应用及打开链接
 */
@Service("agentBaseService")
public class AgentBaseServiceImpl extends AbstractBaseServiceImpl<AgentBaseEntity> implements AgentBaseService {

	/** 新租户第一个应用的agentid */
	private static final int FIRST_AGENTID = 1000001;

	/**
	 * Source of agent rows for queries, counts and deletes; getAgent reads through AgentCacheUtil
	 * instead, which is why writes are followed by removeAgentCache.
	 */
	@Resource
	private AgentBaseDao agentBaseDao;

	/**
	 * Optional bean (required = false): it stays null when no HrmUserCodeService exists, and
	 * getAgentAuthCode checks for that before use.
	 */
	@Autowired(required = false)
	private HrmUserCodeService hrmUserCodeService;

	@Resource
	@Lazy
	private SettingRightService settingRightService;

	@Override
	public BaseDao<AgentBaseEntity> getDao() {
		return agentBaseDao;
	}

	@Override
	public R create(CreateAgentVo createVo, String baseUserId, String tenantId, String id) throws Exception {
		// Non-admins get error 50002 before anything is read or written; update, set, setview,
		// seturl, setapp, resetsecret, get, delete and setstatus open with the same check.
		if (!isTenantAdmin(baseUserId, tenantId)) {
			return ErrcodeUtil.getR(50002);
		}
		// Agentids are sequential per tenant: the highest existing one plus one, or FIRST_AGENTID
		// for a tenant with none. Example: a max of 1000005 gives 1000006, and null gives 1000001.
		Integer max = agentBaseDao.queryMaxAgentid(tenantId);
		AgentBaseEntity agent = new AgentBaseEntity();
		// A caller-supplied id is kept; a blank or null id gets a fresh UUID.
		agent.setId(StringUtils.isBlank(id) ? IdUtils.getUuidByJdk(true) : id);
		agent.setAgentid(max == null ? FIRST_AGENTID : max + 1);
		// copy runs after id and agentid are set and never touches them, so the VO's own agentid
		// has no effect on creation.
		copy(createVo, agent);
		// The secret is generated here, never taken from the request. In this class it is also
		// exposed by get and resetsecret.
		agent.setSecret(IdUtils.getUuidByJdk(true));
		agent.setTenantId(tenantId);
		// New agents start with status 1, the value that client queries and clientAgent require.
		agent.setStatus(1);
		agent.setCreateTime(new Date());
		agent.setCreateUserId(baseUserId);
		agentBaseDao.save(agent);
		// Writes the assigned agentid back into the caller's VO so the caller can use it after the
		// call.
		createVo.setAgentid(agent.getAgentid());
		return R.ok().put("id", agent.getId()).put("agentid", agent.getAgentid()).put("secret", agent.getSecret()).put("name", agent.getName());
	}

	/**
	 * 租户管理员（admin_type 1或2）才能维护应用
	 */
	private boolean isTenantAdmin(String baseUserId, String tenantId) throws Exception {
		Integer adminType = settingRightService.getTenantAdminType(baseUserId, tenantId);
		return adminType != null && (adminType == 1 || adminType == 2);
	}

	/**
	 * Copies every descriptive field, nulls included, so update clears any of these fields that
	 * the request leaves out. Secret, status, URLs, app settings and view users are not copied.
	 */
	private void copy(CreateAgentVo vo, AgentBaseEntity agent) {
		agent.setName(vo.getName());
		agent.setDescription(vo.getDescription());
		agent.setLogo(vo.getLogo());
		agent.setAgentType(vo.getAgent_type());
		agent.setAgentCate(vo.getAgent_cate());
		agent.setIsDialog(vo.getIs_dialog());
		agent.setClientType(vo.getClient_type());
		agent.setIsShowInStore(vo.getIsshowinstore());
		agent.setShowOrder(vo.getShow_order());
		agent.setRelevanceIntegrateSysId(vo.getRelevance_integrate_sys_id());
	}

	/**
	 * 按租户和agentid取应用，不存在时为null
	 */
	private AgentBaseEntity getAgent(Object agentid, String tenantId) {
		// Null or non-digit input (including "-1" or "") yields null, which callers turn into
		// error 41041. A digit string beyond int range passes isNumeric and makes Integer.valueOf
		// throw NumberFormatException.
		if (agentid == null || !StringUtils.isNumeric(agentid.toString())) {
			return null;
		}
		// Agentids repeat across tenants because create numbers them per tenant, so the agentid is
		// first mapped together with tenantId to the internal id that getAgentCache takes.
		return AgentCacheUtil.getAgentCache(AgentCacheUtil.agentOpenId2Id(Integer.valueOf(agentid.toString()), tenantId, true), true);
	}

	/**
	 * Shared tail of the mutating admin methods other than create and delete. It stamps who
	 * changed the agent and when, writes the row, then removes the agent's cache entry. Callers
	 * can extend the returned R, as resetsecret does.
	 */
	private R saveAgent(AgentBaseEntity agent, String baseUserId) {
		agent.setUpdateTime(new Date());
		agent.setUpdateUserId(baseUserId);
		agentBaseDao.update(agent);
		AgentCacheUtil.removeAgentCache(agent);
		return R.ok().put("agentid", agent.getAgentid()).put("name", agent.getName());
	}

	@Override
	public R update(CreateAgentVo createVo, String baseUserId, String tenantId) throws Exception {
		if (!isTenantAdmin(baseUserId, tenantId)) {
			return ErrcodeUtil.getR(50002);
		}
		AgentBaseEntity agent = getAgent(createVo.getAgentid(), tenantId);
		if (agent == null) {
			return ErrcodeUtil.getR(41041);
		}
		// Replaces all copied fields: an omitted description, logo and so on becomes null. set is
		// the partial alternative.
		copy(createVo, agent);
		return saveAgent(agent, baseUserId);
	}

	@Override
	public R set(SetAgentVo setVo, String baseUserId, String tenantId) throws Exception {
		if (!isTenantAdmin(baseUserId, tenantId)) {
			return ErrcodeUtil.getR(50002);
		}
		AgentBaseEntity agent = getAgent(setVo.getAgentid(), tenantId);
		if (agent == null) {
			return ErrcodeUtil.getR(41041);
		}
		// The name changes only for non-blank input, so a name cannot be cleared here. The other
		// fields change whenever they are non-null, so an empty string does clear description or
		// logo.
		if (StringUtils.isNotBlank(setVo.getName())) {
			agent.setName(setVo.getName());
		}
		if (setVo.getDescription() != null) {
			agent.setDescription(setVo.getDescription());
		}
		if (setVo.getLogo() != null) {
			agent.setLogo(setVo.getLogo());
		}
		if (setVo.getIs_dialog() != null) {
			agent.setIsDialog(setVo.getIs_dialog());
		}
		if (setVo.getClient_type() != null) {
			agent.setClientType(setVo.getClient_type());
		}
		if (setVo.getIsshowinstore() != null) {
			agent.setIsShowInStore(setVo.getIsshowinstore());
		}
		if (setVo.getShow_order() != null) {
			agent.setShowOrder(setVo.getShow_order());
		}
		return saveAgent(agent, baseUserId);
	}

	@Override
	public R setview(SetViewVo setViewVo, String baseUserId, String tenantId) throws Exception {
		if (!isTenantAdmin(baseUserId, tenantId)) {
			return ErrcodeUtil.getR(50002);
		}
		AgentBaseEntity agent = getAgent(setViewVo.getAgentid(), tenantId);
		if (agent == null) {
			return ErrcodeUtil.getR(41041);
		}
		// The user list is stored as one comma-joined string, e.g. [u1, u2] becomes "u1,u2". A
		// null or empty list stores "", which isVisible treats as visible to everyone.
		agent.setViewUsers(setViewVo.getUserids() == null ? "" : StringUtils.join(setViewVo.getUserids(), ","));
		return saveAgent(agent, baseUserId);
	}

	@Override
	public R seturl(SetUrlVo setUrlVo, String baseUserId, String tenantId) throws Exception {
		if (!isTenantAdmin(baseUserId, tenantId)) {
			return ErrcodeUtil.getR(50002);
		}
		AgentBaseEntity agent = getAgent(setUrlVo.getAgentid(), tenantId);
		if (agent == null) {
			return ErrcodeUtil.getR(41041);
		}
		// All seven URL fields are overwritten, so any URL the request omits becomes null and link
		// then reports it as not set.
		agent.setHomeUrl(setUrlVo.getHome_url());
		agent.setRedirectDomain(setUrlVo.getRedirect_domain());
		agent.setManageUrl(setUrlVo.getManage_url());
		agent.setCountUrl(setUrlVo.getCount_url());
		agent.setMsgUrl(setUrlVo.getMsg_url());
		agent.setExtendUrl(setUrlVo.getExtend_url());
		agent.setShareUrl(setUrlVo.getShare_url());
		return saveAgent(agent, baseUserId);
	}

	@Override
	public R setapp(SetAppVo setAppVo, String baseUserId, String tenantId) throws Exception {
		if (!isTenantAdmin(baseUserId, tenantId)) {
			return ErrcodeUtil.getR(50002);
		}
		AgentBaseEntity agent = getAgent(setAppVo.getAgentid(), tenantId);
		if (agent == null) {
			return ErrcodeUtil.getR(41041);
		}
		// All four app-launch fields are replaced, nulls included.
		agent.setAppScheme(setAppVo.getApp_scheme());
		agent.setAppAndroidUrl(setAppVo.getApp_android_url());
		agent.setAppIosUrl(setAppVo.getApp_ios_url());
		agent.setAppParam(setAppVo.getApp_param());
		return saveAgent(agent, baseUserId);
	}

	@Override
	public R resetsecret(String agentid, String baseUserId, String tenantId) throws Exception {
		if (!isTenantAdmin(baseUserId, tenantId)) {
			return ErrcodeUtil.getR(50002);
		}
		AgentBaseEntity agent = getAgent(agentid, tenantId);
		if (agent == null) {
			return ErrcodeUtil.getR(41041);
		}
		// The old secret is replaced at once; the new one is appended to saveAgent's result so the
		// caller receives it in the same response.
		agent.setSecret(IdUtils.getUuidByJdk(true));
		return saveAgent(agent, baseUserId).put("secret", agent.getSecret());
	}

	@Override
	public R get(String agentid, SysBaseUserEntity user, String tenantId) throws Exception {
		// Unlike getForClient, this requires a tenant admin. A null user is rejected with the same
		// 50002 before isTenantAdmin would dereference it.
		if (user == null || !isTenantAdmin(user.getId(), tenantId)) {
			return ErrcodeUtil.getR(50002);
		}
		AgentBaseEntity agent = getAgent(agentid, tenantId);
		if (agent == null) {
			return ErrcodeUtil.getR(41041);
		}
		// toMap supplies the public fields; this admin view adds the secret, every URL, the app
		// settings, the view users and the linked system id.
		Map<String, Object> data = toMap(agent);
		data.put("secret", agent.getSecret());
		data.put("home_url", agent.getHomeUrl());
		data.put("redirect_domain", agent.getRedirectDomain());
		data.put("manage_url", agent.getManageUrl());
		data.put("count_url", agent.getCountUrl());
		data.put("msg_url", agent.getMsgUrl());
		data.put("extend_url", agent.getExtendUrl());
		data.put("share_url", agent.getShareUrl());
		data.put("app_scheme", agent.getAppScheme());
		data.put("app_android_url", agent.getAppAndroidUrl());
		data.put("app_ios_url", agent.getAppIosUrl());
		data.put("app_param", agent.getAppParam());
		// View users come back as a list: "a,b" gives [a, b], and a blank value gives an empty
		// list.
		data.put("view_userids", StringUtils.isBlank(agent.getViewUsers()) ? new ArrayList<String>() : Arrays.asList(agent.getViewUsers().split(",")));
		data.put("relevance_integrate_sys_id", agent.getRelevanceIntegrateSysId());
		return R.ok(data);
	}

	private Map<String, Object> toMap(AgentBaseEntity agent) {
		// LinkedHashMap keeps this insertion order in the serialized output. The map leaves out
		// the secret and URLs; get and getAgentDataForClientById add what they need.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", agent.getId());
		m.put("agentid", agent.getAgentid());
		m.put("name", agent.getName());
		m.put("description", agent.getDescription());
		m.put("logo", agent.getLogo());
		m.put("agent_type", agent.getAgentType());
		m.put("agent_cate", agent.getAgentCate());
		m.put("is_dialog", agent.getIsDialog());
		m.put("client_type", agent.getClientType());
		m.put("isshowinstore", agent.getIsShowInStore());
		m.put("show_order", agent.getShowOrder());
		m.put("status", agent.getStatus());
		return m;
	}

	@Override
	public R delete(String agentid, String baseUserId, String tenantId) throws Exception {
		if (!isTenantAdmin(baseUserId, tenantId)) {
			return ErrcodeUtil.getR(50002);
		}
		AgentBaseEntity agent = getAgent(agentid, tenantId);
		if (agent == null) {
			return ErrcodeUtil.getR(41041);
		}
		// Deletes by internal id, then drops the cache entry. The name in the result comes from
		// the entity already loaded.
		agentBaseDao.delete(agent.getId());
		AgentCacheUtil.removeAgentCache(agent);
		return R.ok().put("name", agent.getName());
	}

	@Override
	public R list(SysBaseUserEntity user, Integer pagenum, Integer pagesize, String clienttype, Integer agentid,
			Integer agentCate, Integer agentType, Integer isDialog, String agentName, Integer status, Integer isshowinstore,
			String tenantId, String relevanceIntegrateSysId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tenantId", tenantId);
		params.put("clienttype", clienttype);
		params.put("agentid", agentid);
		params.put("agentCate", agentCate);
		params.put("agentType", agentType);
		params.put("isDialog", isDialog);
		params.put("agentName", agentName);
		params.put("status", status);
		params.put("isShowInStore", isshowinstore);
		params.put("relevanceIntegrateSysId", relevanceIntegrateSysId);
		// The total is counted before offset and limit are added, so it covers every matching row,
		// not just the page.
		int total = agentBaseDao.queryTotal(params);
		// Paging applies only when both values are positive; otherwise the whole result comes
		// back. Example: pagenum 3 and pagesize 20 give offset 40 and limit 20.
		if (pagenum != null && pagesize != null && pagenum > 0 && pagesize > 0) {
			params.put("offset", (pagenum - 1) * pagesize);
			params.put("limit", pagesize);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (AgentBaseEntity agent : agentBaseDao.queryList(params)) {
			list.add(toMap(agent));
		}
		return R.ok().put("list", list).put("total", total);
	}

	@Override
	public R listForExtendmenu(SysBaseUserEntity user) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// user must be non-null, because its tenant scopes the query before isVisible runs.
		params.put("tenantId", user.getTenantId());
		params.put("status", 1);
		// Only enabled agents that have an extend URL are fetched; visibility is then checked in
		// memory for each agent.
		params.put("hasExtendUrl", 1);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (AgentBaseEntity agent : agentBaseDao.queryList(params)) {
			if (isVisible(agent, user)) {
				list.add(toMap(agent));
			}
		}
		return R.ok().put("list", list);
	}

	@Override
	public R setstatus(int agentid, int status, String baseUserId, String tenantId) throws Exception {
		if (!isTenantAdmin(baseUserId, tenantId)) {
			return ErrcodeUtil.getR(50002);
		}
		// The int is boxed and passes getAgent's numeric check unless it is negative; "-5" fails
		// isNumeric and ends as 41041.
		AgentBaseEntity agent = getAgent(agentid, tenantId);
		if (agent == null) {
			return ErrcodeUtil.getR(41041);
		}
		// Any int is stored; only status 1 counts as enabled in the client lookups here.
		agent.setStatus(status);
		return saveAgent(agent, baseUserId);
	}

	@Override
	public R delrepeatAgent() throws Exception {
		int count = agentBaseDao.deleteRepeat();
		return R.ok().put("count", count);
	}

	/**
	 * 可见范围为空时全员可见，否则仅列出的人员可见；系统管理员均可见
	 */
	private boolean isVisible(AgentBaseEntity agent, SysBaseUserEntity user) {
		// A null user sees nothing.
		if (user == null) {
			return false;
		}
		if ("1".equals(user.getId()) || StringUtils.isBlank(agent.getViewUsers())) {
			return true;
		}
		// Exact match on the split parts with no trimming: "a, b" yields " b", so user "b" does
		// not match.
		return Arrays.asList(agent.getViewUsers().split(",")).contains(user.getId());
	}

	@Override
	public R listForClient(SysBaseUserEntity user, String corpid, String clienttype, Integer agentType, String version) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The tenant comes from the user, not from corpid. Only enabled agents are queried, then
		// each one is filtered by isVisible.
		params.put("tenantId", user.getTenantId());
		params.put("clienttype", clienttype);
		params.put("agentType", agentType);
		params.put("status", 1);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (AgentBaseEntity agent : agentBaseDao.queryList(params)) {
			if (isVisible(agent, user)) {
				list.add(toMap(agent));
			}
		}
		return R.ok().put("list", list);
	}

	@Override
	public R getForClient(SysBaseUserEntity user, String id) throws Exception {
		// Passing null as clientType skips the client-type filter. Missing, disabled and invisible
		// agents all end up as 41041 here.
		Map<String, Object> data = getAgentDataForClientById(id, user, null);
		if (data == null) {
			return ErrcodeUtil.getR(41041);
		}
		return R.ok(data);
	}

	@Override
	public Map<String, Object> getAgentDataForClientById(String id, SysBaseUserEntity user, String clientType) throws Exception {
		// Looks the agent up directly by internal id, without the tenant-scoped agentid mapping
		// that getAgent uses.
		AgentBaseEntity agent = AgentCacheUtil.getAgentCache(id, true);
		// Integer.valueOf(1).equals tolerates a null status, which counts as disabled. Unlike
		// clientAgent, every failure returns null, so callers cannot tell the cases apart.
		if (agent == null || !Integer.valueOf(1).equals(agent.getStatus()) || !isVisible(agent, user)) {
			return null;
		}
		// The client-type filter applies only when both sides are non-blank. An agent with "1,2"
		// passes for clientType "2" and returns null for "3"; an agent with no client type matches
		// any client.
		if (StringUtils.isNotBlank(clientType) && StringUtils.isNotBlank(agent.getClientType())
				&& !Arrays.asList(agent.getClientType().split(",")).contains(clientType)) {
			return null;
		}
		Map<String, Object> data = toMap(agent);
		data.put("app_scheme", agent.getAppScheme());
		data.put("app_android_url", agent.getAppAndroidUrl());
		data.put("app_ios_url", agent.getAppIosUrl());
		data.put("app_param", agent.getAppParam());
		return data;
	}

	/**
	 * 取客户端可打开的应用：不存在/停用为41041，不在可见范围为50002
	 */
	private Object clientAgent(Integer agentid, SysBaseUserEntity user) {
		// Returns either an error R or the AgentBaseEntity, so callers test instanceof R before
		// casting. user must be non-null because its tenant is read first.
		AgentBaseEntity agent = getAgent(agentid, user.getTenantId());
		if (agent == null || !Integer.valueOf(1).equals(agent.getStatus())) {
			return ErrcodeUtil.getR(41041);
		}
		if (!isVisible(agent, user)) {
			return ErrcodeUtil.getR(50002);
		}
		return agent;
	}

	/**
	 * Builds the open-link result for one agent. url, when non-null, overrides the stored URL;
	 * which picks the stored URL and labels the error.
	 */
	private R link(Integer agentid, SysBaseUserEntity user, Integer openType, String which, String url, String param) {
		Object o = clientAgent(agentid, user);
		if (o instanceof R) {
			return (R) o;
		}
		AgentBaseEntity agent = (AgentBaseEntity) o;
		if (url == null) {
			// Any which other than home, manage, count, extend or share falls through to the
			// message URL.
			url = "home".equals(which) ? agent.getHomeUrl() : "manage".equals(which) ? agent.getManageUrl()
					: "count".equals(which) ? agent.getCountUrl() : "extend".equals(which) ? agent.getExtendUrl()
					: "share".equals(which) ? agent.getShareUrl() : agent.getMsgUrl();
		}
		if (StringUtils.isBlank(url)) {
			// A blank URL yields an error naming the missing link rather than an empty url.
			return R.error("应用未设置" + which + "链接");
		}
		if (StringUtils.isNotBlank(param)) {
			url = url + (url.contains("?") ? "&" : "?") + param;
		}
		// A null openType is returned as 0.
		return R.ok().put("url", url).put("agentid", agent.getAgentid()).put("name", agent.getName())
				.put("open_type", openType == null ? 0 : openType).put("agent_type", agent.getAgentType())
				.put("app_scheme", agent.getAppScheme()).put("app_param", agent.getAppParam());
	}

	@Override
	public R homeLinkForClient(String corpid, Integer agentid, int emClientType, String param, SysBaseUserEntity user,
			Integer openType, HttpServletRequest request) throws Exception {
		// Only the home link passes param; the other link methods pass null.
		return link(agentid, user, openType, "home", null, param);
	}

	@Override
	public R manageLinkForClient(String corpid, Integer agentid, int emClientType, SysBaseUserEntity user, Integer openType,
			HttpServletRequest request) throws Exception {
		return link(agentid, user, openType, "manage", null, null);
	}

	@Override
	public R countLinkForClient(String corpid, Integer agentid, Integer emClientType, SysBaseUserEntity user, Integer openType,
			Integer manual, HttpServletRequest request) throws Exception {
		return link(agentid, user, openType, "count", null, null);
	}

	@Override
	public R extendLinkForClient(String corpid, Integer agentid, int emClientType, SysBaseUserEntity user, Integer openType,
			HttpServletRequest request) throws Exception {
		return link(agentid, user, openType, "extend", null, null);
	}

	@Override
	public R msgLinkForClient(AgentMsgVo agentMsgVo, SysBaseUserEntity user, HttpServletRequest request) throws Exception {
		// trimToNull turns a blank message URL into null, so link falls back to the agent's stored
		// msg URL. The open type comes from the VO.
		return link(agentMsgVo.getAgentid(), user, agentMsgVo.getOpen_type(), "msg", StringUtils.trimToNull(agentMsgVo.getMsg_url()), null);
	}

	@Override
	public R shareLinkForClient(AgentShareVo agentShareVo, SysBaseUserEntity user, Integer openType, HttpServletRequest request) throws Exception {
		// A blank share URL falls back to the agent's stored one in the same way. The open type
		// here is the method argument, not the VO's open_type.
		R r = link(agentShareVo.getAgentid(), user, openType, "share", StringUtils.trimToNull(agentShareVo.getShare_url()), null);
		// The title is added only when link succeeded (error code 0); error results pass through
		// unchanged.
		return r.getErrorCode() == 0 ? r.put("title", agentShareVo.getTitle()) : r;
	}

	@Override
	public R getAgentAuthCode(AgentAuthCodeVo agentAuthCodeVo, SysBaseUserEntity user, Integer openType, String requestDomain) throws Exception {
		// Applies the same existence and visibility checks as the link methods before any code is
		// issued.
		Object o = clientAgent(agentAuthCodeVo.getAgentid(), user);
		if (o instanceof R) {
			return (R) o;
		}
		// Because the service bean is optional, a missing bean gives an error result instead of a
		// NullPointerException.
		if (hrmUserCodeService == null) {
			return R.error("授权码服务不可用");
		}
		// A non-blank url from the request takes precedence; a blank one falls back to
		// requestDomain.
		HrmUserCodeEntity code = hrmUserCodeService.getAgentOrIntegrateAuthCode((AgentBaseEntity) o, null, user, openType,
				StringUtils.defaultIfBlank(agentAuthCodeVo.getUrl(), requestDomain));
		return R.ok().put("code", code.getAuthCode());
	}

	@Override
	public int checkRedirectUri(String redirectDomain, String tenantId) throws Exception {
		// Returns the DAO's count of the tenant's agents that have this redirect domain.
		return agentBaseDao.countByRedirectDomain(redirectDomain, tenantId);
	}

	@Override
	public R getOutSysAuthUseridByAuthBaseUser(AgentBaseEntity agent, String baseUserId, int checkRelevance, int needEcUserid) throws Exception {
		// Resolves the platform user id in the agent's tenant.
		String hrmUserId = HrmIdConvertUtils.userBaseUserId2Id(baseUserId, agent.getTenantId(), true);
		// Without a linked system, the platform id is used, falling back to baseUserId when no
		// mapping exists.
		String authuserid = StringUtils.isBlank(hrmUserId) ? baseUserId : hrmUserId;
		if (StringUtils.isNotBlank(agent.getRelevanceIntegrateSysId())) {
			// With a linked system, the result is replaced by the mapped external id, which is
			// looked up from hrmUserId, not from the fallback.
			authuserid = HrmIdConvertUtils.AuthHrmUserId2OutSysUserId(agent.getRelevanceIntegrateSysId(), hrmUserId, true);
			// A missing mapping is an error (45202) only when checkRelevance is 1; otherwise a
			// blank authuserid is returned.
			if (StringUtils.isBlank(authuserid) && checkRelevance == 1) {
				return ErrcodeUtil.getR(45202);
			}
		}
		// ecuserid repeats authuserid when needEcUserid is 1 and is an empty string otherwise.
		// mainuserid is the platform id, which may be blank.
		return R.ok().put("authuserid", authuserid).put("ecuserid", needEcUserid == 1 ? authuserid : "").put("mainuserid", hrmUserId);
	}

	@Override
	public R getOutSysAuthUseridByAuthBaseUser(IntegrateOutsysInfoEntity outSysInfo, String baseUserId, int checkRelevance, int needEcUserid) throws Exception {
		String hrmUserId = HrmIdConvertUtils.userBaseUserId2Id(baseUserId, outSysInfo.getTenantId(), true);
		// Unlike the agent overload, the external mapping is always applied, with no fallback to
		// baseUserId.
		String authuserid = HrmIdConvertUtils.AuthHrmUserId2OutSysUserId(outSysInfo.getId(), hrmUserId, true);
		if (StringUtils.isBlank(authuserid) && checkRelevance == 1) {
			return ErrcodeUtil.getR(45202);
		}
		return R.ok().put("authuserid", authuserid).put("ecuserid", needEcUserid == 1 ? authuserid : "").put("mainuserid", hrmUserId);
	}
}
