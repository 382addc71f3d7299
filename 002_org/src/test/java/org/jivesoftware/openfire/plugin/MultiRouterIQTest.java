/*
 * Runs the message router's IQ handlers end to end through the host's IQ router, against one short
 * conversation between two new user ids that is stored once before all tests. Each test builds an
 * IQ with Host.send, whose sender node is the id plus "|udid", and reads the JSON in the reply's
 * query child through Host.body. The two stored message ids are shared by the history, unite,
 * search and collect tests, so a change to the stored texts or times affects all of them.
 */
package org.jivesoftware.openfire.plugin;

import static org.jivesoftware.openfire.plugin.Host.body;
import static org.jivesoftware.openfire.plugin.Host.send;
import static org.jivesoftware.openfire.plugin.Host.store;
import static org.jivesoftware.openfire.plugin.Host.uid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.util.JiveGlobals;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;

/** The six IQ namespaces of the message router, sent through the host's IQ router. */
class MultiRouterIQTest {

	/**
	 * Ids come from uid, so they are new on each run and the counts below see only this class's
	 * messages.
	 */
	static String a;
	static String b;
	static String first;
	static String second;

	@BeforeAll
	static void storeConversation() throws Exception {
		// start brings the server up only on the first call; it must come before store and send,
		// which use the server.
		Host.start();
		a = uid("a");
		b = uid("b");
		long now = System.currentTimeMillis();
		// first is sent from a to b two seconds ago and second from b to a one second ago, so send
		// order is first then second, while the random UUID ids carry no order; with targetType 0
		// both get the same GroupId, the two ids joined in case-insensitive order.
		first = store(a, b, 0, "RC:TxtMsg", "hello first", "{}", now - 2000);
		second = store(b, a, 0, "RC:TxtMsg", "hello second", "{}", now - 1000);
		// Host.start stopped the cache's own drain, so run is called here to write the queued
		// messages before any test reads them.
		Host.cache().run();
	}

	@Test
	void historyItemReturnsStoredMessagesById() {
		JSONArray history = body(send(IQ.Type.get, a, "http://zalmevel.com.cn/historyitem",
				"{\"msgIds\":\"" + first + "," + second + "\"}")).getJSONArray("history");
		// The reply keeps the order of the requested ids: first at 0, second at 1.
		assertEquals(2, history.size());
		assertEquals("hello first", JSON.parseObject(history.getJSONObject(0).getString("opBody")).getString("content"));
		assertEquals(b, history.getJSONObject(1).getString("fromUserId"));
	}

	@Test
	void historyItemBranches() {
		// no or empty msgIds: nothing found
		assertEquals(0, body(send(IQ.Type.get, a, "http://zalmevel.com.cn/historyitem", "{\"msgIds\":\"\"}")).getJSONArray("history").size());
		assertEquals(0, body(send(IQ.Type.get, a, "http://zalmevel.com.cn/historyitem", "{}")).getJSONArray("history").size());
		// a set gets no reply
		assertNull(send(IQ.Type.set, a, "http://zalmevel.com.cn/historyitem", "{\"msgIds\":\"" + first + "\"}"));
	}

	@Test
	void uniteMessageIsSavedAndReadBackInSendOrder() {
		// Ids are sent in reverse order, yet the read-back below is in send-time order; opBody's
		// timestamp holds the message id because store puts msgId there.
		JSONObject saved = body(send(IQ.Type.set, a, "http://zalmevel.com.cn/uniteMsg",
				"{\"msgIds\":[\"" + second + "\",\"" + first + "\"]}"));
		assertEquals("200", saved.getString("code"));
		JSONArray history = body(send(IQ.Type.get, b, "http://zalmevel.com.cn/uniteMsg",
				"{\"uniteMsgId\":\"" + saved.getString("uniteMsgId") + "\"}")).getJSONArray("history");
		assertEquals(first, JSON.parseObject(history.getJSONObject(0).getString("opBody")).getString("timestamp"));
		assertEquals(second, JSON.parseObject(history.getJSONObject(1).getString("opBody")).getString("timestamp"));
	}

	@Test
	void uniteMessageWithoutRequiredFieldGetsErrors() {
		// A missing id makes the reply an error IQ whose body still carries code 404.
		IQ noId = send(IQ.Type.get, a, "http://zalmevel.com.cn/uniteMsg", "{\"uniteMsgId\":\"\"}");
		assertEquals(IQ.Type.error, noId.getType());
		assertEquals("404", body(noId).getString("code"));
		IQ noIds = send(IQ.Type.set, a, "http://zalmevel.com.cn/uniteMsg", "{}");
		assertEquals(IQ.Type.error, noIds.getType());
		assertEquals("404", body(noIds).getString("code"));
	}

