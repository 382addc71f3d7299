/*
 * Exercises the DingTalk side of the enterprise app module against the local OutsideServers HTTP
 * server, whose oapi and api URLs are set as system properties before any test runs. Each test
 * builds a fresh CpConfigStorage with a random corp id and app key, so cached tokens and tickets,
 * which are keyed by those values, do not collide between tests. Tests read the cache directly
 * with CommonCacheUtils and the database with jdbc, and ask DingTalkHandler in the same JVM what
 * the outside server received.
 */
package com.zalmevel.emobile.module.cp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessTemplate;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessWorkrecord;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessWorkrecordTask;
import com.zalmevel.emobile.module.cp.api.config.CpConfigStorage;
import com.zalmevel.emobile.module.cp.api.config.CpInCacheConfigStorageForDd;
import com.zalmevel.emobile.module.cp.api.config.CpInCacheConfigStorageForFs;
import com.zalmevel.emobile.module.cp.api.error.CpErrorException;
import com.zalmevel.emobile.module.cp.api.impl.CpApiServiceImplForDd;
import com.zalmevel.emobile.module.cp.service.CpMsgSendRetryService;
import com.zalmevel.sdk.dingtalk.bean.message.DdMessage;
import com.zalmevel.sdk.dingtalk.bean.message.DdMessageSendResult;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.ReflectionTestUtils;

import outside.DingTalkHandler;
import outside.OutsideServers;

/**
 * 企业应用模块：钉钉接口（本地替身 stubs/outside-servers）、缓存中的token/ticket、发送失败重试记录、内容存档拦截器
 */
class CpModuleTest extends AppTestBase {

	/**
	 * Started once for the class on a free port and stopped after all tests.
	 */
	static OutsideServers servers;

	@Autowired
	private CpMsgSendRetryService retryService;

	@BeforeAll
	static void start() throws Exception {
		servers = OutsideServers.start(0);
		// Both DingTalk base URLs point at paths of the local server.
		System.setProperty("dingtalk.oapi.url", servers.url() + "/dingtalk/oapi");
		System.setProperty("dingtalk.api.url", servers.url() + "/dingtalk/api");
	}

	@AfterAll
	static void stop() {
		servers.stop();
	}

	/**
	 * The random corp id and app key give every config its own cache keys; agent id 2001 is fixed
	 * and checked against what the outside server records.
	 */
	static CpConfigStorage config() {
		CpConfigStorage config = new CpConfigStorage();
		config.setCorpId("ding-" + UUID.randomUUID());
		config.setAgentId("2001");
		config.setAppKey("key-" + UUID.randomUUID());
		config.setAppSecret("secret");
		return config;
	}

	static DdMessage message(String toUser, String content) {
		DdMessage message = new DdMessage();
		message.setToUser(toUser);
		message.setMsgType("text");
		message.setContent(content);
		return message;
	}

	/**
	 * Builds the same key the API caches under: prefix, corp id and agent id joined by
	 * underscores, for example CP_ACCESS_TOKEN_ding-<uuid>_2001.
	 */
	static String accessToken(CpConfigStorage config) {
		return (String) CommonCacheUtils.getCache(CommonCacheModule.CP_ACCESS_TOKEN,
				"CP_ACCESS_TOKEN_" + config.getCorpId() + "_" + config.getAgentId());
	}

	@Test
	void messageSendReachesStandInAndExpiredTokenIsRefreshed() throws Exception {
		CpConfigStorage config = config();
		CpApiServiceImplForDd api = new CpApiServiceImplForDd(config);
		// Two recipients joined by a comma must arrive on the server side as a list of two users.
		DdMessageSendResult sent = api.messageSend(message("u1,u2", "请审批报销单"));
		assertNotNull(sent.getTaskId());
		// workNotice looks up the sent message in the handler's records by its task id.
		Map<String, Object> notice = DingTalkHandler.workNotice(sent.getTaskId());
		assertEquals("2001", notice.get("agent_id"));
		assertEquals(Arrays.asList("u1", "u2"), notice.get("users"));
		assertTrue(String.valueOf(notice.get("msg")).contains("请审批报销单"));

		// The first send fetched and cached a token, so the cache holds one now.
		String token = accessToken(config);
		assertNotNull(token);
		// 平台侧过期而缓存中仍有效：调用返回42001后刷新token重试
		DingTalkHandler.expireTokens();
		assertNotNull(api.messageSend(message("u1", "第二条")).getTaskId());
		// A different cached token shows that a refresh happened rather than a reuse of the old
		// one.
		assertNotEquals(token, accessToken(config));
	}

