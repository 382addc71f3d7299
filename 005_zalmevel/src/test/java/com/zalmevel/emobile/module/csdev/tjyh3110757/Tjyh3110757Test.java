package com.zalmevel.emobile.module.csdev.tjyh3110757;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.module.csdev.CsdevConfig;
import com.zalmevel.emobile.module.csdev.tjyh3110757.interceptor.AuthenticationInterceptor;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.util.SysBaseFileShardingUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.TestPropertySource;

import outside.OutsideServers;

/**
 * 客户包tjyh3110757：配置的路径要求cookie MdToken = md5(systemid+password+currentDateTime)，且只能用一次，
 * PC客户端和低于最低版本的客户端放行；上传的加密文件经加密服务解密后保存，下载时经加密服务加密
 */
@TestPropertySource(properties = "emobile.csdev.customer=tjyh3110757")
class Tjyh3110757Test extends AppTestBase {

	static final String PATH = "/emp/api/tjyhprobe/x";

	static final OutsideServers SERVERS;

	static {
		try {
			SERVERS = OutsideServers.start(0);
			CsdevConfig.write("tjyh3110757", "emobile.tjyh.authUrl=/emp/api/tjyhprobe/*\nemobile.tjyh.systemid=sys1\nemobile.tjyh.password=pw1\n"
					+ "emobile.tjyh.enable=1\nemobile.tjyh.uploadEncrypt=1\nemobile.tjyh.downloadDecrypt=1\nemobile.tjyh.syncDealTask=0\n"
					+ "emobile.tjyh.fileServiceUrl=" + SERVERS.url() + "\n");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@AfterAll
	static void stop() {
		SERVERS.stop();
	}

	@Autowired
	private SysBaseFileService sysBaseFileService;

	/**
	 * A new token is created before each test; errcode() changes its client_type row.
	 */
	String token;

	@BeforeEach
	void login() {
		token = tokenFor("9130001", "李四");
	}

	private int errcode(int clientType, String userAgent, String cookie) throws Exception {
		// client_type is written to the token row first, so the request is treated as that client
		// (1 in the PC case, 2 for mobile).
		jdbc.update("update em_sys_base_user_token set client_type = ? where token = ?", clientType, token);
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		headers.set("User-Agent", userAgent);
		if (cookie != null) {
			headers.set("Cookie", cookie);
		}
		ResponseEntity<String> r = rest.exchange(PATH, HttpMethod.GET, new HttpEntity<Void>(headers), String.class);
		// With no body or no errcode field, the HTTP status is returned, so any value other than
		// 50002 means the request got past the check.
		if (r.getBody() == null || !r.getBody().contains("errcode")) {
			return r.getStatusCodeValue();
		}
		return new ObjectMapper().readTree(r.getBody()).get("errcode").asInt();
	}

	@Test
	void signedCookieIsCheckedAndUsedOnce() throws Exception {
		// Version 7.0.20261001 is not exempt, so the cookie is required.
		String ua = "Mozilla/5.0 (Linux; Android 13) E-Mobile7/7.0.20261001";
		String time = String.valueOf(System.currentTimeMillis());
		// sign = md5("sys1" + "pw1" + time), the same systemid, password and currentDateTime order
		// the server checks.
		String sign = AuthenticationInterceptor.toMD5("sys1pw1" + time);
		// No cookie is refused, and a wrong MdToken with a valid time is refused too.
		assertEquals(50002, errcode(2, ua, null));
		assertEquals(50002, errcode(2, ua, "MdToken=wrong; currentDateTime=" + time));
		// The correct cookie passes once; sending it again is refused, because each token is
		// accepted only once.
		assertNotEquals(50002, errcode(2, ua, "MdToken=" + sign + "; currentDateTime=" + time));
		assertEquals(50002, errcode(2, ua, "MdToken=" + sign + "; currentDateTime=" + time));
	}

	@Test
	void pcClientAndOldVersionPass() throws Exception {
		// Client type 1 passes without a cookie; the Android client with the older version
		// 7.0.20250101 passes as well.
		assertNotEquals(50002, errcode(1, "Mozilla/5.0 (Windows NT 10.0) E-Mobile7/7.0.20261001", null));
		assertNotEquals(50002, errcode(2, "Mozilla/5.0 (Linux; Android 13) E-Mobile7/7.0.20250101", null));
	}

	private static byte[] call(String method, String path, byte[] body) throws Exception {
		// A full URL returned by the service is used as is, while a bare path is resolved against
		// SERVERS.
		HttpURLConnection conn = (HttpURLConnection) new URL(path.startsWith("http") ? path : SERVERS.url() + path).openConnection();
		conn.setRequestMethod(method);
		// A body is written only when given; setDoOutput allows the request to carry one.
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body);
			}
		}
		// HttpURLConnection throws IOException here on an error status, so a failed service call
		// fails the test.
		try (InputStream is = conn.getInputStream()) {
			return is.readAllBytes();
		}
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	void encryptedUploadIsStoredPlainAndServedEncrypted() throws Exception {
		byte[] plain = "合同正文 v2".getBytes(StandardCharsets.UTF_8);
		// The service stores the plain text and returns its URL, then /tjyh/encrypt turns that URL
		// into a path whose content is the encrypted form.
		String url = new String(call("POST", "/tjyh/upload?name=doc.txt", plain), StandardCharsets.UTF_8);
		byte[] encrypted = call("GET", new String(call("GET", "/tjyh/encrypt?url=" + enc(url), null), StandardCharsets.UTF_8), null);
		assertFalse(Arrays.equals(plain, encrypted));
		// a name without an extension is no exception to the whitelist
		for (String name : new String[] {"doc.txt", "doc"}) {
			// Each name gets its own temp file holding the same ciphertext.
			File src = File.createTempFile("q-tjyh", ".txt");
			Files.write(src.toPath(), encrypted);

			SysBaseFileEntity saved = sysBaseFileService.saveFile(src, null, false, null, null, 1, name, "text/plain", null);
			try {
				// The file saved on disk must equal the plain text, so saveFile decrypted it.
				assertArrayEquals(plain, Files.readAllBytes(new File(saved.getPath()).toPath()));

				SysBaseFileEntity got = sysBaseFileService.getFile(null, null, saved.getId(), "", false, "", false);
				byte[] served = Files.readAllBytes(new File(got.getPath()).toPath());
				// getFile must hand out a copy that differs from the plain text.
				assertFalse(Arrays.equals(plain, served));
				String servedUrl = new String(call("POST", "/tjyh/upload?name=doc.txt", served), StandardCharsets.UTF_8);
				String plainPath = new String(call("GET", "/tjyh/decrypt?url=" + enc(servedUrl), null), StandardCharsets.UTF_8);
				// Sending the served bytes back through /tjyh/decrypt must recover the plain text,
				// showing the served copy is the service's ciphertext.
				assertArrayEquals(plain, call("GET", plainPath, null));
			} finally {
				// The row lives in a sharded table whose name is derived from the id, so it is
				// looked up the same way here.
				jdbc.update("delete from " + SysBaseFileShardingUtil.getTableName(saved.getId()) + " where id = ?", saved.getId());
			}
		}
	}
}
