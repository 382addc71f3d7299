/*
 * Drives the theme admin endpoints over HTTP with a sysadmin token and checks what two ordinary
 * users get from the client endpoint. data empties tenant 1's theme tables and cache, then puts
 * each user in a separate department with open ids pu1 and pu2, so a theme can target just one of
 * them. theme builds a request body, add posts it and returns the new id, and clientThemeIds
 * gathers the ids the client sees. The first test follows one theme from add through update,
 * visibility and disable; the second covers the delete rules, handing over the default, and
 * restore.
 */
package com.zalmevel.emobile.module.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.HrmClientSettingUtil;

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
 * 应用主题：管理员经HTTP添加、修改、读取、设默认、停用、删除、恢复；客户端按可见范围取到主题并切换
 */
class SettingClientThemeTest extends AppTestBase {

	String admin;

	String user1;

	String user2;

	@BeforeEach
	void data() {
		admin = tokenFor("1", "sysadmin");
		user1 = tokenFor("p-b1", "p-user1");
		user2 = tokenFor("p-b2", "p-user2");
		jdbc.update("delete from em_setting_clientset_theme_view where tenant_id = '1'");
		jdbc.update("delete from em_setting_clientset_theme_nav where tenant_id = '1'");
		jdbc.update("delete from em_setting_clientset_theme_base where tenant_id = '1'");
		// Drops the cached client-type-1 themes for tenant 1, so the server rereads them from the
		// tables just emptied instead of serving themes from an earlier test.
		HrmClientSettingUtil.clearClientThemeBaseByClientType(1, "1");
		jdbc.update("replace into em_hrm_dept (id, tenant_id, open_id, dept_name, parent_id, all_parent_ids, status) values ('p-d1', '1', 9101, '研发部', '0', '0', 1), ('p-d2', '1', 9102, '市场部', '0', '0', 1)");
		jdbc.update("replace into em_hrm_user (id, tenant_id, base_user_id, user_name, open_id, dept_id, status) values ('p-u1', '1', 'p-b1', '张三', 'pu1', 'p-d1', 1), ('p-u2', '1', 'p-b2', '李四', 'pu2', 'p-d2', 1)");
	}

