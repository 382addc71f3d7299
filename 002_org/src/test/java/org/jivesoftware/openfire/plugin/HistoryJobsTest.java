/*
 * Integration tests that start the host once and then drive the plug-in's background jobs and API
 * calls against its database and Redis, checking rows and keys afterwards. Helpers from Host give
 * fresh ids (uid), store a message whose id is returned (store), drain the cache (cache().run())
 * and run raw SQL (exec, query). The api helper calls a named plug-in action. All tests share the
 * started host, the Redis pool and one timestamp, so each test builds its own ids to stay apart.
 * Global properties changed inside a test are reset in finally blocks. Column names come back
 * lower-cased from query.
 */
package org.jivesoftware.openfire.plugin;

import static org.jivesoftware.openfire.plugin.Host.cache;
import static org.jivesoftware.openfire.plugin.Host.exec;
import static org.jivesoftware.openfire.plugin.Host.query;
import static org.jivesoftware.openfire.plugin.Host.store;
import static org.jivesoftware.openfire.plugin.Host.uid;
import static org.jivesoftware.openfire.plugin.HostFixture.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.cache.redis.RedisPoolMgr;
import com.zalmevel.emessage.multirouter.messagemanager.SyncDateForTargetIdUtil;
import com.zalmevel.emessage.multirouter.messagemanager.SyncDateUtil;
import com.zalmevel.util.ServerInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.openfire.plugin.TimerTaskUtil.ClearGroupHistoryConvTimer;
import org.jivesoftware.openfire.plugin.TimerTaskUtil.TransHistoryMsgRecentlyTimerTask;
import org.jivesoftware.openfire.plugin.cache.HistoryMessageRedisCacheUtil;
import org.jivesoftware.openfire.plugin.util.ConverIDUtil;
import org.jivesoftware.openfire.plugin.util.DeleteHistoryMsgTimerTask;
import org.jivesoftware.openfire.plugin.util.deleteHistorMsg.DeleteHistoryMsgUtil;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.util.JiveGlobals;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xmpp.packet.JID;

/** The router's background and library jobs, on the plug-in as the host started it. */
class HistoryJobsTest {

	/**
	 * Set once in startHost and then shared by every test.
	 */
	static RedisPoolMgr redis;
	/**
	 * One send time for all tests, taken right after start-up.
	 */
	static long now;

	@BeforeAll
	static void startHost() throws Exception {
		// Starts the host before the Redis pool it uses is read.
		Host.start();
		redis = RedisPoolMgr.getInstance();
		now = System.currentTimeMillis();
	}

	/**
	 * Follows one one-to-one message through the cache: listing, an update of its content, a
	 * delete for one user, and the drain into tables by run().
	 */
	@Test
	void cacheSavesListsUpdatesDeletesAndDrains() throws Exception {
		String a = uid("a"), b = uid("b");
		String m = store(a, b, 0, "RC:TxtMsg", "cached", "{}", now);
		// Reading b's history with a, up to a second past now and at most ten items, shows the one
		// message just stored.
		assertEquals(1, ((List<?>) cache().getHistoryList(0, b, a, now + 1000, 10, "pc").get("msgObj")).size());
		// The update string carries a new class and new content separated by colons; the next
		// assert shows the content became "withdraw".
		assertTrue(cache().updateHistoryMsg(m, "RC:InfoNtf:withdraw:RC:TxtMsg", a));
		assertEquals("withdraw", redis.hget("history:msg:" + m, "content"));
		// Deleting for b hides the message from b's list before it ever reaches the database.
		cache().deleteHistoryMsg(b, m);
		assertTrue(((List<?>) cache().getHistoryList(0, b, a, now + 1000, 10, "pc").get("msgObj")).isEmpty());
		// Draining writes the cached message into historyMsg and historyMsgRecently and adds right
		// rows.
		cache().run();
		Map<String, String> row = query("select classname, msgContent, targetType from historyMsg where msgid = ?", m).get(0);
		assertEquals("withdraw", row.get("msgcontent"));
		// The cached type 0 is stored as 1, the inverse of the minus one that DatabaseUtil applies
		// when it reads a row.
		assertEquals("1", row.get("targettype"));
		assertEquals(1, query("select 1 from historyMsgRecently where msgid = ?", m).size());
		// the user who deleted it before the drain gets no right row
		List<Map<String, String>> rights = query("select userId from Social_historyMsgRight where msgId = ?", m);
		assertEquals(Collections.singletonList(a), rights.stream().map(r -> r.get("userid")).toList());
		// After draining, the sync marker key for the message no longer exists.
		assertFalse(redis.exists("sync:history:msg:" + m));

		// with the duplicate check on, a new message still gets its recent and right rows
		JiveGlobals.setProperty("checkMessage", "true");
		try {
			String checked = store(a, b, 0, "RC:TxtMsg", "checked", "{}", now);
			cache().run();
			assertEquals(1, query("select 1 from historyMsgRecently where msgid = ?", checked).size());
			// Two right rows, one per participant, because nobody deleted this message.
			assertEquals(2, query("select userId from Social_historyMsgRight where msgId = ?", checked).size());
		} finally {
			JiveGlobals.setProperty("checkMessage", "false");
		}
	}

