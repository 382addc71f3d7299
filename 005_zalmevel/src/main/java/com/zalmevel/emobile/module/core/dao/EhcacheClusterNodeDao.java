/*
 * MyBatis mapper for cluster node rows passed as maps; writes return the affected row count, and
 * delete binds its argument under the name nodeId.
 */
package com.zalmevel.emobile.module.core.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 集群节点（表em_sys_cluster_node）
 */
@Mapper
public interface EhcacheClusterNodeDao {

	int saveOrUpdateClusterNode(Map<String, Object> node) throws Exception;

	List<Map<String, Object>> selectClusterNode() throws Exception;

	int deleteClusterNode(@Param("nodeId") String nodeId) throws Exception;
}
