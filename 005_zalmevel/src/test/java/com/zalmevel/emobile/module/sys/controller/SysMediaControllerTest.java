/*
 * Covers the media endpoints end to end: upload and byte-exact download, extension and type
 * checks, thumbnails, unknown ids, sharing documents to an outside document system, and group
 * avatars. Local servers started once per class play the outside system. settings registers them
 * as integration l-ec, points emobile.createECDocEcid at it and adds a message setting with
 * file_save_type 1. config writes a config row and resets the config cache, so values take effect
 * at once. removeSettings deletes these rows and clears the affected caches, so tests do not leak
 * settings into each other.
 */
package com.zalmevel.emobile.module.sys.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.ReflectionTestUtils;

import outside.OutsideServers;

/**
 * 素材接口：上传后按media_id取回、缩略图、文件不存在、共享（本地与外部文档系统）、群头像
 */
class SysMediaControllerTest extends AppTestBase {

	static OutsideServers servers;

	/**
	 * One parser shared by all tests for JSON response bodies.
	 */
	static final ObjectMapper MAPPER = new ObjectMapper();

	String token;

	@BeforeAll
	static void startOutsideServers() throws Exception {
		servers = OutsideServers.start(0);
	}

	@AfterAll
	static void stopOutsideServers() {
		servers.stop();
	}

