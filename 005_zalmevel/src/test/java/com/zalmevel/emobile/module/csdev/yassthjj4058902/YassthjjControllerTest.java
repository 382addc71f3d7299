/*
 * Checks that an sms code binds a member to an ec user, with the yassthjj4058902 customer setting
 * active. It starts a local HTTP server, registers an ec user on it with a mobile number, and
 * points an integration row at it. It then calls the app's getvcode endpoint and reads back the
 * last code the server recorded. Next it calls the controller's binding method directly, first
 * with a code that cannot match, which must fail. A second call with the recorded code must
 * succeed and store the ec user id in em_cp_user_account. The finally block stops the server and
 * removes the rows and the cached integration entry.
 */
package com.zalmevel.emobile.module.csdev.yassthjj4058902;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.cp.entity.CpUserEntity;
import com.zalmevel.emobile.module.csdev.yassthjj4058902.controller.YassthjjController;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.sys.vo.LoginVo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.TestPropertySource;

import outside.OutsideServers;

/**
 * 客户包yassthjj4058902：ec发短信验证码，错误的码不绑定，正确的码把成员绑定到ec用户
 */
@TestPropertySource(properties = "emobile.csdev.customer=yassthjj4058902")
class YassthjjControllerTest extends AppTestBase {

	@Autowired
	private YassthjjController controller;

	@Test
	void smsCodeBindsMemberToEcUser() throws Exception {
		OutsideServers servers = OutsideServers.start(0);
		try {
			String ec = servers.url() + "/ecology";
			// The mobile number here is the account passed to getvcode below, and the id 77 is
			// what the binding must finally store.
			post(ec + "/api/hrm/users", "[{\"id\":\"77\",\"name\":\"钱七\",\"mobile\":\"13800000077\"}]");
			// The row is deleted before the insert so a row left by an interrupted run does not
			// break the insert.
			jdbc.update("delete from em_integrate_outsys_info where id = 'r-yas'");
			jdbc.update("insert into em_integrate_outsys_info (id, tenant_id, sys_name, sys_type, sys_url, status, create_time) values ('r-yas', '1', 'ec', 'ec', ?, 1, now())", ec);
			// Drops any cached integration entry for this id so the app reads the new sys_url
			// pointing at this server.
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "r-yas");
			HttpHeaders headers = new HttpHeaders();
			headers.set("emaccesstk", tokenFor("9180002", "钱七"));
			JsonNode r = new ObjectMapper().readTree(rest.exchange("/emp/csdev/yassthjj/getvcode?account=13800000077&sysid=r-yas", HttpMethod.GET,
					new HttpEntity<Void>(headers), String.class).getBody());
			assertEquals(0, r.get("errcode").asInt(), r.toString());
			// The server is fresh for this test, so the last recorded entry is the code sent by
			// the getvcode call just made.
			JSONArray records = JSON.parseObject(post(ec + "/api/records", null)).getJSONArray("records");
			String code = ((JSONObject) records.get(records.size() - 1)).getString("code");

			// These entities are built by hand with only the fields below and passed straight to
			// the controller, skipping the HTTP layer.
			IntegrateOutsysInfoEntity sysinfo = new IntegrateOutsysInfoEntity();
			sysinfo.setId("r-yas");
			sysinfo.setTenantId("1");
			sysinfo.setSysUrl(ec);
			CpUserEntity cpUser = new CpUserEntity();
			cpUser.setId("r-cp-yas");
			cpUser.setBaseUserId("9180002");
			cpUser.setUserName("钱七");
			LoginVo vo = new LoginVo();
			vo.setLoginid("13800000077");
			// Picks a code that cannot equal the real one: 000001 if the real code is 000000,
			// otherwise 000000.
			vo.setCaptcha_text(code.equals("000000") ? "000001" : "000000");
			assertNotEquals(0, controller.bindingIntegrateUser(vo, cpUser, sysinfo).getErrorCode());
			vo.setCaptcha_text(code);
			assertEquals(0, controller.bindingIntegrateUser(vo, cpUser, sysinfo).getErrorCode());
			assertEquals("77", jdbc.queryForObject("select outsys_user_id from em_cp_user_account where cp_user_id = 'r-cp-yas' and outsys_id = 'r-yas'", String.class));
		} finally {
			servers.stop();
			jdbc.update("delete from em_cp_user_account where cp_user_id = 'r-cp-yas'");
			jdbc.update("delete from em_integrate_outsys_info where id = 'r-yas'");
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "r-yas");
		}
	}

	/**
	 * With a null body the connection is left at HttpURLConnection's default GET; only when a body
	 * is written does setDoOutput switch it to POST.
	 */
	private static String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// The whole response is read as UTF-8; a non-2xx status makes getInputStream throw an
		// IOException, which fails the test.
		try (InputStream is = conn.getInputStream()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