	@Test
	void failedSendIsConvertedAndRecordedForRetry() throws Exception {
		// One second earlier than now gives a cutoff before any retry row this test writes.
		Date before = new Date(System.currentTimeMillis() - 1000);
		CpConfigStorage config = config();
		CpApiServiceImplForDd api = new CpApiServiceImplForDd(config);
		DdMessage toChat = message("u1", "发到不存在的群");
		// An unknown chat id makes the outside server answer with 40003, which messageSend raises
		// as CpErrorException.
		toChat.setCid("no-such-chat");
		CpErrorException e = assertThrows(CpErrorException.class, () -> api.messageSend(toChat));
		assertEquals(40003, e.getError().getErrorCode());

		// 地址不通：包装了IO异常，转为-100
		String oapi = System.getProperty("dingtalk.oapi.url");
		// Nothing is expected to accept connections on port 1 of localhost, so the next call fails
		// with an IO error.
		System.setProperty("dingtalk.oapi.url", "http://127.0.0.1:1");
		try {
			// A fresh config and service are built after the property change.
			e = assertThrows(CpErrorException.class, () -> new CpApiServiceImplForDd(config()).oauth2GetUserInfo("c"));
			assertEquals(-100, e.getError().getErrorCode());
			assertTrue(e.getError().getErrorMsg().contains("钉钉"));
		} finally {
			// Restoring the URL in finally keeps later tests on the local server.
			System.setProperty("dingtalk.oapi.url", oapi);
		}

		// The connection failure used another random config, so only the failed chat send is
		// recorded for this corp and exactly one row is expected.
		List<Map<String, Object>> rows = jdbc.queryForList("select * from em_cp_msg_send_retry where cp_corp_id = ?", config.getCorpId());
		assertEquals(1, rows.size());
		assertEquals("2001", rows.get(0).get("cp_agent_id"));
		assertTrue(rows.get(0).get("params").toString().contains("no-such-chat"));
		// params keeps the request, including the chat id, and retry_result keeps the error code.
		assertTrue(rows.get(0).get("retry_result").toString().contains("40003"));
		// The query with retry count 1 finds this corp's row, and the query with count 0 finds no
		// row at all after the cutoff.
		assertTrue(retryService.queryByTimeAndRetryCount(before, 1).stream().anyMatch(r -> config.getCorpId().equals(r.getCpCorpId())));
		assertTrue(retryService.queryByTimeAndRetryCount(before, 0).isEmpty());
	}

	@Test
	void processTemplateWorkRecordAndTasks() throws Exception {
		CpApiServiceImplForDd api = new CpApiServiceImplForDd(config());
		CpProcessTemplate.FormComponentProp prop = new CpProcessTemplate.FormComponentProp();
		prop.setId("amount");
		prop.setLabel("金额");
		CpProcessTemplate.FormComponent component = new CpProcessTemplate.FormComponent();
		component.setComponentType("TextField");
		component.setProps(prop);
		CpProcessTemplate.SaveProcessTemplateRequest request = new CpProcessTemplate.SaveProcessTemplateRequest();
		request.setName("报销");
		request.setForm_component_list(Arrays.asList(component));
		CpProcessTemplate.CpSaveProcessTemplate template = new CpProcessTemplate.CpSaveProcessTemplate();
		template.setSaveProcessRequest(request);
		// toJsonNew must add a processFeatureConfig with the TASK_EXECUTE feature even though the
		// request sets none.
		assertTrue(template.toJsonNew().contains("\"processFeatureConfig\":{\"features\":[{\"name\":\"TASK_EXECUTE\""));
		// The returned process code ties the template to the work record created next.
		String processCode = api.saveProcessTemplate(template);
		assertNotNull(processCode);

		CpProcessWorkrecord.CpSaveFakeProcessInstance instance = new CpProcessWorkrecord.CpSaveFakeProcessInstance();
		instance.setAgentid(2001L);
		instance.setProcess_code(processCode);
		instance.setOriginator_user_id("u1");
		instance.setTitle("报销100元");
		instance.setUrl("https://oa.example/wf/1");
		// The instance id from the server ties the work record to its tasks.
		String instanceId = api.createProcessWorkrecord(instance);
		assertNotNull(instanceId);

		CpProcessWorkrecordTask.Task task = new CpProcessWorkrecordTask.Task();
		task.setUserid("u2");
		task.setUrl("https://oa.example/wf/1/u2");
		CpProcessWorkrecordTask.CpSaveTask saveTask = new CpProcessWorkrecordTask.CpSaveTask();
		saveTask.setAgentid(2001L);
		saveTask.setProcess_instance_id(instanceId);
		saveTask.setTasks(Arrays.asList(task));
		List<CpProcessWorkrecordTask.SaveTaskResult> tasks = api.createProcessWorkrecordTask(saveTask);
		// The server echoes each task's user id and assigns it a task id.
		assertEquals("u2", tasks.get(0).getUserid());
		assertNotNull(tasks.get(0).getTask_id());

		// Reusing the same instance with an unknown process code makes creation fail with 40060.
		instance.setProcess_code("no-such-template");
		assertEquals(40060, assertThrows(CpErrorException.class, () -> api.createProcessWorkrecord(instance)).getError().getErrorCode());
	}

