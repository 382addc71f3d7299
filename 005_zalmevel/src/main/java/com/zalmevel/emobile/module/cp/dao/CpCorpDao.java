/*
 * MyBatis mapper for enterprise records. Besides the BaseDao operations, it looks up a tenant's
 * corp, which CpAgentServiceImpl uses to find or create it.
 */
package com.zalmevel.emobile.module.cp.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.cp.entity.CpCorpEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 企业号
 */
@Mapper
public interface CpCorpDao extends BaseDao<CpCorpEntity> {

	public CpCorpEntity queryByTenantId(@Param("tenantId") String tenantId) throws Exception;
}
