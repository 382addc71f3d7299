/*
 * MyBatis mapper for app records. It adds tenant-scoped lookups, map-driven list and count
 * queries, and a redirect-domain count to the operations inherited from BaseDao.
 */
package com.zalmevel.emobile.module.agent.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.agent.entity.AgentBaseEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 企业应用
 */
@Mapper
public interface AgentBaseDao extends BaseDao<AgentBaseEntity> {

	AgentBaseEntity queryByAgentid(@Param("tenantId") String tenantId, @Param("agentid") Integer agentid);

	Integer queryMaxAgentid(@Param("tenantId") String tenantId);

	List<AgentBaseEntity> queryList(Map<String, Object> map);

	int queryTotal(Map<String, Object> map);

	/**
	 * Takes the domain and tenant as separately named parameters, so both are bound by name.
	 */
	int countByRedirectDomain(@Param("redirectDomain") String redirectDomain, @Param("tenantId") String tenantId);

	int deleteRepeat();
}
