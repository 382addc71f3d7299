package com.zalmevel.emobile.module.core.service;

import java.util.List;
import java.util.Map;

/**
 * 集群节点：每个服务节点启动时登记，系统信息页列出全部节点
 */
public interface EhcacheClusterNodeService {

	/**
	 * 登记本节点（已登记时刷新其地址和启动时间）
	 */
	void registerClusterNode(String host, String ip, int port, String contextPath) throws Exception;

	/**
	 * 全部节点，按启动时间排序
	 */
	List<Map<String, Object>> selectClusterNode() throws Exception;
}
