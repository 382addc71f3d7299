/*
 * Calls the admin sysinfo endpoints as sysadmin and checks the figures reported for this service,
 * for the messaging server and for cluster nodes. Message settings are written under the fixed id
 * 0000-k-sysinfo and removed, together with their cache, after each test. The first test points
 * the setting at XmppHost's server; the second points it at a port with nothing listening.
 */
package com.zalmevel.emobile.module.sys.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.XmppHost;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;

import java.net.ServerSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * 系统信息：本服务信息、消息服务器（本进程内的XMPP服务器）信息及集群节点
 */
class SysInfoControllerTest extends AppTestBase {

	/**
	 * The port of the running application, compared against the ports that cluster nodes report.
	 */
	@LocalServerPort
	int port;

	String adminToken;

	@BeforeEach
	void adminToken() {
		adminToken = tokenFor("1", "sysadmin");
	}

	@AfterEach
	void removeMsgSetting() {
		jdbc.update("delete from em_sys_msg_setting where id = '0000-k-sysinfo'");
		SysCacheUtils.removeMsgSettingCache();
	}

	private void msgSetting(int serverPort, String serverKey, String udid) {
		// Deletes first, so calling it more than once does not clash on the fixed id.
		removeMsgSetting();
		jdbc.update("insert into em_sys_msg_setting (id, tenant_id, status, api_ip, server_port, server_encrypt, server_key, server_secrect) values ('0000-k-sysinfo', '1', 1, '127.0.0.1', ?, '0', ?, ?)",
				String.valueOf(serverPort), serverKey, udid);
	}

	private JsonNode get(String path) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", adminToken);
		String body = rest.exchange(path, HttpMethod.GET, new HttpEntity<Void>(headers), String.class).getBody();
		return new ObjectMapper().readTree(body);
	}

	@Test
	void sysinfoShowsOwnAndMessagingServerFiguresAndClusterNodes() throws Exception {
		XmppHost.msgSetting(jdbc, "0000-k-sysinfo");

		JsonNode info = get("/emp/admin/sysinfo/get");
		assertEquals(0, info.get("errcode").asInt());
		assertTrue(info.at("/emSystemInfo/dbInfo/version").asText().contains("MariaDB"));
		// The messaging server runs inside this JVM, so its reported Java version equals this
		// process's java.version.
		assertEquals(System.getProperty("java.version"), info.at("/msgSystemInfo/msg_java_version").asText(), info.toString());
		assertEquals("127.0.0.1:" + XmppHost.port(), info.at("/msgSystemInfo/msg_cluster_info/0/node").asText());

		JsonNode cluster = get("/emp/admin/sysinfo/cluster");
		boolean self = false;
		for (JsonNode node : cluster.get("nodes")) {
			// Passes if any node reports this application's port; the order of nodes does not
			// matter.
			self |= node.get("port").asInt() == port;
		}
		assertTrue(self);
	}

	@Test
	void messagingServerDownLeavesOnlyOwnInfo() throws Exception {
		int unused;
		// Binds port 0 to get a free port, then closes the socket, leaving a port that nothing
		// listens on.
		try (ServerSocket s = new ServerSocket(0)) {
			unused = s.getLocalPort();
		}
		msgSetting(unused, "key", "udid");
		JsonNode info = get("/emp/admin/sysinfo/get");
		assertEquals(0, info.get("errcode").asInt());
		assertTrue(info.has("emSystemInfo"));
		// An unreachable messaging server still yields errcode 0. The response keeps emSystemInfo
		// and leaves out msgSystemInfo entirely.
		assertFalse(info.has("msgSystemInfo"));
	}
}
