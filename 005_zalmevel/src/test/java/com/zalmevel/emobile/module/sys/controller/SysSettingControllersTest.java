/*
 * Integration tests over HTTP for the login, security, CA, remote, face, sign, personal-menu,
 * complaint, message-filter, tenant and login-right endpoints, plus the browser service called
 * directly. Each test saves through one endpoint and reads the value back through its get
 * endpoint, the settings cache or the database. Before each test, tokens() prepares three tokens:
 * a system admin, a plain user, and an admin whose token has no tenant. call() returns the parsed
 * body with the HTTP status added, so tests assert on errcode whatever the status.
 */
package com.zalmevel.emobile.module.sys.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysBrowserService;
import com.zalmevel.emobile.module.sys.vo.SysBrowserVo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;

/**
 * 系统设置、企业及后台页面：每组接口经HTTP保存并读回，普通用户访问管理接口被拒，缺少租户时报错
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SysSettingControllersTest {

	/**
	 * Token of user 1, which tokens() marks as system admin.
	 */
	static final String ADMIN = "j-admin-token";

	/**
	 * Token of j-user, an ordinary user of tenant 1.
	 */
	static final String USER = "j-user-token";

	/**
	 * Token of j-noten; its tenant_id is set to null after it is created.
	 */
	static final String NO_TENANT = "j-notenant-token";

	@Autowired
	TestRestTemplate rest;

	@Autowired
	JdbcTemplate jdbc;

	@Autowired
	SysBrowserService browserService;

	final ObjectMapper mapper = new ObjectMapper();

	@BeforeEach
	void tokens() {
		jdbc.update("insert ignore into em_sys_base_user (id, tenant_id, login_id, user_name, status, user_type) values ('1', '1', 'sysadmin', 'sysadmin', 1, 1)");
		// issysadmin is set in a separate update because insert ignore leaves an existing user 1
		// unchanged.
		jdbc.update("update em_sys_base_user set issysadmin = 1 where id = '1'");
		jdbc.update("replace into em_sys_base_user (id, tenant_id, login_id, user_name, status, user_type) values ('j-user', '1', 'juser', '普通用户', 1, 1)");
		jdbc.update("replace into em_sys_base_user (id, tenant_id, login_id, user_name, status, user_type) values ('j-noten', null, 'jnoten', '无租户管理员', 1, 1)");
		jdbc.update("replace into em_sys_tenant_admin (id, tenant_id, base_user_id, admin_type, status) values ('j-noten', '1', 'j-noten', 1, 1)");
		token("j-admin", ADMIN, "1");
		token("j-user", USER, "j-user");
		token("j-notenant", NO_TENANT, "j-noten");
		// token() always writes tenant 1, so the null tenant has to be set afterwards.
		jdbc.update("update em_sys_base_user_token set tenant_id = null where id = 'j-notenant'");
	}

	/**
	 * Replaces the token row so every run resets it; the token stays valid for one day from now.
	 */
	private void token(String id, String token, String baseUserId) {
		jdbc.update("replace into em_sys_base_user_token (id, token, base_user_id, tenant_id, client_type, status, expire_time) values (?, ?, ?, '1', 4, 1, date_add(now(), interval 1 day))",
				id, token, baseUserId);
	}

	/**
	 * The content type follows the body: a LinkedMultiValueMap goes as multipart, a String as JSON
	 * unchanged, and any other object as JSON written by the mapper. A null body is sent with no
	 * content type. The status is not asserted here; it is added to the result as http_status.
	 */
	private JsonNode call(HttpMethod method, String path, String token, Object body) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		if (body instanceof LinkedMultiValueMap) {
			headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		} else if (body != null) {
			headers.setContentType(MediaType.APPLICATION_JSON);
			body = body instanceof String ? body : mapper.writeValueAsString(body);
		}
		ResponseEntity<String> response = rest.exchange(path, method, new HttpEntity<Object>(body, headers), String.class);
		// An empty body becomes an empty object. The cast below needs a top-level JSON object, so
		// an array body would throw.
		JsonNode json = response.getBody() == null ? mapper.createObjectNode() : mapper.readTree(response.getBody());
		((com.fasterxml.jackson.databind.node.ObjectNode) json).put("http_status", response.getStatusCodeValue());
		return json;
	}

	private JsonNode get(String path, String token) throws Exception {
		return call(HttpMethod.GET, path, token, null);
	}

	private JsonNode post(String path, String token, String json) throws Exception {
		return call(HttpMethod.POST, path, token, json);
	}

	/**
	 * A missing errcode reads as -1 and fails.
	 */
	private static void ok(JsonNode r) {
		assertEquals(0, r.path("errcode").asInt(-1), r.toString());
	}

	@Test
	void loginSettingAndDeviceBinds() throws Exception {
		// The custom page is sent HTML-escaped and the welcome image as a comma list. The get
		// below expects the unescaped text and the first image id, 12.
		ok(post("/emp/admin/loginsetting/save", ADMIN, "{\"login_type\":1,\"login_bg_color\":\"#123456\",\"custom_login_page\":\"a&amp;b\","
				+ "\"welcome_bg_img\":\"12,34\",\"enable_device_bind\":1,\"device_bind_limit\":2,\"userlist\":[\"hrm-9\"]}"));
		JsonNode r = get("/emp/admin/loginsetting/get", ADMIN);
		ok(r);
		assertEquals("#123456", r.at("/loginSetting/loginBgColor").asText());
		assertEquals("a&b", r.at("/loginSetting/customLoginPage").asText());
		assertEquals("12", r.at("/loginSetting/currentWelcomeImg").asText());
		assertEquals("hrm-9", r.at("/bindright/userlist/0").asText());
		// The save also has to refresh the login-setting cache, which must show the bind limit of
		// 2.
		assertEquals(2, SysCacheUtils.getLoginSetting().getDeviceBindLimit());

		// A device row with bind_type 0 is inserted directly, so that dobind has a record to
		// change to 1.
		jdbc.update("replace into em_sys_baseuser_device (id, base_user_id, device_id, device_name, client_type, bind_type, create_time, update_time) values ('j-dev', 'j-user', 'dev-j', 'phone', 2, 0, now(), now())");
		ok(post("/emp/admin/loginsetting/bind/dobind", ADMIN, "{\"base_user_id\":\"j-user\",\"device_id\":\"dev-j\",\"bind_type\":1}"));
		r = post("/emp/admin/loginsetting/bind/query", ADMIN, "{\"device_id\":\"dev-j\",\"binding\":1}");
		assertEquals(1, r.path("total").asInt(), r.toString());
		assertEquals("j-user", r.at("/list/0/base_user_id").asText());
		// After batchdobind with bind_type -1 over the device, a query for dev-j must find no
		// record.
		ok(post("/emp/admin/loginsetting/bind/batchdobind", ADMIN, "{\"device_id\":\"dev-j\",\"bind_type\":-1}"));
		assertEquals(0, post("/emp/admin/loginsetting/bind/query", ADMIN, "{\"device_id\":\"dev-j\"}").path("total").asInt());
	}

	@Test
	void securityCaRemoteAndFaceSettings() throws Exception {
		// The record text is URL-encoded and then Base64-encoded; the get must return it decoded
		// back to the plain text.
		String record = Base64.getEncoder().encodeToString(URLEncoder.encode("京ICP备2026号", "utf-8").getBytes(StandardCharsets.UTF_8));
		ok(post("/emp/admin/securitysetting/save", ADMIN, "{\"enableLoginCaptcha\":1,\"minimumPasswordLength\":8,\"recordInformation\":\"" + record + "\"}"));
		JsonNode r = get("/emp/admin/securitysetting/get", ADMIN);
		assertEquals(8, r.at("/securitySetting/minimumPasswordLength").asInt());
		assertEquals("京ICP备2026号", r.at("/securitySetting/recordInformation").asText());

		ok(post("/emp/admin/casetting/save", ADMIN, "{\"enabled\":1,\"api_url\":\"http://127.0.0.1/ca\",\"app_id\":\"ca-app\",\"deptlist\":[\"d1\"]}"));
		r = get("/emp/admin/casetting/get", ADMIN);
		assertEquals("ca-app", r.at("/caSetting/app_id").asText());
		assertEquals("d1", r.at("/caSetting/deptlist/0").asText());
		// A CA save with only enabled set must fail with a nonzero errcode.
		assertNotEquals(0, post("/emp/admin/casetting/save", ADMIN, "{\"enabled\":1}").path("errcode").asInt());

		ok(post("/emp/admin/remotesetting/save", ADMIN, "{\"enabled\":1,\"app_id\":\"r-app\",\"app_key\":\"r-key\",\"userlist\":[\"hrm-1\"]}"));
		assertEquals("r-key", get("/emp/admin/remotesetting/get", ADMIN).at("/remoteSetting/app_key").asText());
		// The remote user list is also checked in the cache, where it appears as hrmDataId.
		assertEquals("hrm-1", SysCacheUtils.getRemoteSetting().getViewList().get(0).getHrmDataId());

		ok(post("/emp/admin/facesetting/save", ADMIN, "{\"enabled\":1,\"auth_key_id\":\"k|s\"}"));
		assertEquals("k|s", get("/emp/admin/facesetting/get", ADMIN).at("/faceSetting/auth_key_id").asText());
		// The face user list is searched by login id, so the avatar set for j-user must appear
		// under keyword juser. After the delete, the same search must total 0.
		ok(post("/emp/admin/facesetting/user/set", ADMIN, "{\"base_user_id\":\"j-user\",\"avatar_mediaid\":\"m-1\"}"));
		r = post("/emp/admin/facesetting/user/list", ADMIN, "{\"keyword\":\"juser\"}");
		assertEquals("m-1", r.at("/list/0/avatar_mediaid").asText(), r.toString());
		ok(get("/emp/admin/facesetting/user/delete?base_user_id=j-user", ADMIN));
		assertEquals(0, post("/emp/admin/facesetting/user/list", ADMIN, "{\"keyword\":\"juser\"}").path("total").asInt());
	}

	@Test
	void mineLinksComplaintsAndMessageFilter() throws Exception {
		// The link holds a {loginid} placeholder. Opening it as USER must return the URL with
		// juser, the login id of j-user, filled in.
		ok(post("/emp/api/mine/set", ADMIN, "{\"menulist\":[{\"id\":\"j-m1\",\"name\":\"帮助\",\"linkUrl\":\"http://127.0.0.1/help?u={loginid}\"}]}"));
		assertEquals("帮助", get("/emp/api/mine/list", ADMIN).at("/menulist/0/name").asText());
		assertEquals("http://127.0.0.1/help?u=juser", get("/emp/api/mine/open/j-m1", USER).path("url").asText());
		// An unknown menu id is expected to give errcode 1061.
		assertEquals(1061, get("/emp/api/mine/open/none", USER).path("errcode").asInt());

		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
		form.add("complaintType", "j-type");
		form.add("problemDescription", "无法登录");
		// The anonymous subclass supplies a filename. ByteArrayResource returns none by default,
		// and without one the part would not be sent as a file.
		form.add("medias", new ByteArrayResource("shot".getBytes()) {
			@Override
			public String getFilename() {
				return "shot";
			}
		});
		// The complaint is sent by USER and then listed by ADMIN with the complaint type as
		// keyword, so the row must show j-user as baseUserId.
		ok(call(HttpMethod.POST, "/emp/api/complaint/client/record", USER, form));
		JsonNode r = post("/emp/api/complaint/list", ADMIN, "{\"keyword\":\"j-type\"}");
		assertEquals("无法登录", r.at("/list/0/problemDescription").asText(), r.toString());
		assertEquals("j-user", r.at("/list/0/baseUserId").asText());

		ok(post("/emp/api/msg/filter/save", ADMIN, "{\"enabled\":1,\"filter_words\":\"坏词\",\"replace_char\":\"*\"}"));
		assertEquals("坏词", get("/emp/api/msg/filter/get", ADMIN).at("/msgFilterConfig/filterWords").asText());
	}

	@Test
	void tenantsAndSignSetting() throws Exception {
		// The corpid from the create response identifies the new tenant in the later list, setmain
		// and delete calls.
		JsonNode created = post("/emp/api/tenant/create", ADMIN, "{\"tenant_name\":\"J企业\"}");
		ok(created);
		String corpid = created.path("corpid").asText();
		JsonNode list = get("/emp/api/tenant/managelist", ADMIN);
		assertTrue(list.toString().contains(corpid), list.toString());
		ok(get("/emp/api/tenant/setmain?corpid=" + corpid, ADMIN));
		JsonNode joined = get("/emp/api/tenant/joinlist", ADMIN);
		assertTrue(joined.toString().contains(corpid), joined.toString());
		// The same setmain call made by the plain user is expected to return 50002.
		assertEquals(50002, get("/emp/api/tenant/setmain?corpid=" + corpid, USER).path("errcode").asInt());
		// An update without corpid is applied to the token's tenant 1, which the following get
		// must show renamed.
		ok(post("/emp/api/tenant/update", ADMIN, "{\"tenant_name\":\"默认租户\"}"));
		assertEquals("默认租户", get("/emp/api/tenant/get", ADMIN).at("/tenant/tenant_name").asText());
		assertTrue(get("/emp/api/tenant/admin/list", ADMIN).path("list").toString().contains("\"base_user_id\":\"1\""));
		ok(get("/emp/api/tenant/delete?corpid=" + corpid, ADMIN));
		// Deleting the same corpid a second time is expected to return 1062.
		assertEquals(1062, get("/emp/api/tenant/delete?corpid=" + corpid, ADMIN).path("errcode").asInt());
		// setmain above changed user 1's main tenant; clearing main_tenant_id keeps it from
		// pointing at the deleted tenant in later tests.
		jdbc.update("update em_sys_base_user set main_tenant_id = null where id = '1'");

		ok(post("/emp/api/signsetting/save", ADMIN, "{\"enabled\":1,\"pen_color\":\"#000\",\"pen_width\":3}"));
		assertEquals(3, get("/emp/api/signsetting/get", ADMIN).at("/signSetting/pen_width").asInt());
	}

	@Test
	void currentTenantIsTheTokensTenant() throws Exception {
		// The token is created for user 1 in tenant 1 and then moved to tenant j-acme. The get
		// must answer for j-acme, which shows that the current tenant is taken from the token
		// rather than from the user.
		jdbc.update("replace into em_sys_tenant (id, tenant_name, corp_id, status) values ('j-acme', 'Acme', 'j-acme', 1)");
		token("j-acme", "j-acme-token", "1");
		jdbc.update("update em_sys_base_user_token set tenant_id = 'j-acme' where id = 'j-acme'");
		assertEquals("Acme", get("/emp/api/tenant/get", "j-acme-token").at("/tenant/tenant_name").asText());
	}

	@Test
	void normalUserRefusedAndTenantMissing() throws Exception {
		// Each admin-only call by the plain user is expected to return 50002. The tenantless token
		// gets 60017 even on endpoints that ADMIN uses in other tests.
		assertEquals(50002, get("/emp/admin/loginsetting/get", USER).path("errcode").asInt());
		assertEquals(50002, post("/emp/admin/securitysetting/save", USER, "{}").path("errcode").asInt());
		assertEquals(50002, post("/emp/api/tenant/create", USER, "{\"tenant_name\":\"x\"}").path("errcode").asInt());
		assertEquals(50002, get("/emp/api/signsetting/get", USER).path("errcode").asInt());
		assertEquals(50002, post("/emp/api/complaint/list", USER, "{}").path("errcode").asInt());
		assertEquals(60017, get("/emp/api/signsetting/get", NO_TENANT).path("errcode").asInt());
		assertEquals(60017, get("/emp/api/tenant/get", NO_TENANT).path("errcode").asInt());
	}

	@Test
	void loginRightsAddListDelete() throws Exception {
		// Five rights, of types 1, 2, 3, 4 and 6, each with permit_type 1.
		String rights = "[{\"right_type\":1,\"permit_type\":1},{\"right_type\":2,\"permit_type\":1},{\"right_type\":3,\"permit_type\":1},"
				+ "{\"right_type\":4,\"permit_type\":1},{\"right_type\":6,\"permit_type\":1}]";
		ok(post("/emp/api/hrmright/add", ADMIN, "{\"right_name\":\"j登录权限\",\"priority\":1,\"right_base_type\":2,\"isall\":1,\"rightlist\":" + rights + "}"));
		String id = null;
		// Rights are listed per right_base_type, so the list is asked for type 2, the type used in
		// the add, and the new right is found by name.
		for (JsonNode right : get("/emp/api/hrmright/list?right_base_type=2", ADMIN).path("rightlist")) {
			if ("j登录权限".equals(right.path("right_name").asText())) {
				id = right.path("right_id").asText();
				assertEquals(1, right.path("isall").asInt());
			}
		}
		assertNotEquals(null, id);
		// An add with an empty rightlist and no priority is expected to return 3132.
		assertEquals(3132, post("/emp/api/hrmright/add", ADMIN, "{\"right_name\":\"x\",\"right_base_type\":2,\"isall\":1,\"rightlist\":[]}").path("errcode").asInt());
		ok(get("/emp/api/hrmright/delete?id=" + id, ADMIN));
		assertTrue(!get("/emp/api/hrmright/list?right_base_type=2", ADMIN).toString().contains(id));
	}

	/**
	 * 推荐浏览器（无控制器的服务）：安装包须为已上传的文件，客户端取该类型最新一条
	 */
	@Test
	void browserRecords() throws Exception {
		// The install package has to be a base file row, so one is inserted first and then
		// referenced by its id.
		jdbc.update("replace into em_sys_base_file (id, name, path, status) values ('j-bfile-1', 'browser.exe', '/j/browser.exe', 1)");
		SysBaseUserEntity admin = new SysBaseUserEntity();
		admin.setId("1");
		admin.setTenantId("1");
		SysBrowserVo vo = new SysBrowserVo();
		vo.setBfile("j-bfile-1");
		vo.setBversion("j-120");
		vo.setBsystem("Windows");
		vo.setPctype(1);
		assertEquals(0, browserService.create(vo, admin, "127.0.0.1").getErrorCode());
		// The client lookup for pctype 1, the type set on the record, must return version j-120.
		assertEquals("j-120", browserService.getBrowserInfoForClient(1).get("version"));
		// The list output must include the file name, not only the file id.
		assertTrue(mapper.writeValueAsString(browserService.list()).contains("browser.exe"));
		vo.setBfile("j-no-file");
		// Pointing bfile at an id with no file row is expected to give error 41005.
		assertEquals(41005, browserService.create(vo, admin, "127.0.0.1").getErrorCode());
		// Cleanup deletes the record and the BROWSER_INFO:1 cache entry, so the cached version for
		// type 1 does not outlive the test.
		jdbc.update("delete from em_sys_browser where bversion = 'j-120'");
		CommonCacheUtils.removeCache(CommonCacheModule.BROWSER_INFO, "BROWSER_INFO:1");
	}
}
