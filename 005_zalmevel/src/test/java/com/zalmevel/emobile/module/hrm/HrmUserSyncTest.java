/*
 * Drives the admin user-sync API over HTTP against a local server started once for the class. It
 * saves a sync setting pointing at that server's /hrmsync path, runs the sync and polls its
 * progress. It then checks the imported department path, manager and base-user link, and the
 * judge, delete and add relevance endpoints. It also checks that the @SysLog handling writes an
 * em_log_operation row both when a handler returns and when it throws. Before each test a fresh
 * admin token is made and rows for outsys m-oa1 and the three synced users are deleted, so every
 * test starts from the same data.
 */
package com.zalmevel.emobile.module.hrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

import outside.OutsideServers;

/**
 * 人员同步接口（管理员）：同步设置、执行同步（集成系统人员接口替身）、进度、人员关联；@SysLog操作日志
 */
class HrmUserSyncTest extends AppTestBase {

	static OutsideServers servers;

	static final String OUTSYS = "m-oa1";

	final ObjectMapper mapper = new ObjectMapper();

	String token;

	@BeforeAll
	static void startServers() throws Exception {
		servers = OutsideServers.start(0);
	}

	@AfterAll
	static void stopServers() {
		servers.stop();
	}

	@BeforeEach
	void admin() {
		// insert ignore creates the admin user once and leaves an existing row unchanged on later
		// runs.
		jdbc.update("insert ignore into em_sys_base_user (id, tenant_id, login_id, user_name, status, user_type, issysadmin) values ('1', '1', 'sysadmin', 'sysadmin', 1, 1, 1)");
		// nanoTime makes the token, which is also the token row's id, unique per test; it expires
		// 3,600,000 ms, one hour, from now.
		token = "m-admin-" + System.nanoTime();
		jdbc.update("insert into em_sys_base_user_token (id, token, base_user_id, tenant_id, client_type, status, expire_time) values (?, ?, '1', '1', 4, 1, ?)",
				token, token, new Date(System.currentTimeMillis() + 3600_000L));
		jdbc.update("delete from em_hrm_sync_set where outsys_id = ?", OUTSYS);
		jdbc.update("delete from em_hrm_user_account where outsys_id = ?", OUTSYS);
		jdbc.update("delete from em_sys_base_user where mobile in ('13800000001', '13800000002', '13800000003')");
		jdbc.update("delete from em_hrm_user where outsys_user_id in ('u1', 'u2', 'u3')");
	}

