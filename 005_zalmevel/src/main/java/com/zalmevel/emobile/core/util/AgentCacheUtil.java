/*
 * Read-through cache over the agent table in the default cache module. One entry maps an agent's
 * primary key to its entity, and another maps tenant plus numeric agentid to that key. Lookups
 * read the cache unless told not to, fall back to the DAO, and store what they find.
 * removeAgentCache drops both entries.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.agent.dao.AgentBaseDao;
import com.zalmevel.emobile.module.agent.entity.AgentBaseEntity;

import org.apache.commons.lang3.StringUtils;

/**
 * 企业应用缓存：按应用主键缓存应用信息，按租户+应用agentid缓存应用主键
 */
public class AgentCacheUtil {

	private static final String AGENT_KEY = "agent_base_";

	private static final String AGENT_OPENID_KEY = "agent_openid_";

	private static AgentBaseDao getDao() {
		return SpringApplicationContext.getBean(AgentBaseDao.class);
	}

	public static AgentBaseEntity getAgentCache(String id, boolean useCache) {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		// With useCache false the cache read is skipped, but a database hit still overwrites the
		// entry, refreshing it.
		AgentBaseEntity agent = useCache ? CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, AGENT_KEY + id) : null;
		if (agent == null) {
			agent = getDao().queryObject(id);
			// Null results are not cached, so a missing agent queries the database on every call.
			if (agent != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, AGENT_KEY + id, agent);
			}
		}
		return agent;
	}

	public static String agentOpenId2Id(Integer agentid, String tenantId, boolean useCache) {
		if (agentid == null) {
			return null;
		}
		// E.g. tenant t1 and agentid 1001 give agent_openid_t1_1001; a null tenantId appears as
		// the text null in the key.
		String key = AGENT_OPENID_KEY + tenantId + "_" + agentid;
		String id = useCache ? CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, key) : null;
		if (id == null) {
			AgentBaseEntity agent = getDao().queryByAgentid(tenantId, agentid);
			if (agent != null) {
				id = agent.getId();
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, key, id);
			}
		}
		return id;
	}

	/**
	 * The entity's tenantId and agentid must match the ones used at lookup, or the openid entry
	 * stays cached.
	 */
	public static void removeAgentCache(AgentBaseEntity agent) {
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, AGENT_KEY + agent.getId());
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, AGENT_OPENID_KEY + agent.getTenantId() + "_" + agent.getAgentid());
	}
}