	@Test
	void purgeDeletesOnlyRowsOlderThanTheRetentionAndDayZeroIsOff() throws Exception {
		String old = uid("old"), recent = uid("new");
		// Rows are inserted directly, one in the year 2000 and one at the database's current time.
		exec("insert into historyMsg (msgid, dateTime, targetType) values (?, '2000-01-01 00:00:00', 1)", old);
		exec("insert into historyMsg (msgid, dateTime, targetType) values (?, now(), 1)", recent);
		try {
			// With a retention of 0 days nothing is purged, so the old row survives this run.
			JiveGlobals.setProperty("optimize.msg.history.expire.day", "0");
			new DeleteHistoryMsgTimerTask().run();
			assertEquals(1, query("select 1 from historyMsg where msgid = ?", old).size());
			// With 30 days only the row from 2000 falls outside the window, and the recent row
			// stays.
			JiveGlobals.setProperty("optimize.msg.history.expire.day", "30");
			new DeleteHistoryMsgTimerTask().run();
			assertTrue(query("select 1 from historyMsg where msgid = ?", old).isEmpty());
			assertEquals(1, query("select 1 from historyMsg where msgid = ?", recent).size());
		} finally {
			// Resets the property and stops the cache helper whatever the asserts did.
			JiveGlobals.setProperty("optimize.msg.history.expire.day", "0");
			HistoryMessageRedisCacheUtil.stop();
		}
	}

	@Test
	void conversationTrimKeepsTheNewest500() {
		// A unique key, so the trim sees only this test's members.
		String key = "history:conv:" + uid("g") + ":u";
		Map<String, Double> members = new HashMap<>();
		for (int i = 0; i < 505; i++) {
			// Scores 1 to 505 follow the member index, so history:msg:0 has the lowest score.
			members.put("history:msg:" + i, (double) i + 1);
		}
		// Writes all 505 members to the sorted set in one call.
		redis.zadd(key, members, 600);
		new ClearGroupHistoryConvTimer().run();
		// The timer keeps 500 members and drops the five lowest scores, which include
		// history:msg:0.
		assertEquals(500, redis.zrange(key, 0, -1).size());
		assertFalse(redis.zrange(key, 0, -1).contains("history:msg:0"));
	}

