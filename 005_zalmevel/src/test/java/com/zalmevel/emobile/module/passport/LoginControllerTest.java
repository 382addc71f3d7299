/*
 * Tests the login, logout, reconnect, device binding and scan-login endpoints over HTTP, together
 * with a few direct calls to PassportService and VCodeUtils. OutsideServers is started once for
 * the class and answers the SMS, operator-token and team-collaboration requests the application
 * sends to outside.url(); SMS codes are read back from its record of sent messages. Before each
 * test the user 9100001 is re-created with password secret1 and a new random mobile, and the run's
 * SMS template row points at that server. Login paths are expected to end with NO_LICENSE, while
 * other flows put tokens straight into em_sys_base_user_token.
 */
package com.zalmevel.emobile.module.passport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.common.util.EncodeUtils;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.passport.entity.DeviceLoginVerifyBindEntity;
import com.zalmevel.emobile.module.passport.service.PassportService;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.vo.SafeVo;
import com.zalmevel.emobile.module.sms.util.VCodeUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.sql.init.SqlDataSourceScriptDatabaseInitializer;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import outside.OutsideServers;

/**
 * 登录各路径：授权检查在前（无授权文件，拒绝登录），token表中放入token后的登出、重连、设备、扫码登录
 */
class LoginControllerTest extends AppTestBase {

	/**
	 * The errcode each login path in this class is expected to end with when it is refused by the
	 * licence check.
	 */
	static final int NO_LICENSE = 190;

	/**
	 * Shared by all tests; started before the first and stopped after the last.
	 */
	static OutsideServers outside;

	/**
	 * 本次运行的短信模板（各运行互不干扰）
	 */
	static final String SMS_TEMPLATE = "0-i-sms-" + System.nanoTime();

	final ObjectMapper mapper = new ObjectMapper();

	@Autowired
	PassportService passportService;

	@Autowired
	SqlDataSourceScriptDatabaseInitializer databaseInitializer;

	@BeforeAll
	static void startOutside() throws Exception {
		outside = OutsideServers.start(0);
	}

	@AfterAll
	static void stopOutside() {
		outside.stop();
	}

	String mobile;

	@BeforeEach
	void data() {
		// Math.random() * 89999999 cast to int lies in 0 to 89999998, so the suffix lies in
		// 10000000 to 99999998 and the mobile always has 11 digits; a new one each test keeps
		// earlier tests' messages for other numbers out of lastCode.
		mobile = "139" + (10000000 + (int) (Math.random() * 89999999));
		// replace into overwrites a leftover row with this id; api_url sends every code of this
		// template to the outside server's /sms/send.
		jdbc.update("replace into em_sms_template (id, tenant_id, template_name, strategy, api_url, api_key, status) values (?, '1', 'vcode', 'EMAY', ?, 'k1', 1)",
				SMS_TEMPLATE, outside.url() + "/sms/send");
		// The user is deleted and inserted again each test because the reset-password test changes
		// the stored password.
		jdbc.update("delete from em_sys_base_user where id = '9100001'");
		// The hash depends on the salt, which is why the reset test reads the stored salt back to
		// check the new password.
		String salt = EncodeUtils.genSalt();
		jdbc.update("insert into em_sys_base_user (id, tenant_id, login_id, user_name, password, salt, mobile, user_type, status) values ('9100001', '1', 'iuser', 'I用户', ?, ?, ?, 1, 1)",
				EncodeUtils.encode("secret1", salt), salt, mobile);
	}

	@AfterEach
	void dropTemplate() {
		jdbc.update("delete from em_sms_template where id = ?", SMS_TEMPLATE);
	}

