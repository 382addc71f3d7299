package org.jivesoftware.openfire.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.plugin.cache.HistoryMessageRedisCacheUtil;
import org.jivesoftware.util.JiveGlobals;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;

/**
 * Starts the XMPP host once per test JVM with both plug-ins loaded from their folders, as the
 * launcher does (their servlets on a free port; HostFixture.api calls them), and offers small helpers to send IQs and to store messages the way the router does.
 */
final class Host {

	static XMPPServer server;
	static final List<String> output = new CopyOnWriteArrayList<>();
	static long startedAt;

	static synchronized XMPPServer start() throws Exception {
		if (server == null) {
			System.setProperty("xmpp.home", Files.createTempDirectory("xmpp-home").toString());
			System.setProperty("xmpp.http.port", "0");
			server = XMPPServer.getInstance();
			server.setOutput(output::add);
			// the one-off right back-fill is run by its own test
			JiveGlobals.setProperty("xmpp.social_hisotymsgrecentlyright.save", "true");
			server.getPluginManager().loadPlugin(new File("../001_org/src/main/resources"));
			server.getPluginManager().loadPlugin(new File("src/main/resources"));
			// the tests drain the history queue themselves
			HistoryMessageRedisCacheUtil.stop();
			startedAt = System.currentTimeMillis();
		}
		return server;
	}

	static String uid(String prefix) {
		return prefix + Long.toString(System.nanoTime() % 100000000000L, 36);
	}

	/** An IQ from user id (node "id|udid") carrying JSON in its query child; returns the reply. */
	static IQ send(IQ.Type type, String userId, String namespace, String json) {
		IQ iq = new IQ(type);
		iq.setFrom(new JID(userId + "|udid", server.getServerInfo().getXMPPDomain(), "pc"));
		iq.setTo(server.getServerInfo().getXMPPDomain());
		iq.setChildElement("query", namespace).setText(json);
		return server.getIQRouter().route(iq);
	}

	static JSONObject body(IQ reply) {
		return JSON.parseObject(reply.getElement().elementText("query"));
	}

	static HistoryMessageRedisCacheUtil cache() {
		return HistoryMessageRedisCacheUtil.getInstance();
	}

	/** Saves a message in the Redis history cache, as the router does on delivery. */
	static String store(String from, String to, int targetType, String objectName, String content, String extra, long sendTime, String... rights) {
		String msgId = UUID.randomUUID().toString();
		Map<String, String> map = new HashMap<>();
		map.put("msgid", msgId);
		map.put("timestamp", msgId);
		map.put("fromUserId", from);
		map.put("targetid", to);
		map.put("toUserid", from);
		map.put("targetType", String.valueOf(targetType));
		map.put("GroupId", targetType == 1 ? to : (from.compareToIgnoreCase(to) >= 0 ? to + "-" + from : from + "-" + to));
		map.put("objectName", objectName);
		map.put("content", content);
		map.put("extra", extra);
		map.put("fullAmount", "");
		map.put("imgUrl", "");
		map.put("sendTime", String.valueOf(sendTime));
		List<String> users = rights.length > 0 ? Arrays.asList(rights) : Arrays.asList(from, to);
		map.put("userRight", String.join(",", users));
		cache().saveHistoryMsg(msgId, map, new HashSet<>(users));
		return msgId;
	}

	static List<Map<String, String>> query(String sql, Object... args) throws Exception {
		List<Map<String, String>> rows = new ArrayList<>();
		try (Connection con = DbConnectionManager.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, String> row = new HashMap<>();
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
						row.put(rs.getMetaData().getColumnLabel(c).toLowerCase(), rs.getString(c));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	static int exec(String sql, Object... args) throws Exception {
		try (Connection con = DbConnectionManager.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			return ps.executeUpdate();
		}
	}

	private Host() {
	}
}