	@Test
	void rightBackFillCopiesRightsOnceAndSetsTheFlag() throws Exception {
		// the plug-in's own one-off run fires 10 s after start
		Thread.sleep(Math.max(0, Host.startedAt + 13000 - System.currentTimeMillis()));
		String a = uid("a"), b = uid("b"), g = uid("g");
		// With the save flag false, the drain writes no recent-right rows, so the back-fill below
		// must create them.
		JiveGlobals.setProperty("xmpp.social_hisotymsgrecentlyright.save", "false");
		// A group message to g; the trailing a and b are the two users expected to get rights
		// below.
		String m = store(a, g, 1, "RC:TxtMsg", "group hello", "{}", now, a, b);
		cache().run();
		assertTrue(query("select 1 from Social_historyMsgRecentlyRight where msgId = ?", m).isEmpty());
		int id = Integer.parseInt(query("select id from historyMsgRecently where msgid = ?", m).get(0).get("id"));
		// saveId is set just below this message's row id, so the back-fill starts with this row.
		JiveGlobals.setProperty("xmpp.social_hisotymsgrecentlyright.saveId", String.valueOf(id - 1));
		new TransHistoryMsgRecentlyTimerTask().run();
		// One recent-right row for each of the two users, tagged with the group id.
		assertEquals(2, query("select 1 from Social_historyMsgRecentlyRight where msgId = ? and groupId = ?", m, g).size());
		// After copying, the task switches the save flag to true.
		assertEquals("true", JiveGlobals.getProperty("xmpp.social_hisotymsgrecentlyright.save"));
	}

	/**
	 * Withdrawing the newest message deletes it everywhere and moves each preview back to the
	 * previous message.
	 */
	@Test
	void withdrawRemovesTheMessageAndMovesThePreviewBack() throws Exception {
		String a = uid("a"), b = uid("b");
		// keep is a second older than gone, so it is the message the previews fall back to.
		String keep = store(a, b, 0, "RC:ImgMsg", "http://img/1.png", "{}", now - 2000);
		String gone = store(a, b, 0, "RC:TxtMsg", "withdraw me", "{}", now - 1000);
		cache().run();
		// The same ordered id that both users get for this pair.
		String conv = ConverIDUtil.genaralTargetId(b, a);
		for (String user : new String[] {a, b}) {
			Map<String, String> preview = new HashMap<>();
			preview.put("msgid", gone);
			preview.put("unreadcount", "1");
			// Both users' Redis previews point at the message to be withdrawn, each with one
			// unread message.
			redis.hmset("conversation:itmes:" + conv + ":" + user, preview, 600);
		}
		// Only b gets a recent-conversation row in the database, and it points at gone.
		exec("insert into social_IMRecentConver (userId, targetId, targetType, msgId, msgContent, lasttime, isdel) values (?, ?, '0', ?, 'withdraw me', ?, '0')",
				b, conv, gone, now - 1000);
		// a withdraws gone with notice type 1.
		api("multirouter", "withdrawDelMsg", "msgid", gone, "notiType", "1", "userId", a);
		// b's row now shows the image preview text for keep.
		assertEquals("[图片]", query("select content from social_IMRecentConver where userId = ? and targetId = ?", b, conv).get(0).get("content"));
		assertEquals(keep, query("select msgId from social_IMRecentConver where userId = ? and targetId = ?", b, conv).get(0).get("msgid"));
		assertTrue(query("select 1 from historyMsg where msgid = ?", gone).isEmpty());
		assertFalse(redis.exists("history:msg:" + gone));
		assertEquals(keep, redis.hget("conversation:itmes:" + conv + ":" + b, "msgid"));
		// the preview text of an image comes from the plug-in's i18n bundle
		assertEquals("[图片]", redis.hget("conversation:itmes:" + conv + ":" + b, "content"));
		// b's unread count drops to 0, while a's preview keeps its 1.
		assertEquals("0", redis.hget("conversation:itmes:" + conv + ":" + b, "unreadcount"));
		assertEquals("1", redis.hget("conversation:itmes:" + conv + ":" + a, "unreadcount"));

		// a user's own delete of the message the conversation shows moves the row back too
		String later = store(a, b, 0, "RC:TxtMsg", "delete me", "{}", now - 500);
		// Points b's preview and database row at the new message by hand, as if it were the latest
		// one.
		redis.hset("conversation:itmes:" + conv + ":" + b, "msgid", later);
		exec("update social_IMRecentConver set msgId = ? where userId = ? and targetId = ?", later, b, conv);
		// Deleting it for b alone puts keep back in both places.
		cache().deleteHistoryMsg(b, later);
		assertEquals(keep, redis.hget("conversation:itmes:" + conv + ":" + b, "msgid"));
		assertEquals(keep, query("select msgId from social_IMRecentConver where userId = ? and targetId = ?", b, conv).get(0).get("msgid"));
	}

