/*
 * Exercises the scan-rule and personnel-right admin endpoints over HTTP with a sysadmin token,
 * plus client scan conversion with an ordinary user's token. data clears tenant 1's scan rules and
 * seeds two users in two departments: p-u1 (open id pu1) in p-d1 (open id 9101), and p-u2 (pu2) in
 * p-d2 (9102). call, post and get wrap rest.exchange with the token header, and map builds request
 * bodies from alternating keys and values. The rights test gives each right a name made unique
 * with System.nanoTime, so rightId can expect exactly one match by name.
 */
package com.zalmevel.emobile.module.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * 扫码规则与人员权限：经HTTP保存、读回、转换扫码内容，按人员/部门权限对象查人员
 */
class SettingScanRuleAndRightTest extends AppTestBase {

	String admin;

	String user;

	@BeforeEach
	void data() {
		admin = tokenFor("1", "sysadmin");
		// p-b2 is the base user of p-u2, so this token acts as that ordinary user, not as an
		// admin.
		user = tokenFor("p-b2", "p-user");
		jdbc.update("delete from em_setting_clientset_scan_rule where tenant_id = '1'");
		jdbc.update("replace into em_hrm_dept (id, tenant_id, open_id, dept_name, parent_id, all_parent_ids, status) values ('p-d1', '1', 9101, '研发部', '0', '0', 1), ('p-d2', '1', 9102, '市场部', '0', '0', 1)");
		jdbc.update("replace into em_hrm_user (id, tenant_id, base_user_id, user_name, open_id, dept_id, status) values ('p-u1', '1', 'p-b1', '张三', 'pu1', 'p-d1', 1), ('p-u2', '1', 'p-b2', '李四', 'pu2', 'p-d2', 1)");
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> call(HttpMethod method, String url, String token, Object body) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		headers.setContentType(MediaType.APPLICATION_JSON);
		return rest.exchange(url, method, new HttpEntity<>(body, headers), Map.class).getBody();
	}

	Map<String, Object> post(String url, String token, Object body) {
		return call(HttpMethod.POST, url, token, body);
	}

	Map<String, Object> get(String url, String token) {
		return call(HttpMethod.GET, url, token, null);
	}

	/**
	 * Pairs the arguments in order, e.g. map("id", x, "rule_name", y) gives {id=x, rule_name=y}.
	 * Keys must be Strings or the cast throws, and an odd count throws on the last key.
	 */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	@SuppressWarnings("unchecked")
	void scanRulesAreStoredAndConvertScans() {
		// match_rule is a regex with one capturing group, and convert_url refers to that group as
		// $1.
		Map<String, Object> added = post("/emp/api/scan/add", admin, map("rule_name", "工单", "match_rule", "^WO-(\\d+)$", "convert_url", "/wo/view?id=$1"));
		assertEquals(0, added.get("errcode"), added.toString());
		String id = (String) added.get("id");
		assertEquals("^WO-(\\d+)$", get("/emp/api/scan/get?id=" + id, admin).get("match_rule"));
		// The update changes the name and the URL template. The list afterwards holds a single
		// rule with the new name, so update replaced the row instead of adding one.
		assertEquals(0, post("/emp/api/scan/update", admin, map("id", id, "rule_name", "工单2", "match_rule", "^WO-(\\d+)$", "convert_url", "/wo/show/$1")).get("errcode"));
		List<Map<String, Object>> list = (List<Map<String, Object>>) get("/emp/api/scan/list", admin).get("list");
		assertEquals(1, list.size());
		assertEquals("工单2", list.get(0).get("rule_name"));

		// 客户端转换：匹配的内容按规则转换，不匹配的原样交还
		Map<String, Object> hit = post("/emp/api/scan/client/action/convert", user, map("scan_content", "WO-42"));
		// WO-42 matches ^WO-(\d+)$ with group 1 = 42. The updated template /wo/show/$1 therefore
		// becomes /wo/show/42.
		assertEquals(true, hit.get("matched"));
		assertEquals("/wo/show/42", hit.get("url"));
		Map<String, Object> miss = post("/emp/api/scan/client/action/convert", user, map("scan_content", "http://x/WO-42"));
		assertEquals(false, miss.get("matched"));
		assertEquals("http://x/WO-42", miss.get("content"));

		assertEquals(0, get("/emp/api/scan/delete?id=" + id, admin).get("errcode"));
		// After delete, get on the same id answers 1620.
		assertEquals(1620, get("/emp/api/scan/get?id=" + id, admin).get("errcode"));
	}