	@Test
	void oauthUserInfoAndJsapiTicketInCache() throws Exception {
		CpConfigStorage config = config();
		CpApiServiceImplForDd api = new CpApiServiceImplForDd(config);
		// issueAuthCode registers a code for user u9 on the outside server; oauth2GetUserInfo must
		// return u9 and device-u9 for it.
		String code = DingTalkHandler.issueAuthCode("u9");
		assertArrayEquals(new String[] { "u9", "device-u9" }, api.oauth2GetUserInfo(code));
		// A second use of the same code fails with 40078, so each code works once.
		assertEquals(40078, assertThrows(CpErrorException.class, () -> api.oauth2GetUserInfo(code)).getError().getErrorCode());

		// Creating a signature fetches a jsapi ticket and caches it under the prefix, corp id and
		// app key.
		assertNotNull(api.createJsapiSignature("https://app.example/page").getSignature());
		String ticketKey = "CP_JS_API_TICKET_" + config.getCorpId() + "_" + config.getAppKey();
		assertNotNull(CommonCacheUtils.getCache(CommonCacheModule.CP_JS_API_TICKET, ticketKey));
		// A separate storage object with the same corp id and app key sees the ticket, because the
		// state lives in the shared cache, not in the object.
		CpInCacheConfigStorageForDd dd = new CpInCacheConfigStorageForDd();
		dd.setCorpId(config.getCorpId());
		dd.setAppKey(config.getAppKey());
		assertTrue(!dd.isJsapiTicketExpired());
		// expireJsapiTicket removes the cache entry, and both isJsapiTicketExpired and the direct
		// cache read see it gone.
		dd.expireJsapiTicket();
		assertTrue(dd.isJsapiTicketExpired());
		assertNull(CommonCacheUtils.getCache(CommonCacheModule.CP_JS_API_TICKET, ticketKey));

		CpInCacheConfigStorageForFs fs = new CpInCacheConfigStorageForFs();
		fs.setCorpId(config.getCorpId());
		fs.setAppKey(config.getAppKey());
		// updateAccessToken stores fs-token for this corp and app key; expireAccessToken then
		// clears it so getAccessToken returns null.
		fs.updateAccessToken("fs-token", 7200);
		assertEquals("fs-token", fs.getAccessToken());
		fs.expireAccessToken();
		assertTrue(fs.isAccessTokenExpired());
		assertNull(fs.getAccessToken());
	}

	/**
	 * Sets the MsgAudit-Token header only when a token is given, so null tests a missing header;
	 * the body is read as a raw Map.
	 */
	ResponseEntity<Map> msgaudit(String path, String token) {
		HttpHeaders headers = new HttpHeaders();
		if (token != null) {
			headers.set("MsgAudit-Token", token);
		}
		return rest.exchange(path, HttpMethod.GET, new HttpEntity<Void>(headers), Map.class);
	}

	@Test
	void msgAuditInterceptorChecksTokenAndSwitch() {
		// A wrong token and a missing token both get errcode 40001 in the body.
		assertEquals(40001, msgaudit("/emp/api/cp/msgaudit/list", "wrong").getBody().get("errcode"));
		assertEquals(40001, msgaudit("/emp/api/cp/msgaudit/list", null).getBody().get("errcode"));
		// 令牌正确、媒体文件路径不验令牌：放行（本模块无此路径的控制器）
		assertEquals(404, msgaudit("/emp/api/cp/msgaudit/list", "MSGAUDIT_TOKEN_PLACEHOLDER").getStatusCodeValue());
		assertEquals(404, msgaudit("/emp/api/cp/msgaudit/file/1", null).getStatusCodeValue());

		// replace into overwrites any existing row for the switch and sets it to 0.
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.cp.msgaudit.api.enabled', '0')");
		// Nulling the static cache field makes ConfigDataCacheUtil load from the database again,
		// so the next read sees the new value.
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
		try {
			Map<?, ?> r = msgaudit("/emp/api/cp/msgaudit/list", "MSGAUDIT_TOKEN_PLACEHOLDER").getBody();
			// With the switch at 0, even the accepted token gets the disabled message.
			assertEquals("msgaudit api disabled", r.get("errmsg"));
		} finally {
			// Deleting the row and clearing the cache again returns the switch to its default for
			// other tests.
			jdbc.update("delete from em_sys_config_data where data_tag = 'emobile.cp.msgaudit.api.enabled'");
			ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
		}
	}
}
