/*
 * Sends an SMS verification code through VCodeUtils to a gateway address stored in an SMS
 * template, then reads back what the gateway received. OutsideServers is started once for the
 * class. Its url() supplies both the template's send address and the /sms/sent query. The test
 * checks the message format, the one-minute resend block, and that a code verifies only once.
 */
package com.zalmevel.emobile.module.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.sms.util.VCodeUtils;

import java.net.URL;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import outside.OutsideServers;

/**
 * 短信验证码：经短信模板的网关地址发送（网关替身），校验一次有效；60秒内重发被拒
 */
class VCodeUtilsTest extends AppTestBase {

	static OutsideServers servers;

	@BeforeAll
	static void startServers() throws Exception {
		servers = OutsideServers.start(0);
	}

	@AfterAll
	static void stopServers() {
		servers.stop();
	}

	private JsonNode sent(String mobile) throws Exception {
		return new ObjectMapper().readTree(new URL(servers.url() + "/sms/sent?mobile=" + mobile));
	}

	@Test
	void codeIsSentOnceAndVerifiedOnce() throws Exception {
		// The suffix is nanoTime % 10000 + 10000, e.g. 123456789 gives 16789, so separate runs
		// rarely use the same mobile number.
		String mobile = "1390000" + (System.nanoTime() % 10000 + 10000);
		jdbc.update("replace into em_sms_template (id, tenant_id, template_name, strategy, api_url, api_key, status) values ('m-sms', '1', '验证码', 'EMAY', ?, 'k1', 1)",
				servers.url() + "/sms/send");
		// Removes any code cached for this mobile, so a resend block left from an earlier run
		// cannot refuse the first send.
		CommonCacheUtils.removeCache(CommonCacheModule.SMSCODE, mobile);

		Map<String, Object> first = VCodeUtils.sendVCodeByMobile("m-u", mobile, "m-sms", "zh_CN");
		assertEquals(true, first.get("success"), first.toString());
		JsonNode messages = sent(mobile);
		assertEquals(1, messages.size());
		String content = messages.get(0).path("content").asText();
		// Strips every non-digit character; the message prefix contains no digits, so what remains
		// is the code itself.
		String code = content.replaceAll("\\D", "");
		assertEquals(6, code.length(), content);
		assertTrue(content.startsWith("您的验证码是："));
		assertFalse(code.contains("0"));

		// 60秒内重发被拒，网关未收到第二条
		Map<String, Object> again = VCodeUtils.sendVCodeByMobile("m-u", mobile, "m-sms", "zh_CN");
		assertEquals(false, again.get("success"));
		assertEquals("1分钟内不能重复发送验证码", again.get("message"));
		assertEquals(1, sent(mobile).size());

		// The wrong guess is chosen so it always differs from the real code. A failed check does
		// not use up the code, because the correct code still passes next, while a second correct
		// use fails.
		assertFalse(VCodeUtils.verifyVCodeBymobile(mobile, code.equals("111111") ? "222222" : "111111"));
		assertTrue(VCodeUtils.verifyVCodeBymobile(mobile, code));
		assertFalse(VCodeUtils.verifyVCodeBymobile(mobile, code));
	}
}