	@Test
	void adminDeleteNotifiesSessionsSoftDeletesAndAudits() throws Exception {
		String a = uid("a"), b = uid("b");
		// Users are created with the system udid suffix, so their JID nodes take the "id|udid"
		// form.
		UserManager.getInstance().createUser(a + "|" + ServerInfo.SYSTEM_UDID, "pw", "A", null);
		UserManager.getInstance().createUser(b + "|" + ServerInfo.SYSTEM_UDID, "pw", "B", null);
		String m = store(a, b, 0, "RC:TxtMsg", "to delete", "{}", now);
		cache().run();
		// An open pc session for b, so the delete notice has a session to reach.
		Host.server.getSessionManager().createSession(new JID(b + "|" + ServerInfo.SYSTEM_UDID, Host.server.getServerInfo().getXMPPDomain(), "pc", true));
		// Cleared so that only output produced by the delete is examined.
		Host.output.clear();
		// The admin delete of this message; a data value of true means it succeeded.
		assertTrue(api("multirouter", "deleteHistoryMsg", "msgId", m, "fromUserId", a, "targetId", b, "targetType", "1", "requestIp", "127.0.0.1").getBooleanValue("data"));
		// Records the audit row checked below, with operator admin.
		assertTrue(DeleteHistoryMsgUtil.saveDeleteHistoryMsg("admin", m, "to delete", "127.0.0.1", a, "1", "web"));
		// The message row stays but is flagged with isdel 1, while its right rows are removed.
		assertEquals("1", query("select isdel from historyMsg where msgid = ?", m).get(0).get("isdel"));
		assertTrue(query("select 1 from Social_historyMsgRight where msgId = ?", m).isEmpty());
		assertEquals("admin", query("select operator from ofDeleteHistoryMsg where msgid = ?", m).get(0).get("operator"));
		// Some captured output names delmsg together with the message id.
		assertTrue(Host.output.stream().anyMatch(x -> x.contains("delmsg") && x.contains(m)));
	}

	@Test
	void adminSearchFindsAndMasksContent() throws Exception {
		String a = uid("a"), b = uid("b");
		store(a, b, 0, "RC:TxtMsg", "call 13812345678 now", "{}", now);
		cache().run();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Searches a window from a day before to a day after now for the phone number sent from a
		// to b.
		JSONObject result = api("multirouter", "searchHistoryMsg", "startTime", day.format(now - 86400000L), "endTime", day.format(now + 86400000L),
				"fromUserIds", a, "searchMsg", "13812345678", "toUserIds", b, "pageSize", "10", "pageNumber", "1").getJSONObject("data");
		assertEquals("1", result.getString("totalCount"));
		// The match comes back masked, keeping the first 3 and the last 4 digits.
		assertEquals("call 138****5678 now", result.getJSONArray("msgList").getJSONObject(0).getString("msgContent"));
		// a location message, whose fullAmount is empty, is listed too
		String l = uid("l");
		store(l, b, 0, "RC:LBSMsg", "loc", "{}", now);
		cache().run();
		// Without searchMsg, every message from l to b in the window is listed.
		JSONObject location = api("multirouter", "searchHistoryMsg", "startTime", day.format(now - 86400000L), "endTime", day.format(now + 86400000L),
				"fromUserIds", l, "toUserIds", b, "pageSize", "10", "pageNumber", "1").getJSONObject("data");
		assertEquals(1, location.getJSONArray("msgList").size());
	}

