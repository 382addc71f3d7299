/*
 * Drives the agent endpoints over HTTP as user 1 and as an ordinary user. The tests cover the full
 * life of one agent, the removal of duplicate rows, and refusals. Both tokens are recreated before
 * each test by tokenFor. Request bodies are built by json from single-quoted JSON text and sent
 * through call, which picks GET or POST from whether a body is given and parses the reply as JSON.
 */
package com.zalmevel.emobile.module.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * 企业应用：管理端创建、设置、查询，客户端按可见范围列出并打开链接
 */
class AgentBaseControllerTest extends AppTestBase {

	/**
	 * Token of user 1, which the tests expect to pass every admin check.
	 */
	String admin;
	/**
	 * Token of an ordinary user, which admin-only calls reject with errcode 50002.
	 */
	String user;

	@BeforeEach
	void tokens() {
		admin = tokenFor("1", "sysadmin");
		user = tokenFor("o-agent-user", "agentuser");
	}

	/**
	 * A null body means GET with no payload; any other body is serialized by Jackson and POSTed,
	 * and the reply body must be JSON for readTree to parse it.
	 */
	JsonNode call(String token, String path, Object body) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		headers.setContentType(MediaType.APPLICATION_JSON);
		String json = body == null ? null : new ObjectMapper().writeValueAsString(body);
		String out = rest.exchange(path, body == null ? HttpMethod.GET : HttpMethod.POST, new HttpEntity<>(json, headers), String.class).getBody();
		return new ObjectMapper().readTree(out);
	}

	static Object json(String s) throws Exception {
		// Every single quote becomes a double quote, so values cannot contain an apostrophe; for
		// example {'name':'x'} becomes a Map with name x.
		return new ObjectMapper().readValue(s.replace('\'', '"'), Object.class);
	}

	@Test
	void createdAgentIsListedAndGivesLinksToUsersInItsView() throws Exception {
		JsonNode created = call(admin, "/emp/api/agent/create", json("{'name':'O考勤','agent_type':1,'client_type':'1,2'}"));
		assertEquals(0, created.get("errcode").asInt(), created.toString());
		// The numeric agentid is used in every later call; the row's own id string is a different
		// value, read from get for client/get.
		int agentid = created.get("agentid").asInt();
		// The finally block deletes the agent even when an assertion fails, so later runs do not
		// find a leftover agent.
		try {
			assertEquals(0, call(admin, "/emp/api/agent/seturl", json("{'agentid':" + agentid
					+ ",'home_url':'http://127.0.0.1/o/home','redirect_domain':'127.0.0.1','msg_url':'http://127.0.0.1/o/msg','share_url':'http://127.0.0.1/o/share'}")).get("errcode").asInt());
			assertEquals(0, call(admin, "/emp/api/agent/setapp", json("{'agentid':" + agentid + ",'app_scheme':'oapp://open'}")).get("errcode").asInt());
			assertEquals(0, call(admin, "/emp/api/agent/update", json("{'agentid':" + agentid + ",'name':'O考勤2','agent_type':1,'client_type':'1,2'}")).get("errcode").asInt());
			assertEquals(0, call(admin, "/emp/api/agent/set", json("{'agentid':" + agentid + ",'description':'打卡'}")).get("errcode").asInt());
			String secret = call(admin, "/emp/api/agent/get?agentid=" + agentid, null).get("secret").asText();
			// resetsecret must return a new secret, different from the one get returned just
			// before.
			assertTrue(!secret.equals(call(admin, "/emp/api/agent/resetsecret?agentid=" + agentid, null).get("secret").asText()));

			JsonNode got = call(admin, "/emp/api/agent/get?agentid=" + agentid, null);
			assertEquals("O考勤2", got.get("name").asText());
			assertEquals("打卡", got.get("description").asText());
			assertEquals("oapp://open", got.get("app_scheme").asText());
			// The agent_name filter is sent percent-encoded, and the list must contain the new
			// agentid.
			assertTrue(call(admin, "/emp/api/agent/list?agent_name=O%E8%80%83%E5%8B%A4", null).get("list").toString().contains("\"agentid\":" + agentid));

			// 客户端：全员可见时列出并给出主页/消息/分享链接
			assertTrue(call(user, "/emp/api/agent/client/list?corpid=1&clienttype=2", null).get("list").toString().contains("\"agentid\":" + agentid));
			// param is sent encoded as a%3D1; the assertion expects it decoded and appended to
			// home_url as ?a=1.
			JsonNode home = call(user, "/emp/api/agent/client/link/home?corpid=1&agentid=" + agentid + "&em_client_type=2&param=a%3D1", null);
			assertEquals("http://127.0.0.1/o/home?a=1", home.get("url").asText(), home.toString());
			// Message and share links take a POST body and return the stored msg_url and share_url
			// unchanged.
			assertEquals("http://127.0.0.1/o/msg", call(user, "/emp/api/agent/client/link/msg", json("{'corpid':'1','agentid':" + agentid + "}")).get("url").asText());
			assertEquals("http://127.0.0.1/o/share", call(user, "/emp/api/agent/client/link/share", json("{'corpid':'1','agentid':" + agentid + ",'title':'t'}")).get("url").asText());
			assertEquals(0, call(user, "/emp/api/agent/client/get?id=" + got.get("id").asText(), null).get("errcode").asInt());
			// Only checks that a non-empty code comes back.
			JsonNode code = call(user, "/emp/api/agent/client/auth/code", json("{'corpid':'1','agentid':" + agentid + ",'open_type':1}"));
			assertTrue(code.path("code").asText().length() > 0, code.toString());

			// 可见范围只含管理员：普通用户不再看到，打开链接被拒
			assertEquals(0, call(admin, "/emp/api/agent/setview", json("{'agentid':" + agentid + ",'userids':['1']}")).get("errcode").asInt());
			// Once the view holds only user 1, the list without clienttype no longer contains this
			// agent for the ordinary user.
			assertTrue(!call(user, "/emp/api/agent/client/list?corpid=1", null).get("list").toString().contains("\"agentid\":" + agentid));
			assertEquals(50002, call(user, "/emp/api/agent/client/link/home?corpid=1&agentid=" + agentid + "&em_client_type=2", null).get("errcode").asInt());

			// 停用后客户端打开为应用不存在
			assertEquals(0, call(admin, "/emp/api/agent/setstatus?agentid=" + agentid + "&status=0", null).get("errcode").asInt());
			assertEquals(41041, call(admin, "/emp/api/agent/client/link/home?corpid=1&agentid=" + agentid + "&em_client_type=2", null).get("errcode").asInt());
		} finally {
			// If the test already failed, an assertion failing here would replace the original
			// failure.
			assertEquals(0, call(admin, "/emp/api/agent/delete?agentid=" + agentid, null).get("errcode").asInt());
		}
		// After deletion, get returns the same 41041 that the client link gave while the agent was
		// disabled.
		assertEquals(41041, call(admin, "/emp/api/agent/get?agentid=" + agentid, null).get("errcode").asInt());
	}

	@Test
	void repeatedAgentRowsAreRemovedKeepingTheFirst() throws Exception {
		// Clears the o-rep tenant first, so rows left from an earlier run cannot change the
		// outcome.
		jdbc.update("delete from em_agent_base where tenant_id = 'o-rep'");
		// o-rep-1 and o-rep-2 share agentid 7 and o-rep-1 was created earlier; o-rep-3 has its own
		// agentid 8 and must survive.
		jdbc.update("insert into em_agent_base (id, agentid, name, tenant_id, status, create_time) values ('o-rep-1', 7, 'first', 'o-rep', 1, '2026-01-01 00:00:00'), ('o-rep-2', 7, 'second', 'o-rep', 1, '2026-01-02 00:00:00'), ('o-rep-3', 8, 'other', 'o-rep', 1, '2026-01-02 00:00:00')");
		// The count is checked as at least 1 because delrepeat may also remove duplicates in other
		// tenants.
		assertTrue(call(admin, "/emp/api/agent/delrepeat", null).get("count").asInt() >= 1);
		// Ordering by id gives a fixed list to compare with the expected text.
		assertEquals("[o-rep-1, o-rep-3]", jdbc.queryForList("select id from em_agent_base where tenant_id = 'o-rep' order by id", String.class).toString());
		assertEquals(50002, call(user, "/emp/api/agent/delrepeat", null).get("errcode").asInt());
		jdbc.update("delete from em_agent_base where tenant_id = 'o-rep'");
	}

	@Test
	void blankTenantAndNonAdminAreRefused() throws Exception {
		String noTenant = tokenFor("o-agent-notenant", "notenant");
		// Both the user row and the token row get an empty tenant_id, so the request carries a
		// blank tenant whichever row the server reads it from.
		jdbc.update("update em_sys_base_user set tenant_id = '' where id = 'o-agent-notenant'");
		jdbc.update("update em_sys_base_user_token set tenant_id = '' where token = ?", noTenant);
		assertEquals(60017, call(noTenant, "/emp/api/agent/create", json("{'name':'x'}")).get("errcode").asInt());
		// The expected code is 50002 and not 41041 even for agentid 1000001, which this test never
		// creates, so the permission check applies before any lookup result is returned.
		assertEquals(50002, call(user, "/emp/api/agent/list", null).get("errcode").asInt());
		assertEquals(50002, call(user, "/emp/api/agent/delete?agentid=1000001", null).get("errcode").asInt());
		assertEquals(50002, call(user, "/emp/api/agent/resetsecret?agentid=1000001", null).get("errcode").asInt());
	}
}
