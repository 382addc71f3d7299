/*
 * Lazily starts one in-process XMPP server per JVM with two plugins, and exposes its HTTP port.
 * msgSetting asks that server to check the admin password and stores the returned credentials in a
 * message-setting row that points the application at it. port() is synchronized and checks the
 * static server field, so concurrent callers start it only once.
 */
package com.zalmevel.emobile;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;

import java.io.File;
import java.nio.file.Files;

import org.jivesoftware.openfire.XMPPServer;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 消息服务器：XMPP服务器（替身宿主）加载server、multirouter两个插件，每个测试JVM在本机空闲端口启动一次
 * （MariaDB库xmpp、本机Redis），与启动器的启动方式相同；管理密码为宿主的默认值
 */
public final class XmppHost {

	public static final String ADMIN_PASSWORD = "admin";

	private static XMPPServer server;

	public static synchronized int port() throws Exception {
		if (server == null) {
			// Port 0 lets the server pick a free port, which getHttpPort reads back; a fresh temp
			// home keeps each JVM's server state separate.
			System.setProperty("xmpp.http.port", "0");
			System.setProperty("xmpp.home", Files.createTempDirectory("xmpp-home").toString());
			server = XMPPServer.getInstance();
			// Discards the server's console output.
			server.setOutput(text -> {
			});
			// These relative paths resolve against the working directory, so tests must run from a
			// folder beside 001_org and 002_org.
			server.getPluginManager().loadPlugin(new File("../001_org/src/main/resources"));
			server.getPluginManager().loadPlugin(new File("../002_org/src/main/resources"));
		}
		return server.getHttpPort();
	}

	/**
	 * 消息设置（该id的一行，排在最前）指向消息服务器，secret、udid与域名为校验管理密码后消息服务器返回的值，文件存本地
	 */
	public static void msgSetting(JdbcTemplate jdbc, String id) throws Exception {
		// The reply's secret goes into server_key, udid into server_secrect and msgDomain into
		// msg_domain below.
		JsonNode secret = MsgApiUtils.checkSecret("", "0", "127.0.0.1", String.valueOf(port()), ADMIN_PASSWORD, "corp", "tenant");
		jdbc.update("delete from em_sys_msg_setting where id = ?", id);
		jdbc.update("insert into em_sys_msg_setting (id, tenant_id, status, api_ip, server_port, server_encrypt, server_key, server_secrect, msg_domain, file_save_type) values (?, '1', 1, '127.0.0.1', ?, '0', ?, ?, ?, 1)",
				id, String.valueOf(port()), secret.get("secret").asText(), secret.get("udid").asText(), secret.get("msgDomain").asText());
		// Clearing the cache makes the application read the new row on its next use.
		SysCacheUtils.removeMsgSettingCache();
	}

	private XmppHost() {
	}
}