	@Test
	void collectedMessageIsCopiedFromTheCache() throws Exception {
		String a = uid("a"), b = uid("b");
		String m = store(a, b, 0, "RC:TxtMsg", "collect me", "{}", now);
		// No drain has run, so the collected content can only come from the cache.
		api("multirouter", "saveMsgCollectMsg", "msgid", m);
		Map<String, String> row = query("select msgContent, fromUserId from ofcollectmsg where msgid = ?", m).get(0);
		assertEquals("collect me", row.get("msgcontent"));
		assertEquals(a, row.get("fromuserid"));

		// a message no longer in the cache is read from the database
		String d = uid("d");
		// Inserted straight into historyMsg with no cache entry, so collecting has to read the
		// table.
		exec("insert into historyMsg (fromUserId, targetId, targetType, GroupId, classname, msgContent, dateTime, msgid) values (?, ?, 1, ?, 'RC:TxtMsg', 'from the database', now(), ?)", a, b, a + "-" + b, d);
		try {
			api("multirouter", "saveMsgCollectMsg", "msgid", d);
			assertEquals("from the database", query("select msgContent from ofcollectmsg where msgid = ?", d).get(0).get("msgcontent"));
		} finally {
			// Removed afterwards so the row does not show up in other tests.
			exec("delete from historyMsg where msgid = ?", d);
		}
	}

	@Test
	void recentGroupConversationsAreSearchedByName() throws Exception {
		String u = uid("u"), g = uid("g");
		// The group's description holds "Team " plus its id, which the search below looks for.
		exec("insert into ofGroup (groupName, description) values (?, ?)", g, "Team " + g);
		exec("insert into social_IMRecentConver (userId, targetId, targetType, lasttime, isdel) values (?, ?, '1', ?, '0')", u, g, now);
		// Searches u's recent group conversations for "Team"; the parameter names are sent exactly
		// as the API spells them.
		JSONObject result = api("multirouter", "searchMessage4GroupChat", "pageSize", "10", "pageNumber", "1", "userId", u,
				"searchGroupName", "Team", "serachType", "0").getJSONObject("data");
		assertEquals(1, result.getIntValue("totalCount"));
		assertEquals(g, result.getJSONArray("conversations").getJSONObject(0).getString("groupId"));
	}

	@Test
	void sharedMessageRegistryCountsShares() throws Exception {
		String u = uid("u"), g = uid("g"), shareId = uid("s");
		// A share message whose extra carries sharetype and shareid, which
		// DatabaseUtil.getMsgMapById exposes as shareType and shareId.
		String m = store(u, g, 1, "FW:CustomShareMsg", "doc", "{\"sharetype\":\"doc\",\"shareid\":\"" + shareId + "\"}", now, u);
		// A membership row for u in g, using the "id|udid" node form.
		exec("insert into ofGroupUser (groupName, username, administrator) values (?, ?, 0)", g, u + "|" + ServerInfo.SYSTEM_UDID);
		// Saving the same share twice counts two shares for this shareId.
		for (int i = 0; i < 2; i++) {
			api("multirouter", "saveShareMessage", "userIds", u, "shareUserId", u, "msgId", m, "groupId", g, "shareType", "doc",
					"shareId", shareId, "targetId", g, "targetType", "1");
		}
		assertEquals("2", query("select shareTimes from ofshareMessageNew where shareId = ?", shareId).get(0).get("sharetimes"));
		JSONObject listed = api("multirouter", "getOfShareMessage", "userId", u, "shareType", "doc", "shareId", shareId, "targetType", "1",
				"pageSize", "10", "pageNum", "1").getJSONObject("data");
		assertEquals(1, listed.getIntValue("totalCount"));
		assertEquals(m, listed.getJSONArray("conversations").getJSONObject(0).getString("msgId"));
		// Deleting by message id lowers the count by one, from 2 to 1.
		api("multirouter", "deleteOfShareMessage", "msgId", m);
		assertEquals("1", query("select shareTimes from ofshareMessageNew where shareId = ?", shareId).get(0).get("sharetimes"));
	}