	@Test
	void scanRuleChangesAreRefused() {
		// An unparsable regex "(" is rejected with 1621. An ordinary user on the admin add
		// endpoint and an unknown token on the client endpoint both get 50002.
		assertEquals(1621, post("/emp/api/scan/add", admin, map("rule_name", "坏规则", "match_rule", "(", "convert_url", "/x")).get("errcode"));
		assertEquals(50002, post("/emp/api/scan/add", user, map("rule_name", "r", "match_rule", "a", "convert_url", "/x")).get("errcode"));
		assertEquals(50002, post("/emp/api/scan/client/action/convert", "no-such-token", map("scan_content", "a")).get("errcode"));
	}

	@SuppressWarnings("unchecked")
	String rightId(String name) {
		List<Map<String, Object>> rights = (List<Map<String, Object>>) get("/emp/api/hrmright/list?right_name=" + name, admin).get("rightlist");
		assertEquals(1, rights.size(), String.valueOf(rights));
		return (String) rights.get(0).get("right_id");
	}

	@Test
	@SuppressWarnings("unchecked")
	void rightsAreStoredAndResolveUsersByTarget() {
		// The nanoTime suffix keeps the name distinct from any other right in the table, which
		// rightId depends on.
		String name = "p-right-" + System.nanoTime();
		assertEquals(0, post("/emp/api/hrmright/add", admin, map("right_name", name, "priority", 3, "userlist", new String[] {"pu1"})).get("errcode"));
		String id = rightId(name);
		Map<String, Object> got = get("/emp/api/hrmright/get?id=" + id, admin);
		assertEquals(0, got.get("errcode"), got.toString());
		assertEquals(3, got.get("priority"));
		// Status 2 is written through setstatus and read back by get, so the change is checked as
		// persisted.
		assertEquals(0, get("/emp/api/hrmright/setstatus?id=" + id + "&status=2", admin).get("errcode"));
		assertEquals(2, get("/emp/api/hrmright/get?id=" + id, admin).get("status"));

		// 人员对象：只有该人员在内
		List<Map<String, Object>> users = (List<Map<String, Object>>) post("/emp/api/hrmright/queryUsersByTarget", admin,
				map("rightBaseId", id, "userIds", List.of("p-u1", "p-u2"))).get("userList");
		// The right targets only pu1, so asking about both p-u1 and p-u2 returns p-u1 alone.
		assertEquals(1, users.size(), String.valueOf(users));
		assertTrue(users.toString().contains("p-u1"));

		// 改为部门对象：按部门查到部门下的人员，其他部门不在内
		assertEquals(0, post("/emp/api/hrmright/update", admin, map("id", id, "right_name", name, "priority", 3, "deptlist", new Long[] {9102L})).get("errcode"));
		users = (List<Map<String, Object>>) post("/emp/api/hrmright/queryUsersByTarget", admin, map("rightBaseId", id, "deptIds", List.of("p-d2"))).get("userList");
		assertTrue(users.toString().contains("p-u2"), String.valueOf(users));
		assertFalse(users.toString().contains("p-u1"));
		users = (List<Map<String, Object>>) post("/emp/api/hrmright/queryUsersByTarget", admin, map("rightBaseId", id, "deptIds", List.of("p-d1"))).get("userList");
		// p-d1 is outside the right, so the result is an empty list, not null.
		assertEquals(Collections.emptyList(), users);

		assertEquals(0, get("/emp/api/hrmright/delete?id=" + id, admin).get("errcode"));
		// Once deleted, the right answers 1715 on get.
		assertEquals(1715, get("/emp/api/hrmright/get?id=" + id, admin).get("errcode"));
	}
}
