/*
 * Integration tests that call the message-setting admin endpoints over HTTP on a random port. They
 * then check the stored settings, the settings cache and the in-process XMPP server's properties,
 * read through JiveGlobals. Each test starts from the users and tokens that tokens() writes and
 * sends its requests through call(). After each test, noMessagingServer() clears api_ip so the
 * saved connection does not carry over. The base save needs an RSA-encrypted admin password, whose
 * private key the test puts in the cache under the loginUUID it sends.
 */
package com.zalmevel.emobile.module.sys.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.XmppHost;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.urlmapping.entity.SysUrlMappingEntity;
import com.zalmevel.emobile.module.urlmapping.service.SysUrlMappingService;
import com.zalmevel.emobile.module.urlmapping.vo.AddSysUrlMappingVo;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.jivesoftware.util.JiveGlobals;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 消息设置：连接消息服务器（本进程内的XMPP服务器）校验管理密码并保存，功能设置成为消息服务器的属性，群人数、聊天文件、文件上传限制的增删改查
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SysMsgSettingControllerTest {

	@Autowired
	TestRestTemplate rest;

	@Autowired
	JdbcTemplate jdbc;

	@Autowired
	SysUrlMappingService urlMappingService;

	final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Runs before every test so that each one has the same users and tokens, whatever earlier
	 * tests changed.
	 */
	@BeforeEach
	void tokens() {
		// Insert ignore leaves an existing sysadmin row untouched, while the replace statements
		// rewrite the test rows on every run, so the tests can be repeated against the same
		// database.
		jdbc.update("insert ignore into em_sys_base_user (id, tenant_id, login_id, user_name, status, user_type) values ('1', '1', 'sysadmin', 'sysadmin', 1, 1)");
		// j-noten has no tenant of its own but is an admin of tenant 1 through
		// em_sys_tenant_admin; its token below also has a null tenant, which the tests use for the
		// missing-tenant case.
		jdbc.update("replace into em_sys_base_user (id, tenant_id, login_id, user_name, status, user_type) values ('j-noten', null, 'jnoten', '无租户管理员', 1, 1)");
		jdbc.update("replace into em_sys_tenant_admin (id, tenant_id, base_user_id, admin_type, status) values ('j-noten', '1', 'j-noten', 1, 1)");
		// Both tokens expire one day from now, so they stay valid for the whole run.
		jdbc.update("replace into em_sys_base_user_token (id, token, base_user_id, tenant_id, client_type, status, expire_time) values ('j-admin', 'j-admin-token', '1', '1', 4, 1, date_add(now(), interval 1 day))");
		jdbc.update("replace into em_sys_base_user_token (id, token, base_user_id, tenant_id, client_type, status, expire_time) values ('j-notenant', 'j-notenant-token', 'j-noten', null, 4, 1, date_add(now(), interval 1 day))");
	}

	/**
	 * Sends the token in the emaccesstk header with a JSON body and fails the test unless the
	 * status is 200 or 400. Any 400 becomes an object whose errcode is 400, so callers check
	 * validation failures the same way as application error codes.
	 */
	private JsonNode call(HttpMethod method, String path, String token, String json) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		headers.setContentType(MediaType.APPLICATION_JSON);
		ResponseEntity<String> response = rest.exchange(path, method, new HttpEntity<String>(json, headers), String.class);
		assertTrue(response.getStatusCodeValue() == 200 || response.getStatusCodeValue() == 400, response.toString());
		// The body is parsed before the status is looked at, so a 400 response still has to carry
		// JSON.
		JsonNode r = mapper.readTree(response.getBody());
		return response.getStatusCodeValue() == 400 ? mapper.createObjectNode().put("errcode", 400) : r;
	}

	private JsonNode post(String path, String json) throws Exception {
		return call(HttpMethod.POST, path, "j-admin-token", json);
	}

	private JsonNode get(String path) throws Exception {
		return call(HttpMethod.GET, path, "j-admin-token", null);
	}

	/**
	 * asInt(-1) makes a missing errcode fail the check instead of reading as 0.
	 */
	private static void ok(JsonNode r) {
		assertEquals(0, r.path("errcode").asInt(-1), r.toString());
	}

	@Test
	void baseAndFunctionSettingsReachTheMessagingServer() throws Exception {
		// A fresh RSA key pair is made per run. The private key goes into the LOGIN_PRIVATEKEY
		// cache under j-uuid, the same loginUUID the request sends, so the server can decrypt the
		// password with it.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		CommonCacheUtils.makeCache(CommonCacheModule.LOGIN_PRIVATEKEY, "j-uuid", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
		// saveType 1 saves the base connection setting, with the port of the in-process XMPP
		// server. The password is appended last, so the same prefix serves both the failing
		// attempt and the good one.
		String base = "{\"saveType\":1,\"enablePush\":1,\"apiIp\":\"127.0.0.1\",\"serverPort\":\"" + XmppHost.port()
				+ "\",\"serverEncrypt\":\"0\",\"loginUUID\":\"j-uuid\",\"listAppSysUrlMappingVo\":"
				+ "[{\"request_type\":3,\"request_param\":\"2\",\"mapping_host\":\"127.0.0.1\",\"mapping_port\":\"9090\"}],\"password\":\"";
		String wrong = Base64.getEncoder().encodeToString(cipher.doFinal("wrong".getBytes()));
		// A password other than XmppHost.ADMIN_PASSWORD is expected to give errcode 401.
		assertEquals(401, post("/emp/admin/msgsetting/save", base + wrong + "\"}").path("errcode").asInt());
		String password = Base64.getEncoder().encodeToString(cipher.doFinal(XmppHost.ADMIN_PASSWORD.getBytes()));
		// The key is cached again before the second save, so it is present whether or not the
		// first attempt removed it.
		CommonCacheUtils.makeCache(CommonCacheModule.LOGIN_PRIVATEKEY, "j-uuid", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
		ok(post("/emp/admin/msgsetting/save", base + password + "\"}"));
		JsonNode r = get("/emp/admin/msgsetting/get");
		assertEquals("127.0.0.1", r.at("/msgSetting/apiIp").asText(), r.toString());
		// The server key is returned masked as five asterisks, not in clear.
		assertEquals("*****", r.at("/msgSetting/serverKey").asText());
		assertEquals("9090", r.at("/app_sys_url_mapping_list/0/mapping_port").asText());

		// revoke_limit is cleared and the cache dropped first, so the withdrawtime value checked
		// below can only come from this save's revokeLimit of 120.
		jdbc.update("update em_sys_msg_setting set revoke_limit = null");
		SysCacheUtils.removeMsgSettingCache();
		// saveType 2 saves the function settings, which the assertions below also expect as
		// messaging-server properties.
		ok(post("/emp/admin/msgsetting/save", "{\"saveType\":2,\"groupLimit\":300,\"groupCreateLimit\":5,\"revokeLimit\":120,"
				+ "\"groupJudgeActiveDay\":0,\"createGroup\":1,\"createGroupViewVo\":{},\"ext\":{\"createChatEnable\":1,\"createChatFretime\":90,\"createChatFrecount\":3}}"));
		// Dropping the cache makes getMsgSetting reload the row that the request saved.
		SysCacheUtils.removeMsgSettingCache();
		assertEquals(300, SysCacheUtils.getMsgSetting().getGroupLimit());
		assertEquals("300", JiveGlobals.getProperty("grouplimit"));
		assertEquals("120", JiveGlobals.getProperty("withdrawtime"));
		// groupJudgeActiveDay is sent as 0 yet expected as property 10. createChatFretime is sent
		// as 90 but expected as 60, both as the property and in the get response.
		assertEquals("10", JiveGlobals.getProperty("groupnotice.judgeactiveday"));
		assertEquals("60", JiveGlobals.getProperty("createchatfre.fretime"));
		assertEquals(60, get("/emp/admin/msgsetting/get").at("/msgSetting/msgSettingExt/createChatFretime").asInt());
	}

	@Test
	void deletedUrlMappingRulesNoLongerMatch() throws Exception {
		// Calls the URL-mapping service directly. A rule added under 9 must be found by the lookup
		// for param 7, and must stop matching after a delete by id and after a delete-all.
		AddSysUrlMappingVo rule = new AddSysUrlMappingVo();
		rule.setRequest_type(3);
		rule.setRequest_param("7");
		rule.setMapping_host("10.0.0.7");
		urlMappingService.addSysUrlMappings(List.of(rule), 9, null);
		SysUrlMappingEntity found = urlMappingService.getSysUrlMappingEntity(9, "", 7, "127.0.0.1", null);
		assertEquals("10.0.0.7", found.getMappingHost());
		urlMappingService.deleteSysUrlMappings(found.getId());
		assertNull(urlMappingService.getSysUrlMappingEntity(9, "", 7, "127.0.0.1", null));

		// The rule is added again so that deleteAllSysUrlMapping is checked on its own.
		urlMappingService.addSysUrlMappings(List.of(rule), 9, null);
		assertNotNull(urlMappingService.getSysUrlMappingEntity(9, "", 7, "127.0.0.1", null));
		urlMappingService.deleteAllSysUrlMapping();
		assertNull(urlMappingService.getSysUrlMappingEntity(9, "", 7, "127.0.0.1", null));
	}

	/**
	 * 保存的消息设置不再指向消息服务器（其他测试以未配置为前提）
	 */
	@AfterEach
	void noMessagingServer() {
		jdbc.update("update em_sys_msg_setting set api_ip = null");
		SysCacheUtils.removeMsgSettingCache();
	}

	@Test
	void groupNumberChatFileAndFileUploadLimits() throws Exception {
		// Request fields are named right_group_number_*, but the list returns right_name,
		// group_limit and isall. The new row is therefore found by name, and its id is kept for
		// the later calls.
		ok(post("/emp/admin/msgsetting/group/number/limit/create", "{\"right_group_number_name\":\"j大群\",\"priority\":5,\"right_group_number_limit\":800,\"is_all\":1}"));
		JsonNode list = get("/emp/admin/msgsetting/group/number/limit/list");
		String id = null;
		for (JsonNode item : list.path("right_list")) {
			if ("j大群".equals(item.path("right_name").asText())) {
				id = item.path("id").asText();
				assertEquals(800, item.path("group_limit").asInt());
				assertEquals(1, item.path("isall").asInt());
			}
		}
		// Fails, showing the list, when no row named j大群 came back.
		assertNotEquals(null, id, list.toString());
		ok(post("/emp/admin/msgsetting/group/number/limit/update", "{\"id\":\"" + id + "\",\"right_group_number_name\":\"j大群\",\"priority\":5,\"right_group_number_limit\":900,\"is_all\":1}"));
		// The single get returns the entity under group_number_limit in camel case, where the
		// update's 900 must show.
		assertEquals(900, get("/emp/admin/msgsetting/group/number/limit/get?id=" + id).at("/group_number_limit/rightGroupNumberLimit").asInt());
		// Delete is a GET with the id as a query parameter.
		ok(get("/emp/admin/msgsetting/group/number/limit/delete?id=" + id));
		// The id is searched for anywhere in the list JSON, so no remaining row may carry it.
		assertTrue(!get("/emp/admin/msgsetting/group/number/limit/list").toString().contains(id));
		// A create without right_group_number_limit is expected to return errcode 1020.
		assertEquals(1020, post("/emp/admin/msgsetting/group/number/limit/create", "{\"right_group_number_name\":\"x\",\"priority\":1,\"is_all\":1}").path("errcode").asInt());

		ok(post("/emp/admin/msgsetting/chatfile/limit/create", "{\"right_chat_file_name\":\"j文件\",\"priority\":1,\"chatFile\":0,\"chatFileSendSizelimit\":20,\"is_all\":1}"));
		JsonNode chat = get("/emp/admin/msgsetting/chatfile/limit/list");
		assertTrue(chat.toString().contains("j文件"), chat.toString());

		ok(post("/emp/admin/msgsetting/fileupload/limit/create", "{\"right_fileupload_name\":\"j上传\",\"priority\":1,\"right_fileupload_limit\":50,\"is_all\":1}"));
		JsonNode upload = get("/emp/admin/msgsetting/fileupload/limit/list");
		assertTrue(upload.toString().contains("j上传"), upload.toString());
		// An upload limit without right_fileupload_limit, and a chat-file update without an id,
		// both come back as HTTP 400, which call() turns into errcode 400.
		assertEquals(400, post("/emp/admin/msgsetting/fileupload/limit/create", "{\"right_fileupload_name\":\"j上传2\",\"priority\":1,\"is_all\":1}").path("errcode").asInt());
		assertEquals(400, post("/emp/admin/msgsetting/chatfile/limit/update", "{\"right_chat_file_name\":\"j文件\"}").path("errcode").asInt());
		// The token with no tenant is expected to get errcode 60017.
		assertEquals(60017, call(HttpMethod.GET, "/emp/admin/msgsetting/fileupload/limit/list", "j-notenant-token", null).path("errcode").asInt());
		// Cleanup reads the ids straight from the tables by name, since the test does not take ids
		// from the create responses.
		ok(get("/emp/admin/msgsetting/chatfile/limit/delete?id=" + jdbc.queryForObject("select id from em_sys_chat_file_limit where right_chat_file_name = 'j文件'", String.class)));
		ok(get("/emp/admin/msgsetting/fileupload/limit/delete?id=" + jdbc.queryForObject("select id from em_sys_fileupload_limit where right_fileupload_name = 'j上传'", String.class)));
	}
}
