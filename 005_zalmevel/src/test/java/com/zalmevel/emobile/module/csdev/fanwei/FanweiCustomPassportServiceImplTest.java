/*
 * Posts a JSON admin login for sysadmin to /emp/passport/admin/login with customer fanwei active.
 * It expects the reply's errmsg to be "接口已禁用" rather than a login result.
 */
package com.zalmevel.emobile.module.csdev.fanwei;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.TestPropertySource;

/**
 * 客户包fanwei：管理员账号登录接口停用（登录只经OA）
 */
@TestPropertySource(properties = "emobile.csdev.customer=fanwei")
class FanweiCustomPassportServiceImplTest extends AppTestBase {

	@Test
	void adminLoginIsDisabled() throws Exception {
		HttpHeaders headers = new HttpHeaders();
		// The JSON content type is set so the string body is sent as a JSON request and not as
		// plain text.
		headers.setContentType(MediaType.APPLICATION_JSON);
		String body = rest.postForObject("/emp/passport/admin/login", new HttpEntity<>("{\"loginid\":\"sysadmin\",\"password\":\"x\"}", headers), String.class);
		JsonNode r = new ObjectMapper().readTree(body);
		// Only the errmsg text is compared; the reply's other fields are not checked.
		assertEquals("接口已禁用", r.get("errmsg").asText());
	}
}