	@Test
	void statisticsBackFillsCountsPerDayAndPerConversation() throws Exception {
		String a = uid("a"), b = uid("b"), m = uid("m");
		// Fixed dates put the counts on known days; every msgid derives from m so the rows can be
		// removed together.
		exec("insert into historyMsg (fromUserId, targetId, targetType, GroupId, classname, msgContent, dateTime, msgid) values (?, ?, 1, ?, 'RC:TxtMsg', 'x', '2021-01-05 10:00:00', ?)",
				a, b, a + "-" + b, m);
		exec("insert into Social_historyMsgRight (userId, msgId, isdel, datetime) values (?, ?, 0, '2021-01-05 10:00:00')", a, m);
		exec("insert into Social_historyMsgRight (userId, msgId, isdel, datetime) values (?, ?, 0, '2021-01-05 10:00:00')", b, m);
		exec("insert into historyMsg (fromUserId, targetId, targetType, GroupId, classname, msgContent, dateTime, msgid) values (?, ?, 1, ?, 'RC:TxtMsg', 'y', '2022-06-10 10:00:00', ?)",
				a, b, a + "-" + b, m + "x");
		// The 2022-06-10 message has a right row only for b, so only b gets a receive count for
		// that day.
		exec("insert into Social_historyMsgRight (userId, msgId, isdel, datetime) values (?, ?, 0, '2022-06-10 10:00:00')", b, m + "x");
		// at midnight on the last day of each range: counted on that day alone
		exec("insert into historyMsg (fromUserId, targetId, targetType, GroupId, classname, msgContent, dateTime, msgid) values (?, ?, 1, ?, 'RC:TxtMsg', 'z', '2022-06-30 00:00:00', ?)",
				a, b, a + "-" + b, m + "y");
		exec("insert into Social_historyMsgRight (userId, msgId, isdel, datetime) values (?, ?, 0, '2022-06-30 00:00:00')", b, m + "y");
		// This message has no right rows, yet the sender's count for that day is still 1.
		exec("insert into historyMsg (fromUserId, targetId, targetType, GroupId, classname, msgContent, dateTime, msgid) values (?, ?, 1, ?, 'RC:TxtMsg', 'w', '2021-01-12 00:00:00', ?)",
				a, b, a + "-" + b, m + "z");
		try {
			// The per-conversation back-fill runs before the per-user one.
			new SyncDateForTargetIdUtil().syncDateUtil();
			assertEquals("1", query("select receiveCount from OFCONVERSTATISDAY where userId = ? and targetId = ? and day = '2022-06-10'", b, a + "-" + b).get(0).get("receivecount"));
			assertEquals("1", query("select receiveCount from OFCONVERSTATISDAY where userId = ? and targetId = ? and day = '2022-06-30'", b, a + "-" + b).get(0).get("receivecount"));
			// A message at midnight counts only on its own day, never on the day before.
			assertTrue(query("select receiveCount from OFCONVERSTATISDAY where userId = ? and targetId = ? and day = '2022-06-29'", b, a + "-" + b).isEmpty());
			new SyncDateUtil().syncDateUtil();
			Map<String, String> sender = query("select sendCount, receiveCount from OFMSGSTATISTICDAY where userId = ? and day = '2021-01-05'", a).get(0);
			assertEquals("1", sender.get("sendcount"));
			// On 2021-01-05 a sent one message and received none.
			assertEquals("0", sender.get("receivecount"));
			assertEquals("1", query("select sendCount from OFMSGSTATISTICDAY where userId = ? and day = '2021-01-12'", a).get(0).get("sendcount"));
			// Monthly totals: b received one message in January 2021.
			assertEquals("1", query("select receiveCount from OFMSGSTATISTICMONTH where userId = ? and month = '2021-01'", b).get(0).get("receivecount"));
			assertEquals(a + "-" + b, query("select targetId from OFMSGSTATISTICCHATMONTH where userId = ?", b).get(0).get("targetid"));
		} finally {
			// The cleanup in finally removes every inserted row even when an assert fails.
			exec("delete from historyMsg where msgid in (?, ?, ?, ?)", m, m + "x", m + "y", m + "z");
			exec("delete from Social_historyMsgRight where msgId in (?, ?, ?)", m, m + "x", m + "y");
		}
	}
}
