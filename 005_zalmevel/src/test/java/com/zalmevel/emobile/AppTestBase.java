/*
 * Starts the whole application on a random port for integration tests and gives them two helpers.
 * tokenFor writes a user row and a valid token row straight into the database, so later HTTP calls
 * can authenticate with the emaccesstk header. upload then posts a multipart file with such a
 * token and returns the parsed JSON reply.
 */
package com.zalmevel.emobile;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;

/**
 * 启动整个应用（MariaDB emobile、Redis均在本机）；各测试继承本类以共用同一个应用上下文
 */
@SpringBootTest(classes = EmobileApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class AppTestBase {

	@Autowired
	protected TestRestTemplate rest;

	@Autowired
	protected JdbcTemplate jdbc;

	/**
	 * 插入一个用户及其有效token，返回token（请求头emaccesstk）
	 */
	protected String tokenFor(String baseUserId, String userName) {
		// Deleting first makes the call repeatable for a fixed id; only the user row is removed,
		// so token rows from earlier calls for the same user stay in the token table.
		jdbc.update("delete from em_sys_base_user where id = ?", baseUserId);
		jdbc.update("insert into em_sys_base_user (id, tenant_id, login_id, user_name, user_type, status) values (?, '1', ?, ?, 1, 1)",
				baseUserId, userName, userName);
		// System.nanoTime keeps each token distinct even when the same user is set up before every
		// test; the token string is also used as the row id.
		String token = "test-token-" + baseUserId + "-" + System.nanoTime();
		// The token row gets status 1 and an expiry one hour (3,600,000 ms) after now.
		jdbc.update("insert into em_sys_base_user_token (id, token, base_user_id, tenant_id, status, expire_time) values (?, ?, ?, '1', 1, ?)",
				token, token, baseUserId, new Date(System.currentTimeMillis() + 3600_000L));
		return token;
	}

	/**
	 * 以token上传素材（/emp/api/media/upload?query，表单项media名为name），返回应答
	 */
	protected JsonNode upload(String token, String name, byte[] data, String query) throws Exception {
		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// Overriding getFilename makes the resource go out as a file part with that name, since a
		// plain ByteArrayResource reports no filename.
		form.add("media", new ByteArrayResource(data) {
			@Override
			public String getFilename() {
				return name;
			}
		});
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		// query is appended as given, so callers must pass it already URL-encoded; the reply body
		// is read as a string and parsed into a JSON tree.
		return new ObjectMapper().readTree(rest.postForObject("/emp/api/media/upload?" + query, new HttpEntity<>(form, headers), String.class));
	}
}
