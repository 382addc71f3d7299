/*
 * Keeps this server's row in the cluster node table for as long as the application runs. When the
 * servlet web server starts, it records the host name, IP, port, context path and start time under
 * an ip:port key. When the application context closes, it deletes that row. The key is held in a
 * field between the two events, and listing delegates straight to the DAO.
 */
package com.zalmevel.emobile.module.core.service.impl;

import com.zalmevel.emobile.module.core.dao.EhcacheClusterNodeDao;
import com.zalmevel.emobile.module.core.service.EhcacheClusterNodeService;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.context.ServletWebServerInitializedEvent;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service("ehcacheClusterNodeService")
public class EhcacheClusterNodeServiceImpl implements EhcacheClusterNodeService {

	private static Logger logger = LoggerFactory.getLogger(EhcacheClusterNodeServiceImpl.class);

	@Autowired
	private EhcacheClusterNodeDao ehcacheClusterNodeDao;

	/**
	 * Stays null until a save succeeds, so shutdown deletes nothing if registration failed.
	 */
	private String nodeId;

	/**
	 * web服务启动后登记本节点
	 */
	@EventListener
	public void onWebServerInitialized(ServletWebServerInitializedEvent event) {
		// Failures are logged, not thrown, so the exception does not propagate out of the event
		// listener during startup.
		try {
			InetAddress local = InetAddress.getLocalHost();
			registerClusterNode(local.getHostName(), local.getHostAddress(), event.getWebServer().getPort(),
					event.getApplicationContext().getServletContext().getContextPath());
		} catch (Exception e) {
			logger.error("登记集群节点失败：" + e.getMessage(), e);
		}
	}

	/**
	 * 服务停止时移除本节点
	 */
	@EventListener
	public void onContextClosed(ContextClosedEvent event) {
		if (nodeId == null) {
			return;
		}
		try {
			ehcacheClusterNodeDao.deleteClusterNode(nodeId);
		} catch (Exception e) {
			logger.error("移除集群节点失败：" + e.getMessage(), e);
		}
	}

	@Override
	public void registerClusterNode(String host, String ip, int port, String contextPath) throws Exception {
		Map<String, Object> node = new HashMap<String, Object>();
		node.put("nodeId", ip + ":" + port);
		node.put("hostName", host);
		node.put("ip", ip);
		node.put("port", port);
		node.put("contextPath", contextPath);
		node.put("startTime", new Date());
		ehcacheClusterNodeDao.saveOrUpdateClusterNode(node);
		// Recorded only after the save returns, so an exception leaves nodeId unchanged.
		nodeId = (String) node.get("nodeId");
		logger.info("集群节点已登记：" + node.get("nodeId"));
	}

	@Override
	public List<Map<String, Object>> selectClusterNode() throws Exception {
		return ehcacheClusterNodeDao.selectClusterNode();
	}
}
