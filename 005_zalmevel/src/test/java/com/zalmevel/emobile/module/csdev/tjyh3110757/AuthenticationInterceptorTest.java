package com.zalmevel.emobile.module.csdev.tjyh3110757;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.module.csdev.CsdevConfig;
import com.zalmevel.emobile.module.csdev.tjyh3110757.interceptor.AuthenticationInterceptor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.TestPropertySource;

/**
 * 客户包tjyh3110757：配置的路径要求cookie MdToken = md5(systemid+password+currentDateTime)，且只能用一次；
 * PC客户端和低于最低版本的客户端放行
 */
@TestPropertySource(properties = "emobile.csdev.customer=tjyh3110757")
class AuthenticationInterceptorTest extends AppTestBase {

	static final String PATH = "/emp/api/tjyhprobe/x";

	static {
		try {
			CsdevConfig.write("tjyh3110757", "emobile.tjyh.authUrl=/emp/api/tjyhprobe/*\nemobile.tjyh.systemid=sys1\nemobile.tjyh.password=pw1\n");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	String token;

	@BeforeEach
	void login() {
		token = tokenFor("9130001", "李四");
	}

	private int errcode(int clientType, String userAgent, String cookie) throws Exception {
		jdbc.update("update em_sys_base_user_token set client_type = ? where token = ?", clientType, token);
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		headers.set("User-Agent", userAgent);
		if (cookie != null) {
			headers.set("Cookie", cookie);
		}
		ResponseEntity<String> r = rest.exchange(PATH, HttpMethod.GET, new HttpEntity<Void>(headers), String.class);
		if (r.getBody() == null || !r.getBody().contains("errcode")) {
			return r.getStatusCodeValue();
		}
		return new ObjectMapper().readTree(r.getBody()).get("errcode").asInt();
	}

	@Test
	void signedCookieIsCheckedAndUsedOnce() throws Exception {
		String ua = "Mozilla/5.0 (Linux; Android 13) E-Mobile7/7.0.20261001";
		String time = String.valueOf(System.currentTimeMillis());
		String sign = AuthenticationInterceptor.toMD5("sys1pw1" + time);
		assertEquals(50002, errcode(2, ua, null));
		assertEquals(50002, errcode(2, ua, "MdToken=wrong; currentDateTime=" + time));
		assertNotEquals(50002, errcode(2, ua, "MdToken=" + sign + "; currentDateTime=" + time));
		assertEquals(50002, errcode(2, ua, "MdToken=" + sign + "; currentDateTime=" + time));
	}

	@Test
	void pcClientAndOldVersionPass() throws Exception {
		assertNotEquals(50002, errcode(1, "Mozilla/5.0 (Windows NT 10.0) E-Mobile7/7.0.20261001", null));
		assertNotEquals(50002, errcode(2, "Mozilla/5.0 (Linux; Android 13) E-Mobile7/7.0.20250101", null));
	}
}