	/**
	 * Sends any method with the token in the emaccesstk header and a JSON body. The reply is read
	 * as a raw Map, so callers cast nested lists and objects themselves.
	 */
	@SuppressWarnings("unchecked")
	Map<String, Object> call(HttpMethod method, String url, String token, Object body) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		headers.setContentType(MediaType.APPLICATION_JSON);
		return rest.exchange(url, method, new HttpEntity<>(body, headers), Map.class).getBody();
	}

	Map<String, Object> get(String url, String token) {
		return call(HttpMethod.GET, url, token, null);
	}

	/**
	 * Builds a body with one visible default nav entry. The targets are read as alternating key
	 * and value, e.g. theme("x", "userlist", ids) adds userlist -> ids, so an odd count throws on
	 * the last key.
	 */
	static Map<String, Object> theme(String name, Object... targets) {
		Map<String, Object> nav = new HashMap<>();
		nav.put("nav_name", "消息");
		nav.put("nav_func", -1);
		nav.put("isshow", 1);
		nav.put("isdefault", 1);
		nav.put("showorder", 1);
		Map<String, Object> m = new HashMap<>();
		m.put("theme_name", name);
		m.put("client_type", 1);
		m.put("nav_bgcolor", "#123456");
		m.put("navlist", List.of(nav));
		for (int i = 0; i < targets.length; i += 2) {
			m.put((String) targets[i], targets[i + 1]);
		}
		return m;
	}

	String add(Map<String, Object> theme) {
		Map<String, Object> r = call(HttpMethod.POST, "/emp/api/theme/add", admin, theme);
		// Fails the test unless errcode is 0, with the full response as the failure message.
		assertEquals(0, r.get("errcode"), r.toString());
		return (String) r.get("theme_id");
	}

	/**
	 * The response groups themes per tenant. Ids from every tenant are flattened into one list, so
	 * the containment checks ignore that grouping.
	 */
	@SuppressWarnings("unchecked")
	List<String> clientThemeIds(String token) {
		Map<String, Object> r = get("/emp/api/theme/client/get?client_type=2", token);
		assertEquals(0, r.get("errcode"), r.toString());
		List<String> ids = new java.util.ArrayList<>();
		for (Map<String, Object> tenant : (List<Map<String, Object>>) r.get("tenantlist")) {
			for (Map<String, Object> t : (List<Map<String, Object>>) tenant.get("themelist")) {
				ids.add((String) t.get("theme_id"));
			}
		}
		return ids;
	}

	@Test
	@SuppressWarnings("unchecked")
	void themesAreStoredAndServedToClients() {
		String a = add(theme("蓝色", "userlist", new String[] {"pu1"}));
		Map<String, Object> got = get("/emp/api/theme/get?id=" + a, admin);
		assertEquals("蓝色", got.get("theme_name"), got.toString());
		assertEquals("#123456", got.get("nav_bgcolor"));

		// An update resends the whole body plus theme_id, not only the changed name.
		Map<String, Object> upd = theme("深蓝", "userlist", new String[] {"pu1"});
		upd.put("theme_id", a);
		assertEquals(0, call(HttpMethod.POST, "/emp/api/theme/update", admin, upd).get("errcode"));
		assertEquals("深蓝", get("/emp/api/theme/get?id=" + a, admin).get("theme_name"));

		List<Map<String, Object>> list = (List<Map<String, Object>>) get("/emp/api/theme/list", admin).get("themelist");
		assertTrue(list.stream().anyMatch(t -> a.equals(t.get("theme_id"))), String.valueOf(list));
		// Adding a theme does not make it the default: the default for client type 1 still carries
		// the name 默认主题.
		assertEquals("默认主题", get("/emp/api/theme/getdefault?client_type=1", admin).get("theme_name"));

		// 可见范围：只给人员pu1的主题，其他人看不到
		assertTrue(clientThemeIds(user1).contains(a));
		// userlist holds only pu1, and user2's open id is pu2, so the theme is hidden from user2.
		assertFalse(clientThemeIds(user2).contains(a));
		Map<String, Object> sel = get("/emp/api/theme/client/select?id=" + a, user1);
		assertEquals(0, sel.get("errcode"), sel.toString());

		// 停用后客户端不再取到
		assertEquals(0, get("/emp/api/theme/setstatus?id=" + a + "&status=2", admin).get("errcode"));
		// Disabling uses status 2, and the client list drops the theme even for the targeted user.
		assertFalse(clientThemeIds(user1).contains(a));
	}

	@Test
	void lastThemeCannotBeDeletedAndDefaultMovesOn() {
		String a = add(theme("甲"));
		// With only one theme, delete is refused with 142. Once a second theme exists, setdefault
		// can move the default to a, and deleting a then succeeds.
		assertEquals(142, get("/emp/api/theme/delete?id=" + a, admin).get("errcode"));
		String b = add(theme("乙"));
		assertEquals(0, get("/emp/api/theme/setdefault?id=" + a, admin).get("errcode"));
		assertEquals(1, jdbc.queryForObject("select isdefault from em_setting_clientset_theme_base where id = ?", Integer.class, a));
		assertEquals(0, get("/emp/api/theme/delete?id=" + a, admin).get("errcode"));
		// The deleted theme can no longer be read (1601), and the remaining theme b takes over
		// isdefault = 1.
		assertEquals(1601, get("/emp/api/theme/get?id=" + a, admin).get("errcode"));
		assertEquals(1, jdbc.queryForObject("select isdefault from em_setting_clientset_theme_base where id = ?", Integer.class, b));

		// restore on b answers with a theme_id different from b, and that new theme carries b's
		// name.
		Map<String, Object> restored = get("/emp/api/theme/restore?id=" + b, admin);
		assertEquals(0, restored.get("errcode"), restored.toString());
		assertNotEquals(b, restored.get("theme_id"));
		assertEquals("乙", get("/emp/api/theme/get?id=" + restored.get("theme_id"), admin).get("theme_name"));
		// Deleting the theme with id 1 is refused with 50002, even with the admin token.
		assertEquals(50002, get("/emp/api/theme/delete?id=1", admin).get("errcode"));
	}
}
