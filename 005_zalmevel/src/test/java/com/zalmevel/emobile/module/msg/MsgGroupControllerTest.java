/*
 * Drives the message-group REST API over HTTP as several users, each holding an access token from
 * tokenFor, and checks both the JSON replies and the group that the in-process messaging server's
 * GroupManager holds. Each test starts with a message-server setting row written by
 * XmppHost.msgSetting. Each test ends with that row deleted and the setting cache flushed, so the
 * server counts as available only inside a test. call is the one path to the API: it builds the
 * request, sends it through rest and parses the reply, and code then pulls errcode out of that
 * reply.
 */
package com.zalmevel.emobile.module.msg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.XmppHost;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.xmpp.packet.JID;

/**
 * 群组：创建、成员、公告、分享加入、解散，群主/管理员/成员的权限；群组即消息服务器（本进程内启动）上的群组
 */
class MsgGroupControllerTest extends AppTestBase {

	/**
	 * Sends GET when body is null and POST otherwise; a path starting with /emp is used as is, any
	 * other is appended to /emp/api/msg/group. Example: call(a, "/addmembers", "{'groupid':'g1'}")
	 * posts {"groupid":"g1"} to /emp/api/msg/group/addmembers.
	 */
	JsonNode call(String token, String path, String body) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		headers.setContentType(MediaType.APPLICATION_JSON);
		// Bodies are written with single quotes so they need no escaping inside Java strings;
		// every single quote becomes a double quote, so no test value may contain one.
		String json = body == null ? null : body.replace('\'', '"');
		String out = rest.exchange((path.startsWith("/emp") ? "" : "/emp/api/msg/group") + path, body == null ? HttpMethod.GET : HttpMethod.POST, new HttpEntity<>(json, headers), String.class).getBody();
		return new ObjectMapper().readTree(out);
	}

	/**
	 * Jackson's get returns null for a missing field, so a reply without errcode ends in a
	 * NullPointerException rather than an assertion message.
	 */
	static int code(JsonNode r) {
		return r.get("errcode").asInt();
	}

	@BeforeEach
	void msgServer() throws Exception {
		XmppHost.msgSetting(jdbc, "0000-o-group");
	}

	@AfterEach
	void noMsgServer() {
		// The row is deleted before the cache is flushed so the next lookup cannot reload the old
		// setting; when a test has already called this, the after-test delete simply matches no
		// row.
		jdbc.update("delete from em_sys_msg_setting where id = '0000-o-group'");
		SysCacheUtils.removeMsgSettingCache();
	}

	/**
	 * Keeps only the node part of each JID and collects into a set, so order and duplicates do not
	 * affect comparisons with MsgApiUtils.userName.
	 */
	static Set<String> nodes(Collection<JID> jids) {
		return jids.stream().map(jid -> jid.getNode()).collect(Collectors.toSet());
	}

	@Test
	void clientGroupIsAGroupOfTheMessagingServerWithItsAvatar() throws Exception {
		String a = tokenFor("9150005", "群主戊");
		String b = tokenFor("9150006", "成员己");
		// 取得IM令牌的用户即消息服务器上的用户
		assertEquals(0, code(call(a, "/emp/api/msg/gettoken", null)));
		assertEquals(0, code(call(b, "/emp/api/msg/gettoken", null)));
		String g = call(a, "/client/wxgroup/create", "{'group_name':'O服务器群','userids':[]}").get("groupid").asText();
		assertEquals(0, code(call(a, "/addmembers", "{'groupid':'" + g + "','userids':['9150006']}")));
		// 头像已不存在的成员画成姓名
		jdbc.update("update em_sys_base_user set avatar = 'l0nosuchfile' where id = '9150006'");
		// The avatar was changed straight in the database, so the cached user is dropped to make
		// avatar/update read the new value.
		BaseUserCacheUtil.clearBaseUserCache("9150006");
		// memberids is one comma-separated string, not an array like userids.
		JsonNode avatar = call(a, "/avatar/update", "{'groupid':'" + g + "','memberids':'9150005,9150006'}");
		assertEquals(0, code(avatar), avatar.toString());

		Group group = GroupManager.getInstance().getGroup(g);
		assertEquals("O服务器群", group.getDescription());
		// The owner is expected among the admins and the added user among the members; set
		// equality also requires that neither appears in the other set.
		assertEquals(Set.of(MsgApiUtils.userName("9150005")), nodes(group.getAdmins()));
		assertEquals(Set.of(MsgApiUtils.userName("9150006")), nodes(group.getMembers()));
		// The media_id in the reply must be exactly what the server group stores as groupIconUrl.
		assertEquals(avatar.get("media_id").asText(), group.getProperties().get("groupIconUrl"));

		// 消息服务不可用：不建群
		noMsgServer();
		// With the setting gone creation returns -1, and the count query checks that no group row
		// was written either.
		assertEquals(-1, code(call(a, "/client/wxgroup/create", "{'group_name':'O无服务器群','userids':[]}")));
		assertEquals(0, jdbc.queryForObject("select count(*) from em_msg_group where group_name = 'O无服务器群'", Integer.class));
	}

	@Test
	void groupGetsMembersNoticesAndShareJoinsWithRightsByMemberType() throws Exception {
		String a = tokenFor("9150001", "群主甲");
		String b = tokenFor("9150002", "成员乙");
		String c = tokenFor("9150003", "成员丙");
		String d = tokenFor("9150004", "路人丁");
		JsonNode created = call(a, "/client/wxgroup/create", "{'group_name':'O项目群','userids':['9150002']}");
		assertEquals(0, code(created), created.toString());
		String g = created.get("groupid").asText();

		// 3 = the owner, 9150002 added at creation and 9150003 added here.
		assertEquals(3, call(a, "/addmembers", "{'groupid':'" + g + "','userids':['9150003']}").get("member_size").asInt());
		assertEquals(0, code(call(a, "/setmembers", "{'groupid':'" + g + "','userids':['9150002'],'member_type':2}")));
		// 9150002 now has member_type 2 but still cannot set member types; 50002 is the same code
		// the other rights refusals below return.
		assertEquals(50002, code(call(b, "/setmembers", "{'groupid':'" + g + "','userids':['9150003'],'member_type':2}")));
		// the owner can't give up the owner type: the group would have nobody to disband it
		assertEquals(50002, code(call(a, "/setmembers", "{'groupid':'" + g + "','userids':['9150001'],'member_type':3}")));
		JsonNode got = call(c, "/get?groupid=" + g, null);
		assertEquals("O项目群", got.get("group_name").asText());
		// The substring check depends on name being serialized directly before member_type in each
		// member object.
		assertTrue(got.get("members").toString().contains("\"name\":\"成员乙\",\"member_type\":2"), got.toString());
		// 9150004 is not yet a member, so it cannot read the group.
		assertEquals(50002, code(call(d, "/get?groupid=" + g, null)));

		// 管理员发布公告，普通成员不能
		assertEquals(0, code(call(b, "/notice/publish", "{'groupid':'" + g + "','title':'通知','content':'周五开会'}")));
		assertEquals(50002, code(call(c, "/notice/publish", "{'groupid':'" + g + "','content':'x'}")));
		JsonNode notices = call(c, "/notice/list?groupid=" + g, null);
		// Only the notice from the member_type 2 user counts; the refused one was not stored.
		assertEquals(1, notices.get("total").asInt());
		assertEquals("周五开会", notices.get("list").get(0).get("content").asText());

		assertEquals(0, code(call(b, "/update", "{'groupid':'" + g + "','group_name':'O项目群2'}")));
		// The keyword is percent-encoded and begins with a lowercase o while the renamed group
		// begins with an uppercase O, so the search is expected to match regardless of case.
		assertTrue(call(c, "/mylist?keyword=o%E9%A1%B9%E7%9B%AE", null).get("list").toString().contains(g));

		// 分享链接：非成员看到群信息并加入
		String sharetk = call(a, "/shareurl/get?groupid=" + g, null).get("sharetk").asText();
		assertEquals(0, call(d, "/shareinfo/get?sharetk=" + sharetk, null).get("is_member").asInt());
		assertEquals(0, code(call(d, "/sharetk/join?sharetk=" + sharetk, null)));
		// Joining through the share token flips is_member from 0 to 1 for the same token.
		assertEquals(1, call(d, "/shareinfo/get?sharetk=" + sharetk, null).get("is_member").asInt());
		assertEquals(40004, code(call(d, "/shareinfo/get?sharetk=nosuchtk", null)));

		// 成员可退群，不能移除他人；只有群主能解散
		assertEquals(50002, code(call(c, "/delmembers", "{'groupid':'" + g + "','userids':['9150004']}")));
		// Leaving is allowed: after 9150004 joined there were four members, and 9150003 removing
		// itself leaves 3.
		assertEquals(3, call(c, "/delmembers", "{'groupid':'" + g + "','userids':['9150003']}").get("member_size").asInt());
		assertEquals(50002, code(call(b, "/disband?groupid=" + g, null)));
		assertEquals(0, code(call(a, "/disband?groupid=" + g, null)));
		// After disbanding, even the owner gets 40003 for the group.
		assertEquals(40003, code(call(a, "/get?groupid=" + g, null)));
	}
}