	private JsonNode call(HttpMethod method, String path, Object body) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		headers.setContentType(MediaType.APPLICATION_JSON);
		// A null body sends no JSON at all.
		String json = body == null ? null : mapper.writeValueAsString(body);
		return mapper.readTree(rest.exchange(path, method, new HttpEntity<String>(json, headers), String.class).getBody());
	}

	/**
	 * Only the secret varies between setups: the first test saves s3cret, the refused-sync test
	 * saves an empty string, and runSync posts null.
	 */
	private Map<String, Object> syncSet(String secret) {
		Map<String, Object> set = new HashMap<String, Object>();
		set.put("outsys_id", OUTSYS);
		set.put("sync_url", servers.url() + "/hrmsync");
		set.put("sync_secret", secret);
		return set;
	}

	/**
	 * Polls up to 100 times at 100 ms intervals, about ten seconds, stopping at the first non-zero
	 * synccode or progress 100; if neither comes, the last reading is returned for the caller's
	 * assertions to report.
	 */
	private JsonNode runSync() throws Exception {
		assertEquals(0, call(HttpMethod.POST, "/emp/api/user/sync/exec", syncSet(null)).path("errcode").asInt());
		JsonNode progress = null;
		for (int i = 0; i < 100; i++) {
			progress = call(HttpMethod.GET, "/emp/api/user/sync/progress/get", null);
			if (progress.path("synccode").asInt() != 0 || progress.path("progress").asInt() == 100) {
				break;
			}
			Thread.sleep(100);
		}
		return progress;
	}

	@Test
	void saveSetRunSyncAndLinkUsers() throws Exception {
		JsonNode saved = call(HttpMethod.POST, "/emp/api/user/sync/set/save", syncSet("s3cret"));
		assertEquals(0, saved.path("errcode").asInt());
		// @SysLog：返回中带日志id，日志行记下操作与表达式取值
		String logId = saved.path("operationLogId").asText();
		// The log row is found by the operationLogId the save response carried.
		Map<String, Object> log = jdbc.queryForMap("select * from em_log_operation where id = ?", logId);
		assertEquals("保存同步设置信息", log.get("operation"));
		// data_name holds the value taken from the request, here the outsys id.
		assertEquals(OUTSYS, log.get("data_name"));
		assertEquals(0, log.get("error_code"));
		assertEquals("1", log.get("base_user_id"));
		assertNotNull(log.get("sign"));

		assertEquals(OUTSYS, call(HttpMethod.GET, "/emp/api/user/sync/set/get?outsys_id=" + OUTSYS, null).path("outsys_id").asText());

		JsonNode progress = runSync();
		assertEquals(0, progress.path("synccode").asInt(), progress.toString());
		assertEquals(100, progress.path("progress").asInt());

		// 王五在测试组（总部/研发部/测试组），上级为李四
		Map<String, Object> wang = jdbc.queryForMap("select * from em_hrm_user where outsys_user_id = 'u3' and tenant_id = '1'");
		Map<String, Object> dept = jdbc.queryForMap("select * from em_hrm_dept where id = ?", wang.get("dept_id"));
		assertEquals("测试组", dept.get("dept_name"));
		// Leading and trailing commas are stripped before splitting, so ",a,b,c," becomes "a,b,c"
		// and gives 3 ids, one for each level of the department path.
		assertEquals(3, ((String) dept.get("all_parent_ids")).replaceAll("^,|,$", "").split(",").length);
		assertEquals("李四", jdbc.queryForObject("select user_name from em_hrm_user where id = ?", String.class, wang.get("manager_id")));
		// The link must hold both ways: the base user's hrm_user_id points back to the synced hrm
		// user.
		assertEquals(wang.get("id"), jdbc.queryForObject("select hrm_user_id from em_sys_base_user where id = ?", String.class, wang.get("base_user_id")));

		// After the sync u2 is already linked, so relevance is 1, and the response carries the
		// link id and base user id used below.
		JsonNode judged = call(HttpMethod.GET, "/emp/api/user/sync/integrate/judgeRelevance?id=u2&outsys_id=" + OUTSYS, null);
		assertEquals(1, judged.path("relevance").asInt());
		assertEquals(0, call(HttpMethod.GET, "/emp/api/user/sync/integrate/deleteRelevance?id=" + judged.path("id").asText(), null).path("errcode").asInt());
		// Deleting by the link id returned above clears the link, so judging again gives 0.
		assertEquals(0, call(HttpMethod.GET, "/emp/api/user/sync/integrate/judgeRelevance?id=u2&outsys_id=" + OUTSYS, null).path("relevance").asInt());

		Map<String, Object> link = new HashMap<String, Object>();
		link.put("id", "u2");
		link.put("name", "李四");
		link.put("outsys_id", OUTSYS);
		// Relinks u2 to the same base user the judge call reported.
		link.put("base_user_id", judged.path("base_user_id").asText());
		assertEquals(0, call(HttpMethod.POST, "/emp/api/user/sync/integrate/addRelevance", link).path("errcode").asInt());
		// Adding the same link a second time is refused with 409.
		assertEquals(409, call(HttpMethod.POST, "/emp/api/user/sync/integrate/addRelevance", link).path("errcode").asInt());

		assertEquals(0, call(HttpMethod.GET, "/emp/api/user/sync/set/delete?outsys_id=" + OUTSYS, null).path("errcode").asInt());
	}

	@Test
	void refusedSyncGivesSynccode500() throws Exception {
		// 集成系统拒绝空密钥：同步失败，进度为-1，返回synccode 500
		call(HttpMethod.POST, "/emp/api/user/sync/set/save", syncSet(""));
		JsonNode progress = runSync();
		assertEquals(500, progress.path("synccode").asInt(), progress.toString());
		assertEquals(0, progress.path("progress").asInt());
	}

	@Test
	void sysLogIsWrittenWhenTheHandlerThrows() throws Exception {
		// Set one second back so a log row stamped within the same second as the call still
		// matches create_time >= before.
		Date before = new Date(System.currentTimeMillis() - 1000);
		Map<String, Object> link = new HashMap<String, Object>();
		// The body has no id, so the handler throws and the log keeps the name as data_name.
		link.put("name", "缺少id");
		JsonNode r = call(HttpMethod.POST, "/emp/api/user/sync/integrate/addRelevance", link);
		assertTrue(r.path("errcode").asInt() != 0);
		assertFalse(r.has("operationLogId"));
		List<Map<String, Object>> logs = jdbc.queryForList(
				"select * from em_log_operation where operation = '添加集成系统人员关联' and data_name = '缺少id' and create_time >= ?", before);
		assertEquals(1, logs.size());
		assertEquals(-2, logs.get(0).get("error_code"));
		// error_msg begins with the thrown exception's class name.
		assertTrue(((String) logs.get(0).get("error_msg")).startsWith("com.zalmevel.emobile.core.exception.EMException"));
	}
}
