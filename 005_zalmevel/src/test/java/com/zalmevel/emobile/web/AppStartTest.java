/*
 * Sends HTTP calls through rest from AppTestBase to the started application. The root page must
 * render the admin login form with its title, and no TestCustomerBean may be in the context. Admin
 * endpoints must refuse calls without a token or with a normal user's token, and let a tenant
 * admin through. The message API must refuse a bad signature and a correctly signed request whose
 * timestamp is ten minutes old.
 */
package com.zalmevel.emobile.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.csdev.testcustomer.TestCustomerBean;
import com.zalmevel.emobile.module.msg.util.CodeUtil;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * 应用启动后的管理台登录页及管理员权限拦截
 */
class AppStartTest extends AppTestBase {

	@Autowired
	private ApplicationContext context;

	@Test
	void rootRendersAdminLoginPage() {
		ResponseEntity<String> page = rest.getForEntity("/", String.class);
		assertEquals(200, page.getStatusCodeValue());
		assertTrue(page.getBody().contains("id=\"loginForm\""));
		// 标题取自语言数据（clientset_5的server_title）
		assertTrue(page.getBody().contains("<title>移动办公管理平台</title>"));
	}

	@Test
	void noCustomerPackageIsLoadedByDefault() {
		assertEquals(0, context.getBeanNamesForType(TestCustomerBean.class).length);
	}

	@Test
	void adminCallWithoutTokenIsRefused() {
		Map<?, ?> r = rest.getForObject("/emp/admin/loginsetting/get", Map.class);
		// The refusal comes back as a JSON map, so the test reads its errcode value 50002 instead
		// of the HTTP status.
		assertEquals(50002, r.get("errcode"));
	}

	@Test
	void adminCallOfNormalUserIsRefusedAndOfTenantAdminPasses() {
		HttpHeaders user = new HttpHeaders();
		// The token is sent in the emaccesstk header; user 9001001 has no tenant admin row, so the
		// same refusal code is expected.
		user.set("emaccesstk", tokenFor("9001001", "normaluser"));
		Map<?, ?> r = rest.exchange("/emp/admin/loginsetting/get", HttpMethod.GET, new HttpEntity<Void>(user), Map.class).getBody();
		assertEquals(50002, r.get("errcode"));

		// insert ignore leaves a row from an earlier run in place instead of failing on the
		// duplicate id, so the test can be repeated.
		jdbc.update("insert ignore into em_sys_tenant_admin (id, tenant_id, base_user_id, admin_type, status) values ('t9001002', '1', '9001002', 2, 1)");
		HttpHeaders admin = new HttpHeaders();
		admin.set("emaccesstk", tokenFor("9001002", "tenantadmin"));
		ResponseEntity<Map> passed = rest.exchange("/emp/admin/loginsetting/get", HttpMethod.GET, new HttpEntity<Void>(admin), Map.class);
		// The body may be null; the ternary turns that into a null errcode, which also counts as
		// not refused.
		assertNotEquals(50002, passed.getBody() == null ? null : passed.getBody().get("errcode"));
	}

	@Test
	void msgApiWithoutValidSignatureIsForbidden() {
		HttpHeaders headers = new HttpHeaders();
		headers.set("udid", "u1");
		// Timestamp and sign are wrong on purpose, so the first call must end in HTTP 403.
		headers.set("timestamp", "1");
		headers.set("sign", "bad");
		ResponseEntity<String> r = rest.exchange("/emp/msgapi/user/list", HttpMethod.GET, new HttpEntity<Void>(headers), String.class);
		assertEquals(403, r.getStatusCodeValue());

		// 签名正确但时间戳已过五分钟（重放）也拒绝
		jdbc.update("replace into em_sys_msg_setting (id, tenant_id, status, server_key) values ('00-a-msgapi', '1', 1, 'k-msgapi')");
		// Clearing the msg setting cache makes the new server_key row visible to the signature
		// check.
		SysCacheUtils.removeMsgSettingCache();
		try {
			// Age 0 is a fresh timestamp and must pass; 600_000 ms is ten minutes, past the
			// five-minute window, and must be refused.
			for (long age : new long[] {0, 600_000L}) {
				String timestamp = String.valueOf(System.currentTimeMillis() - age);
				headers.set("timestamp", timestamp);
				// The sign is the hex SHA-1 of server_key, udid and timestamp concatenated, here
				// k-msgapi + u1 + the millisecond string.
				headers.set("sign", CodeUtil.hexSHA1("k-msgapi" + "u1" + timestamp));
				int status = rest.exchange("/emp/msgapi/user/list", HttpMethod.GET, new HttpEntity<Void>(headers), String.class).getStatusCodeValue();
				// Expects a non-403 status exactly when age is 0; the status is printed on
				// failure.
				assertEquals(age == 0, status != 403, String.valueOf(status));
			}
		} finally {
			// Removes the row and clears the cache again so later tests do not see this key, even
			// after a failed assertion.
			jdbc.update("delete from em_sys_msg_setting where id = '00-a-msgapi'");
			SysCacheUtils.removeMsgSettingCache();
		}
	}
}
