/*
 * Checks through the HTTP endpoint that the remote app key comes back only when three conditions
 * hold: the remote setting is enabled, message push is on, and the calling user falls inside a
 * visibility right. setUp builds a two-level department tree with the user in the lower
 * department, resets the remote tables, forces push on and remembers the original push flags.
 * Every database change is followed by clearing the remote, message and HR caches, because the
 * endpoint reads through them.
 */
package com.zalmevel.emobile.module.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * 远程接口密钥：远程设置开启、消息推送开启、人员在可见范围内时才返回密钥
 */
class RemoteBaseTest extends AppTestBase {

	final ObjectMapper mapper = new ObjectMapper();

	String token;

	/**
	 * Holds the push flags as they were before the test, keyed by row id, so restore can put each
	 * one back. An empty list means setUp inserted its own row, m-ms.
	 */
	List<Map<String, Object>> savedMsgSettings;

	@BeforeEach
	void setUp() {
		token = tokenFor("m-remote-user", "远程用户");
		jdbc.update("replace into em_hrm_dept (id, tenant_id, open_id, dept_name, all_parent_ids, status) values ('m-rd1', '1', 90001, '上级部门', ',90001,', 1)");
		jdbc.update("replace into em_hrm_dept (id, tenant_id, open_id, dept_name, parent_id, all_parent_ids, status) values ('m-rd2', '1', 90002, '下级部门', 'm-rd1', ',90001,90002,', 1)");
		jdbc.update("replace into em_hrm_user (id, tenant_id, base_user_id, user_name, dept_id, status) values ('m-rh1', '1', 'm-remote-user', '远程用户', 'm-rd2', 1)");
		jdbc.update("delete from em_sys_remote_setting");
		jdbc.update("delete from em_sys_remote_right");
		// The remote setting starts with enabled 0, so the first call fails on that condition
		// before push or rights are looked at.
		jdbc.update("insert into em_sys_remote_setting (id, tenant_id, enabled, sever_type, app_id, app_key, phsrc, sha1) values ('m-rs', '1', 0, 2, 'app-1', 'key-1', 'src', 'sha')");
		savedMsgSettings = jdbc.queryForList("select id, enable_push from em_sys_msg_setting");
		// Inserting a row only when the table is empty guarantees that a push flag exists to
		// switch. restore removes it again by its fixed id.
		if (savedMsgSettings.isEmpty()) {
			jdbc.update("insert into em_sys_msg_setting (id, tenant_id, enable_push) values ('m-ms', '1', 1)");
		}
		jdbc.update("update em_sys_msg_setting set enable_push = 1");
		clearCaches();
	}

	@AfterEach
	void restore() {
		jdbc.update("delete from em_sys_msg_setting where id = 'm-ms'");
		for (Map<String, Object> row : savedMsgSettings) {
			jdbc.update("update em_sys_msg_setting set enable_push = ? where id = ?", row.get("enable_push"), row.get("id"));
		}
		jdbc.update("delete from em_sys_remote_setting where id = 'm-rs'");
		jdbc.update("delete from em_sys_remote_right");
		clearCaches();
	}

	private void clearCaches() {
		SysCacheUtils.removeRemoteSettingCache();
		SysCacheUtils.removeMsgSettingCache();
		HrmCacheUtil.clearHrmCache();
	}

	private JsonNode getAppKey() throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		return mapper.readTree(rest.exchange("/emp/api/remote/getappkey", HttpMethod.GET, new HttpEntity<Void>(headers), String.class).getBody());
	}

	/**
	 * Adds an active right for one HR object of the given type. Caches are cleared so the next
	 * getAppKey call sees the new right.
	 */
	private void right(String id, String dataId, int type) {
		jdbc.update("insert into em_sys_remote_right (id, tenant_id, hrm_data_id, hrm_data_type, status) values (?, '1', ?, ?, 1)", id, dataId, type);
		clearCaches();
	}

	@Test
	void appKeyFollowsTheThreeSwitches() throws Exception {
		// The conditions are turned on one at a time, each followed by a cache clear, so every
		// assertion isolates the condition still failing: 9001 with the setting off, 5001 with
		// push off, and 50002 with no matching right.
		assertEquals(9001, getAppKey().path("errcode").asInt());

		jdbc.update("update em_sys_remote_setting set enabled = 1");
		jdbc.update("update em_sys_msg_setting set enable_push = 0");
		clearCaches();
		assertEquals(5001, getAppKey().path("errcode").asInt());

		jdbc.update("update em_sys_msg_setting set enable_push = 1");
		clearCaches();
		// 可见范围只含上级部门本身（不含下级）：不在范围内
		right("m-rr1", "m-rd1", 4);
		assertEquals(50002, getAppKey().path("errcode").asInt());

		// 上级部门含下级：在范围内
		right("m-rr2", "m-rd1", 2);
		// Both rights now exist. The user's department m-rd2 lies under m-rd1, so a right on m-rd1
		// that includes children covers the user, and the key fields come back.
		JsonNode ok = getAppKey();
		assertEquals(0, ok.path("errcode").asInt());
		assertEquals("app-1", ok.path("app_id").asText());
		assertEquals("key-1", ok.path("app_key").asText());
		assertEquals(2, ok.path("sever_type").asInt());
	}
}