	@BeforeEach
	void settings() {
		token = tokenFor("9120000", "张小明");
		// Only these extension patterns are allowed; .exe is absent, which the refusal test relies
		// on.
		config("emobile.uploadAllowFileExtensions", "*.txt,*.png,*.bin");
		config("emobile.createECDocEcid", "l-ec");
		jdbc.update("delete from em_integrate_outsys_info where id = 'l-ec'");
		jdbc.update("insert into em_integrate_outsys_info (id, tenant_id, sys_name, sys_type, sys_url, status, create_time) values ('l-ec', '1', 'ec', 'ec', ?, 1, now())",
				servers.url() + "/ecology");
		// The cached integration entry is removed, so the new sys_url pointing at the local
		// servers is read.
		CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "l-ec");
		// 排在最前的消息设置（按id取第一条）
		jdbc.update("delete from em_sys_msg_setting where id = '00-l-media'");
		jdbc.update("insert into em_sys_msg_setting (id, tenant_id, status, file_save_type) values ('00-l-media', '1', 1, 1)");
		SysCacheUtils.removeMsgSettingCache();
	}

	@AfterEach
	void removeSettings() {
		jdbc.update("delete from em_sys_msg_setting where id = '00-l-media'");
		jdbc.update("delete from em_integrate_outsys_info where id = 'l-ec'");
		jdbc.update("delete from em_sys_config_data where data_tag = 'emobile.createECDocEcid'");
		CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "l-ec");
		SysCacheUtils.removeMsgSettingCache();
	}

	private void config(String tag, String value) {
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values (?, ?)", tag, value);
		// The field is static, so setting it on the class clears the cache for every caller.
		// Without this, the previous value would keep being served.
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
	}

	private HttpHeaders headers() {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		return headers;
	}

	private JsonNode upload(String name, byte[] data, String query) throws Exception {
		return upload(token, name, data, query);
	}

	private ResponseEntity<byte[]> get(String path) {
		return rest.exchange(path, HttpMethod.GET, new HttpEntity<Void>(headers()), byte[].class);
	}

	private JsonNode getJson(String path) throws Exception {
		return MAPPER.readTree(rest.exchange(path, HttpMethod.GET, new HttpEntity<Void>(headers()), String.class).getBody());
	}

	@Test
	void uploadedFileComesBackByteForByteByItsMediaId() throws Exception {
		// 70000 bytes from a Random seeded with 7 give the same payload on every run.
		byte[] data = new byte[70000];
		new Random(7).nextBytes(data);
		JsonNode r = upload("报告 v1.bin", data, "type=file");
		assertEquals(0, r.get("errcode").asInt(), r.toString());
		String mediaId = r.get("media_id").asText();

		ResponseEntity<byte[]> got = get("/emp/api/media/get?media_id=" + mediaId);
		assertEquals(200, got.getStatusCodeValue());
		assertArrayEquals(data, got.getBody());
		// The download names the file with the upload name percent-encoded, with the space as %20.
		assertTrue(got.getHeaders().getFirst("Content-Disposition").contains("%E6%8A%A5%E5%91%8A%20v1.bin"));

		Map<String, Object> row = jdbc.queryForMap("select * from em_sys_base_file where id = ?", mediaId);
		// A plain upload is recorded with file_from 0 and storage_status 0.
		assertEquals(0, row.get("file_from"));
		assertEquals(0, ((Number) row.get("storage_status")).intValue());
		assertEquals(0, getJson("/emp/api/media/getstatus?media_id=" + mediaId).get("errcode").asInt());
	}

	@Test
	void uploadOfExtensionNotAllowedIsRefused() throws Exception {
		JsonNode r = upload("tool.exe", "MZ".getBytes(StandardCharsets.UTF_8), "type=file");
		// .exe is not in the allowed list, so the upload gets 136. An allowed .txt sent as
		// type=document gets 134 instead.
		assertEquals(136, r.get("errcode").asInt(), r.toString());
		assertEquals(134, upload("a.txt", "x".getBytes(StandardCharsets.UTF_8), "type=document").get("errcode").asInt());
	}

	@Test
	void imageUploadMakesAThumbnailServedForThumbnailRequests() throws Exception {
		// A solid 400x300 image. With thumbnail=1 the upload also stores a preview row whose
		// parent_id is the original's media_id.
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 400, 300);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);

		JsonNode r = upload("photo.png", png.toByteArray(), "type=image&thumbnail=1");
		assertEquals(0, r.get("errcode").asInt(), r.toString());
		String previewId = r.get("media_preview_id").asText();
		assertEquals(r.get("media_id").asText(), jdbc.queryForObject("select parent_id from em_sys_base_file where id = ?", String.class, previewId));

		ResponseEntity<byte[]> thumb = get("/emp/api/media/get?thumbnail=1&media_id=" + r.get("media_id").asText());
		BufferedImage small = ImageIO.read(new ByteArrayInputStream(thumb.getBody()));
		// The thumbnail of 400x300 comes back at 200x150 and is served as JPEG, even though a PNG
		// was uploaded.
		assertEquals(200, small.getWidth());
		assertEquals(150, small.getHeight());
		assertEquals("image/jpeg", thumb.getHeaders().getContentType().toString());
	}

	@Test
	void unknownMediaIdIsNotFound() throws Exception {
		// For an unknown id, getstatus answers 7028 and get answers HTTP 204.
		assertEquals(7028, getJson("/emp/api/media/getstatus?media_id=l0nosuchfile").get("errcode").asInt());
		assertEquals(204, get("/emp/api/media/get?media_id=l0nosuchfile").getStatusCodeValue());
		// 开放下载：无记录或来源不明（非0）的文件都不给
		jdbc.update("replace into em_sys_base_file (id, name, path, file_from) values ('l0nofrom', 'x.txt', '/tmp/x.txt', null)");
		CommonCacheUtils.removeCache(CommonCacheModule.BASE_FILE, "l0nofrom");
		assertEquals(403, get("/emp/api/media/getopen?media_id=l0nosuchfile").getStatusCodeValue());
		int noFrom = get("/emp/api/media/getopen?media_id=l0nofrom").getStatusCodeValue();
		// The row is deleted before the assertion, so a failing check does not leave it in the
		// table.
		jdbc.update("delete from em_sys_base_file where id = 'l0nofrom'");
		assertEquals(403, noFrom);
		// isdir reports 0 for an id with no record.
		assertEquals(0, getJson("/emp/api/media/isdir?media_id=l0nosuchfile").get("isdir").asInt());
	}

	@Test
	void shareSendsOutsideDocumentsToTheDocumentSystemAndNeedsATarget() throws Exception {
		byte[] data = "shared".getBytes(StandardCharsets.UTF_8);
		// With toec=1 the file goes to the document system, and media_id comes back as a numeric
		// document id.
		JsonNode up = upload("s.txt", data, "type=file&toec=1");
		String docid = up.get("media_id").asText();
		assertTrue(docid.matches("\\d+"), up.toString());

		HttpHeaders headers = headers();
		headers.setContentType(MediaType.APPLICATION_JSON);
		String body = "{\"media_ids\":\"" + docid + "\",\"touserids\":\"u2,u3\"}";
		// media_ids and touserids are sent as comma-separated strings inside a JSON body.
		JsonNode r = MAPPER.readTree(rest.postForObject("/emp/api/media/share", new HttpEntity<>(body, headers), String.class));
		assertEquals(0, r.get("errcode").asInt(), r.toString());
		// Reads the outside system's document list and picks out the document with this id, to
		// check the share it recorded.
		JsonNode docs = MAPPER.readTree(new java.net.URL(servers.url() + "/ecology/api/doc/list").openStream()).get("docs");
		JsonNode doc = null;
		for (JsonNode d : docs) {
			if (docid.equals(d.get("docid").asText())) {
				doc = d;
			}
		}
		assertNotNull(doc);
		assertEquals("u2,u3", doc.get("shares").get(0).get("touserids").asText());

		// The shared document can still be downloaded through the normal get by its numeric id.
		assertArrayEquals(data, get("/emp/api/media/get?media_id=" + docid).getBody());

		String noTarget = "{\"media_ids\":\"" + docid + "\"}";
		// A share without touserids is refused with 70075.
		assertEquals(70075, MAPPER.readTree(rest.postForObject("/emp/api/media/share", new HttpEntity<>(noTarget, headers), String.class)).get("errcode").asInt());
	}

	@Test
	void groupAvatarIsOnePictureOfTheMembers() throws Exception {
		// Only the side effect of these calls matters here; the returned tokens are ignored.
		tokenFor("9120001", "李雷");
		tokenFor("9120002", "韩梅梅");
		JsonNode r = getJson("/emp/api/media/avatar/create?userids=9120001,9120002,9120000");
		assertEquals(0, r.get("errcode").asInt(), r.toString());
		String mediaId = r.get("media_id").asText();
		// The avatar is recorded with file_from 3 and served as a 100x100 image, and its stored
		// path is a real file on disk.
		assertEquals(3, jdbc.queryForObject("select file_from from em_sys_base_file where id = ?", Integer.class, mediaId));
		BufferedImage avatar = ImageIO.read(new ByteArrayInputStream(get("/emp/api/media/get?media_id=" + mediaId).getBody()));
		assertEquals(100, avatar.getWidth());
		assertEquals(100, avatar.getHeight());
		String path = jdbc.queryForObject("select path from em_sys_base_file where id = ?", String.class, mediaId);
		assertTrue(new File(path).isFile());

		// 人员取自OA接口时，无头像的人画其姓名（白字）
		rest.postForObject(servers.url() + "/ecology/api/hrm/users", "[{\"id\":\"9120009\",\"name\":\"王小五\"}]", String.class);
		config("emobile.dataSourceOA", "true");
		jdbc.update("replace into em_setting_hrm_data_interface (id, tenant_id, org_set, org_outsysid) values ('l-oa', '1', 2, 'l-ec')");
		try {
			r = getJson("/emp/api/media/avatar/create?userids=9120009");
			avatar = ImageIO.read(new ByteArrayInputStream(get("/emp/api/media/get?media_id=" + r.get("media_id").asText()).getBody()));
			boolean white = false;
			// Scans every pixel for pure white while ignoring alpha; a single white pixel is
			// enough to show the name was drawn in white.
			for (int x = 0; x < avatar.getWidth(); x++) {
				for (int y = 0; y < avatar.getHeight(); y++) {
					white |= (avatar.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF;
				}
			}
			assertTrue(white);
		} finally {
			jdbc.update("delete from em_setting_hrm_data_interface where id = 'l-oa'");
			config("emobile.dataSourceOA", "false");
		}
	}
}