	/**
	 * The token header is sent only when a token is given; the body is serialized to JSON by
	 * mapper and a null body sends no content. The reply is parsed whatever the HTTP status.
	 */
	private JsonNode call(HttpMethod method, String path, String token, Object body) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		if (token != null) {
			headers.set("emaccesstk", token);
		}
		headers.setContentType(MediaType.APPLICATION_JSON);
		ResponseEntity<String> r = rest.exchange(path, method,
				new HttpEntity<Object>(body == null ? null : mapper.writeValueAsString(body), headers), String.class);
		return mapper.readTree(r.getBody());
	}

	/**
	 * Arguments alternate key and value: body("a", 1, "b", 2) gives {a=1, b=2}. An odd count
	 * throws ArrayIndexOutOfBoundsException and a non-String key ClassCastException.
	 */
	private Map<String, Object> body(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * 经发送验证码接口（图片验证码放入缓存）由短信网关（本机替身）发出，从网关收到的短信中读出
	 */
	private String smsCode(String mobile) throws Exception {
		// The captcha is cached as ab12 under key captcha_i-key while the request sends AB12, so
		// the check is expected to ignore case.
		CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, "captcha_i-key", "ab12");
		assertEquals(0, call(HttpMethod.GET, "/emp/passport/sendcode?mobile=" + mobile + "&key=i-key&captcha_text=AB12", null, null)
				.get("errcode").asInt());
		return lastCode(mobile);
	}

	private String lastCode(String mobile) throws Exception {
		// Reads the outside server's list for this mobile and looks only at its last entry, the
		// most recent message.
		JsonNode list = mapper.readTree(new URL(outside.url() + "/sms/sent?mobile=" + mobile));
		// Takes the first run of six digits 1 to 9 in the message text; assertTrue fails the test
		// if there is none.
		Matcher m = Pattern.compile("[1-9]{6}").matcher(list.get(list.size() - 1).get("content").asText());
		assertTrue(m.find());
		return m.group();
	}

	private String token(String id, String baseUserId, int status, String deviceId) {
		// System.nanoTime keeps tokens unique across tests and runs; the same value serves as row
		// id and token.
		String token = "i-tk-" + id + "-" + System.nanoTime();
		// Each row has client_type 2 and login_type 1, expires a day from now and carries the
		// device id in extra, which the device tests use to tell which device is the local one.
		jdbc.update("insert into em_sys_base_user_token (id, token, base_user_id, tenant_id, client_type, login_type, status, expire_time, extra) values (?, ?, ?, '1', 2, 1, ?, date_add(now(), interval 1 day), ?)",
				token, token, baseUserId, status, "{\"device_id\":\"" + deviceId + "\"}");
		return token;
	}

	private int tokenStatus(String token) {
		// queryForObject throws when no row matches, so this may only be used for tokens whose
		// rows still exist.
		return jdbc.queryForObject("select status from em_sys_base_user_token where token = ?", Integer.class, token);
	}

	// ---- 各登录路径：均在授权检查处被拒绝 ----

	@Test
	void clientLoginIsRefusedByLicence() throws Exception {
		JsonNode r = call(HttpMethod.POST, "/emp/passport/login", null, body("loginid", "iuser", "password", "secret1"));
		assertEquals(NO_LICENSE, r.get("errcode").asInt());
	}

	@Test
	void phoneLoginIsRefusedByLicence() throws Exception {
		// smsCode runs before the request is sent, so a fresh code is requested and read back for
		// this mobile first.
		JsonNode r = call(HttpMethod.POST, "/emp/passport/phonelogin", null,
				body("mobile", mobile, "sms_code", smsCode(mobile), "client_type", 2, "login_type", 1));
		assertEquals(NO_LICENSE, r.get("errcode").asInt());
	}

	@Test
	void tokenLoginIsRefusedByLicence() throws Exception {
		// A fresh verify token from PassportService is passed as em_verify_token; the SSO and
		// workflow logins below use one the same way.
		JsonNode r = call(HttpMethod.POST, "/emp/passport/tokenlogin", null,
				body("em_verify_token", passportService.createSysVerifyCode("1"), "loginid", "iuser", "client_type", 3, "login_type", 1));
		assertEquals(NO_LICENSE, r.get("errcode").asInt());
	}

	@Test
	void ssoLoginIsRefusedByLicence() throws Exception {
		JsonNode r = call(HttpMethod.POST, "/emp/passport/ssologin", null,
				body("account", "iuser", "ssokey", passportService.createSysVerifyCode("1"), "client_type", 4, "login_type", 1));
		assertEquals(NO_LICENSE, r.get("errcode").asInt());
	}

	@Test
	void ecologyLoginIsRefusedByLicence() throws Exception {
		JsonNode r = call(HttpMethod.POST, "/emp/passport/eclogin", null,
				body("ec_auth_code", passportService.createSysVerifyCode("1"), "ec_id", "iuser", "client_type", 2, "login_type", 1));
		assertEquals(NO_LICENSE, r.get("errcode").asInt());
	}

	/**
	 * 系统配置数据（缓存5秒）生效后返回
	 */
	private void configData(String tag, String value) throws Exception {
		// replace into adds or overwrites the tag; the loop then polls up to 70 times, 100 ms
		// apart, about 7 seconds, until the cached config shows the value, and returns without
		// error if it never does.
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values (?, ?)", tag, value);
		for (int i = 0; i < 70 && !value.equals(ConfigDataCacheUtil.getSysConfigData().get(tag)); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void operatorOneClickLoginChecksTheTokenThenIsRefusedByLicence() throws Exception {
		// insert ignore keeps any existing login setting row; then all one-click settings are
		// replaced by one enabled setting whose ios_appid matches the appid the token is requested
		// for below.
		jdbc.update("insert ignore into em_sys_login_setting (id, tenant_id) values ('1', '1')");
		jdbc.update("delete from em_sys_click_login_setting");
		jdbc.update("insert into em_sys_click_login_setting (id, enable, ios_appid, ios_secert) values ('1', 1, 'i-app', 'i-secret')");
		// Flushing the login setting cache makes the new rows visible to the next request.
		SysCacheUtils.removeLoginSettingCache();
		configData("emobile.chinamobile.tokenValidateUrl", outside.url() + "/chinamobile/validate");
		// The outside server issues an operator token for this appid and mobile; the validation
		// URL set just above points back at it.
		JsonNode issued = mapper.readTree(rest.postForObject(outside.url() + "/chinamobile/tokens",
				new HttpEntity<String>("{\"appid\":\"i-app\",\"mobile\":\"" + mobile + "\"}"), String.class));
		Map<String, Object> login = body("account", "-1", "ssokey", issued.get("token").asText(), "tokentype", 1,
				"client_type", 2, "login_type", 1);
		// The same login map is sent twice; the first request uses up the token and ends with
		// NO_LICENSE, so the second gets 103101.
		assertEquals(NO_LICENSE, call(HttpMethod.POST, "/emp/passport/ssologin", null, login).get("errcode").asInt());
		// 运营商token只能用一次
		assertEquals(103101, call(HttpMethod.POST, "/emp/passport/ssologin", null, login).get("errcode").asInt());
	}

	@Test
	void teamCollaborationTicketLogsInItsAdmin() throws Exception {
		// Both config tags must be in effect before the ticket is checked, which is why configData
		// waits for the cached config to show them.
		configData("emobile.useEteamsRequestPreff", outside.url() + "/eteams/");
		configData("emobile.useEteamsRequestUrl", "local");
		// The outside server registers a user with employeeId i-et-1 and isAdmin "true" and
		// returns a ticket and an ETEAMSID for it.
		JsonNode issued = mapper.readTree(rest.postForObject(outside.url() + "/eteams/users", new HttpEntity<String>(
				"{\"employeeId\":\"i-et-1\",\"name\":\"ET管理员\",\"loginName\":\"iet1\",\"isAdmin\":\"true\",\"isEbuilderAdmin\":\"false\",\"tenantKey\":\"i-tk\",\"tenantName\":\"I租户\",\"language\":\"zh_CN\"}"),
				String.class));
		JsonNode r = call(HttpMethod.GET, "/emp/passport/etlogin?ticket=" + issued.get("ticket").asText(), null, null);
		assertEquals(0, r.get("errcode").asInt(), r.toString());
		// The access token handed back is the ETEAMSID issued with the ticket.
		assertEquals(issued.get("ETEAMSID").asText(), r.get("access_token").asText());
		// The user row i-et-1 is expected to exist with issysadmin 1, matching isAdmin true.
		assertEquals(1, jdbc.queryForObject("select issysadmin from em_sys_base_user where id = 'i-et-1'", Integer.class));
		// 票据只能用一次
		assertTrue(call(HttpMethod.GET, "/emp/passport/etlogin?ticket=" + issued.get("ticket").asText(), null, null).get("errcode").asInt() != 0);
	}

	@Test
	void resetPasswordSetsItThenLoginIsRefusedByLicence() throws Exception {
		// Read before the reset so the test can show the stored hash changed.
		String before = jdbc.queryForObject("select password from em_sys_base_user where id = '9100001'", String.class);
		JsonNode r = call(HttpMethod.POST, "/emp/passport/resetpwd", null,
				body("mobile", mobile, "sms_code", smsCode(mobile), "password", "newSecret2", "client_type", 2, "login_type", 1));
		// Although the login is refused, the new password is already stored, as the following
		// checks show.
		assertEquals(NO_LICENSE, r.get("errcode").asInt());
		Map<String, Object> row = jdbc.queryForMap("select password, salt from em_sys_base_user where id = '9100001'");
		assertTrue(!before.equals(row.get("password")));
		// Recomputing the hash with the salt now in the row proves the stored value is newSecret2.
		assertEquals(EncodeUtils.encode("newSecret2", (String) row.get("salt")), row.get("password"));
	}

	@Test
	void verifyTokenIsValidOnce() throws Exception {
		// The first check of a fresh verify token succeeds; the second check of the same token
		// gets 91011.
		String vt = passportService.createSysVerifyCode("1");
		assertEquals(0, call(HttpMethod.GET, "/emp/thirdapi/checkVerifyToken?em_verify_token=" + vt, null, null).get("errcode").asInt());
		assertEquals(91011, call(HttpMethod.GET, "/emp/thirdapi/checkVerifyToken?em_verify_token=" + vt, null, null).get("errcode").asInt());
	}

	@Test
	void securitySettingGivesAPublicKeyThatLoginDecrypts() throws Exception {
		// loginUUID keys the key pair: the public key comes back Base64 X.509 encoded and the
		// private key is cached under the same id in LOGIN_PRIVATEKEY.
		JsonNode r = call(HttpMethod.GET, "/emp/passport/securitysetting/get?loginUUID=i-uuid-1", null, null);
		String publicKey = r.get("publicKey").asText();
		java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA")
				.generatePublic(new java.security.spec.X509EncodedKeySpec(java.util.Base64.getDecoder().decode(publicKey)));
		// Encrypting iuser with RSA/ECB/PKCS1Padding and then decrypting with
		// EncodeUtils.rsaDecrypt and the cached private key must give iuser back.
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
		String enc = java.util.Base64.getEncoder().encodeToString(c.doFinal("iuser".getBytes("UTF-8")));
		String privateKey = (String) com.zalmevel.emobile.core.util.cache.CommonCacheUtils
				.getCache(com.zalmevel.emobile.core.util.cache.CommonCacheModule.LOGIN_PRIVATEKEY, "i-uuid-1");
		assertEquals("iuser", EncodeUtils.rsaDecrypt(enc, privateKey));
	}

	@Test
	void freshDatabaseGetsAPlainSecuritySetting() throws Exception {
		// Removing every security setting row and rerunning the SQL init scripts rebuilds the
		// default row; the cache is flushed so the request reads it.
		jdbc.update("delete from em_sys_security_setting");
		databaseInitializer.initializeDatabase();
		SysCacheUtils.removeSecuritySettingCache();
		JsonNode r = call(HttpMethod.GET, "/emp/passport/securitysetting/get", null, null);
		// Joining the three fields into one string reports all of them in a single assertion; a
		// missing field shows as null.
		assertEquals("0 0 0", r.get("errcode") + " " + r.get("enable_login_captcha") + " " + r.get("enable_login_sms"), r.toString());
	}

	// ---- token表中放入token后的业务 ----

	@Test
	void logoutEndsTheToken() throws Exception {
		String t = token("logout", "9100001", 1, "dev-1");
		assertEquals(0, call(HttpMethod.GET, "/emp/api/passport/logout", t, null).get("errcode").asInt());
		// Logout leaves the token row in place with status 8.
		assertEquals(8, tokenStatus(t));
	}

	@Test
	void reconnectRestoresAKickedTokenOnly() throws Exception {
		String kicked = token("kicked", "9100001", 2, "dev-1");
		// A token with status 2 is set back to 1 by reconnect, while one with status 8 is refused
		// with 40001.
		assertEquals(0, call(HttpMethod.GET, "/emp/api/reconnect", kicked, null).get("errcode").asInt());
		assertEquals(1, tokenStatus(kicked));
		String loggedOut = token("out", "9100001", 8, "dev-1");
		assertEquals(40001, call(HttpMethod.GET, "/emp/api/reconnect", loggedOut, null).get("errcode").asInt());
	}

	@Test
	void deviceListAndUnbind() throws Exception {
		// Rows are removed both by user and by id so leftovers of either kind cannot collide with
		// the inserts.
		jdbc.update("delete from em_sys_baseuser_device where base_user_id = '9100001' or id in ('i-d1', 'i-d2')");
		jdbc.update("insert into em_sys_baseuser_device (id, base_user_id, device_id, device_name, client_type, bind_type, update_time) values ('i-d1', '9100001', 'dev-1', 'phone', 2, 1, now()), ('i-d2', '9100001', 'dev-2', 'pad', 2, 1, now())");
		// Two tokens, one per device; t belongs to dev-1, so dev-1 is the local device in the
		// list.
		String t = token("dev", "9100001", 1, "dev-1");
		String other = token("dev2", "9100001", 1, "dev-2");
		JsonNode list = call(HttpMethod.GET, "/emp/passport/device/list", t, null).get("device_list");
		assertEquals(2, list.size());
		for (JsonNode d : list) {
			// path with asInt(0) treats a missing isLocal as 0, so only dev-1 may report 1.
			assertEquals("dev-1".equals(d.get("deviceId").asText()) ? 1 : 0, d.path("isLocal").asInt(0));
		}
		// Unbinding dev-2 from the dev-1 session sets its bind_type to 0 and deletes the other
		// token's row.
		assertEquals(0, call(HttpMethod.GET, "/emp/passport/device/bind?device_id=dev-2&bind_type=0", t, null).get("errcode").asInt());
		assertEquals(0, jdbc.queryForObject("select bind_type from em_sys_baseuser_device where id = 'i-d2'", Integer.class));
		assertEquals(0, jdbc.queryForObject("select count(1) from em_sys_base_user_token where token = ?", Integer.class, other));
	}

	@Test
	void deviceBindWithTheSmsCodeSentToTheUser() throws Exception {
		jdbc.update("insert ignore into em_sys_login_setting (id, tenant_id) values ('1', '1')");
		jdbc.update("delete from em_sys_baseuser_device where base_user_id = '9100001'");
		SysCacheUtils.removeLoginSettingCache();
		SafeVo safe = new SafeVo();
		safe.setDevice_id("dev-9");
		safe.setClient_type(2);
		safe.setLogin_type(1);
		// The bind token carries this user and device dev-9; a nanoTime suffix keeps it distinct
		// between runs.
		String bindToken = "@BINDTOKEN_i-" + System.nanoTime();
		CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, bindToken, new DeviceLoginVerifyBindEntity(1, "9100001", safe));
		SysBaseUserEntity user = new SysBaseUserEntity();
		user.setId("9100001");
		user.setMobile(mobile);
		// The code is sent to the user's mobile through this run's template, so lastCode reads it
		// from the outside server.
		assertEquals(Boolean.TRUE, VCodeUtils.sendVCodeByBaseUser(user, SMS_TEMPLATE, "zh_CN").get("success"));
		String code = lastCode(mobile);
		// The wrong code differs from the real one and still fits the six-digit pattern.
		String wrong = code.equals("111111") ? "222222" : "111111";
		assertEquals(103, call(HttpMethod.GET, "/emp/passport/bind/create?bind_token=" + bindToken + "&vcode=" + wrong, null, null).get("errcode").asInt());
		// The wrong code got 103 without using up the bind token: the right code still binds, and
		// bind_type becomes 1.
		assertEquals(0, call(HttpMethod.GET, "/emp/passport/bind/create?bind_token=" + bindToken + "&vcode=" + code, null, null).get("errcode").asInt());
		assertEquals(1, jdbc.queryForObject("select bind_type from em_sys_baseuser_device where base_user_id = '9100001' and device_id = 'dev-9'", Integer.class));
	}

	@Test
	void scanLoginStates() throws Exception {
		// The code from getcode drives every later scan-login step.
		String code = call(HttpMethod.POST, "/emp/passport/scanlogin/getcode", null, body("client_type", 1, "login_type", 1)).get("code").asText();
		ResponseEntity<byte[]> png = rest.getForEntity("/emp/passport/scanlogin/qrcodeimg.png?code=" + code, byte[].class);
		assertEquals("image/png", png.getHeaders().getContentType().toString());
		assertNotNull(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png.getBody())));
		// 超过上限的宽高按默认300画
		png = rest.getForEntity("/emp/passport/scanlogin/qrcodeimg.png?width=3000&height=3000&code=" + code, byte[].class);
		assertEquals(300, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png.getBody())).getWidth());
		String t = token("scan", "9100001", 1, "dev-1");
		HttpHeaders h = new HttpHeaders();
		h.set("emaccesstk", t);
		// Opening doscan with the user's token marks the code as scanned, state 3.
		ResponseEntity<String> page = rest.exchange("/emp/passport/scanlogin/doscan?code=" + code, HttpMethod.GET, new HttpEntity<Object>(h), String.class);
		assertEquals(200, page.getStatusCodeValue());
		assertTrue(rest.getForObject("/emp/passport/scanlogin/getstate?code=" + code, String.class).contains("\"qrcode_state\":3"));
		// dologin confirms the scan with the same token.
		JsonNode done = call(HttpMethod.GET, "/emp/passport/scanlogin/dologin?code=" + code, t, null);
		// 应答带扫码用户，但不带密码及盐
		assertEquals("9100001", done.at("/scan/user/id").asText(), done.toString());
		assertTrue(!done.toString().contains("salt") && !done.toString().contains("password"), done.toString());
		// 确认后，PC端取状态即登录：授权检查拒绝
		String state = rest.getForObject("/emp/passport/scanlogin/getstate?code=" + code, String.class);
		assertTrue(state.contains("\"errcode\":" + NO_LICENSE) && state.contains("\"qrcode_state\":5"), state);
		// Cancel needs no token and moves the code to state 6.
		assertEquals(0, call(HttpMethod.GET, "/emp/passport/scanlogin/cancel?code=" + code, null, null).get("errcode").asInt());
		assertTrue(rest.getForObject("/emp/passport/scanlogin/getstate?code=" + code, String.class).contains("\"qrcode_state\":6"));
	}

	// ---- 分支 ----

	@Test
	void wrongSmsCodeIsRefused() throws Exception {
		String code = smsCode(mobile);
		// The same wrong-code choice as in the bind test; phonelogin answers 120.
		String wrong = code.equals("111111") ? "222222" : "111111";
		assertEquals(120, call(HttpMethod.POST, "/emp/passport/phonelogin", null,
				body("mobile", mobile, "sms_code", wrong, "client_type", 2, "login_type", 1)).get("errcode").asInt());
	}

	@Test
	void sendCodeNeedsTheRightCaptcha() throws Exception {
		CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, "captcha_i-key", "ab12");
		// The first attempt with zz12 fails with 103 and already uses up the cached captcha, so
		// the correct ab12 afterwards gets 103 too.
		assertEquals(103, call(HttpMethod.GET, "/emp/passport/sendcode?mobile=" + mobile + "&key=i-key&captcha_text=zz12", null, null)
				.get("errcode").asInt());
		// 校验一次即失效
		assertEquals(103, call(HttpMethod.GET, "/emp/passport/sendcode?mobile=" + mobile + "&key=i-key&captcha_text=ab12", null, null)
				.get("errcode").asInt());
	}

	@Test
	void bindFromTheOutsideSystemNeedsWorkflowAuthLogin() throws Exception {
		// Without a token, bindFromEc is refused with 616.
		assertEquals(616, call(HttpMethod.POST, "/emp/api/passport/device/bindFromEc", null,
				body("userid", "oa-1", "device_id", "dev-5", "client_type", 2)).get("errcode").asInt());
	}

	@Test
	void unknownOrExpiredScanCodeIsRefused() throws Exception {
		// An unknown code gets 110 even with a valid token, and getstate reports state 2 for it.
		assertEquals(110, call(HttpMethod.GET, "/emp/passport/scanlogin/dologin?code=no-such-code", token("scan2", "9100001", 1, "d"), null).get("errcode").asInt());
		assertTrue(rest.getForObject("/emp/passport/scanlogin/getstate?code=no-such-code", String.class).contains("\"qrcode_state\":2"));
	}

	@Test
	void emptyLoginIdIsRefused() throws Exception {
		// Only the message text is fixed here; any nonzero errcode passes.
		JsonNode r = call(HttpMethod.POST, "/emp/passport/tokenlogin", null, body("em_verify_token", "x", "loginid", ""));
		assertTrue(r.get("errcode").asInt() != 0);
		assertEquals("登录账号不能为空", r.get("errmsg").asText());
	}
}