	@Test
	void chatSearchFindsTheConversationByKeyword() {
		// The search runs only after this property is set; msgCount is 2 because both messages
		// belong to the conversation between a and b.
		JiveGlobals.setProperty("searchChatMsg", "true");
		JSONObject result = body(send(IQ.Type.get, a, "http://zalmevel.com.cn/chat/search", "{\"keyword\":\"hello\"}"));
		assertEquals(1, result.getIntValue("totalCount"));
		assertEquals(b, result.getJSONArray("searchedChat").getString(0));
		assertEquals("2", result.getJSONObject("chatMessage").getJSONObject(b).getString("msgCount"));
		// an empty query searches with the defaults
		assertEquals(IQ.Type.result, send(IQ.Type.get, a, "http://zalmevel.com.cn/chat/search", "").getType());
	}

	@Test
	void historySearchPagesNewestFirst() {
		// pageSize 1 with two matches spreads them over two pages, newest first: page 1 holds
		// second, page 2 holds first.
		String query = "{\"fromUserId\":\"" + a + "\",\"targetId\":\"" + b + "\",\"targetType\":1,\"keyword\":\"hello\",\"pageSize\":1,\"pageNumber\":%d}";
		JSONObject page1 = body(send(IQ.Type.get, a, "http://zalmevel.com.cn/history/search", String.format(query, 1)));
		JSONObject page2 = body(send(IQ.Type.get, a, "http://zalmevel.com.cn/history/search", String.format(query, 2)));
		assertEquals(2, page1.getIntValue("totalCount"));
		assertEquals("hello second", page1.getJSONArray("searchedHistory").getJSONObject(0).getJSONObject("opBody").getString("content"));
		assertEquals("hello first", page2.getJSONArray("searchedHistory").getJSONObject(0).getJSONObject("opBody").getString("content"));
		assertEquals(0, body(send(IQ.Type.get, a, "http://zalmevel.com.cn/history/search",
				"{\"fromUserId\":\"" + a + "\",\"targetId\":\"" + b + "\",\"targetType\":1,\"keyword\":\"nothing like this\"}")).getIntValue("totalCount"));
	}

	@Test
	void onlineStatusFollowsThePcSession() throws Exception {
		String c = uid("c");
		// Row gives c push status "1"; isOnline turns true only after a pc session is created for
		// c's full JID, and a set gets no reply.
		Host.exec("insert into ofpushdevice (userid, devicetype, token, pushStatus) values (?, ?, ?, ?)", c + "|udid", "1", "t", "1");
		assertEquals(Boolean.FALSE, body(send(IQ.Type.get, c, "http://zalmevel.com.cn/isOnline", "")).getBoolean("isOnline"));
		Host.server.getSessionManager().createSession(new JID(c + "|udid", Host.server.getServerInfo().getXMPPDomain(), "pc"));
		JSONObject online = body(send(IQ.Type.get, c, "http://zalmevel.com.cn/isOnline", ""));
		assertEquals(Boolean.TRUE, online.getBoolean("isOnline"));
		assertEquals("1", online.getString("pushStatus"));
		assertNull(send(IQ.Type.set, c, "http://zalmevel.com.cn/isOnline", ""));
	}

	@Test
	void collectSaveListDelete() {
		String ns = "http://zalmevel.com.cn/msg/collect";
		JSONObject saved = body(send(IQ.Type.set, a, ns, "{\"method\":\"saveMsgCollect\",\"msgId\":\"" + second
				+ "\",\"className\":\"RC:TxtMsg\",\"msgContent\":\"hello second\",\"collectSource\":\"1\"}"));
		assertEquals(second, saved.getString("msgId"));
		JSONObject list = body(send(IQ.Type.get, a, ns, "{\"pageSize\":10,\"pageNumber\":1}"));
		assertEquals(1, list.getIntValue("totalCount"));
		JSONObject msgInfo = list.getJSONArray("msgList").getJSONObject(0).getJSONObject("msgInfo");
		assertEquals("hello second", JSON.parseObject(msgInfo.getString("opBody")).getString("content"));
		// a save with a missing field stores nothing
		assertEquals("{}", body(send(IQ.Type.set, a, ns, "{\"method\":\"saveMsgCollect\",\"msgId\":\"" + first + "\"}")).toJSONString());
		body(send(IQ.Type.set, a, ns, "{\"method\":\"deleteMsgCollect\",\"msgIds\":\"" + second + "\"}"));
		// With no paging fields the list still runs and, after the delete, counts zero.
		assertEquals(0, body(send(IQ.Type.get, a, ns, "{}")).getIntValue("totalCount"));
	}

}
