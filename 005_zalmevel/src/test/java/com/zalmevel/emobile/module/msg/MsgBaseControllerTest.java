package com.zalmevel.emobile.module.msg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.module.oss.LocalS3;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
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
 * 消息基础接口：群组查询/导出/解散（管理端），消息服务（本地替身）令牌、历史消息查询删除、服务调用，消息文件批量下载
 */
class MsgBaseControllerTest extends AppTestBase {

	static OutsideServers servers;

	String admin;

	@BeforeAll
	static void startOutsideServers() throws Exception {
		System.setProperty("msgserver.password", "o-msg-pwd");
		servers = OutsideServers.start(0);
	}

	@AfterAll
	static void stopOutsideServers() {
		servers.stop();
	}

	@BeforeEach
	void adminWithMonitorRight() {
		admin = tokenFor("1", "sysadmin");
		monitor("1");
	}

	@AfterEach
	void noMonitorSetting() {
		monitor(null);
	}

	/**
	 * 消息监控设置：1 主账号(id=1)可查询、导出、删除消息记录及群组
	 */
	private void monitor(String value) {
		jdbc.update("delete from em_sys_config_data where data_tag = 'emobile.enableMonitor'");
		if (value != null) {
			jdbc.update("insert into em_sys_config_data (data_tag, data_value) values ('emobile.enableMonitor', ?)", value);
		}
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
	}

	ResponseEntity<byte[]> raw(String token, String path, String body) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		headers.setContentType(MediaType.APPLICATION_JSON);
		String json = body == null ? null : body.replace('\'', '"');
		return rest.exchange(path, body == null ? HttpMethod.GET : HttpMethod.POST, new HttpEntity<>(json, headers), byte[].class);
	}

	JsonNode call(String token, String path, String body) throws Exception {
		return new ObjectMapper().readTree(raw(token, path, body).getBody());
	}

	@Test
	void groupsAreSearchedExportedAsXlsxAndDissolvedByTheAdmin() throws Exception {
		String owner = tokenFor("9150010", "导出群主");
		String g = call(owner, "/emp/api/msg/group/client/wxgroup/create", "{'group_name':'O导出群','userids':['1']}").get("groupid").asText();

		JsonNode found = call(admin, "/emp/api/msg/searchgroups", "{'group_name':'O导出群','page_num':1,'page_size':10}");
		JsonNode row = found.get("searchGroups").get("allGroups").get(0);
		assertEquals(2, row.get("member_size").asInt(), found.toString());
		assertEquals("导出群主", row.get("member_leader").asText());

		ResponseEntity<byte[]> xlsx = raw(admin, "/emp/api/msg/groups/export?group_name=O导出群", null);
		assertTrue(String.valueOf(xlsx.getHeaders().getFirst("Content-disposition")).matches("attachment;filename=Group_\\d{10}\\.xlsx"), xlsx.getStatusCodeValue() + new String(xlsx.getBody(), StandardCharsets.UTF_8));
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx.getBody()))) {
			assertEquals("群组名称", wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
			assertEquals("O导出群", wb.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
			assertEquals("正常", wb.getSheetAt(0).getRow(1).getCell(5).getStringCellValue());
		}

		assertEquals(0, call(admin, "/emp/api/msg/isUpGroup?groupId=" + g + "&isTop=1", null).get("errcode").asInt());
		assertEquals(1, call(admin, "/emp/api/msg/disgroups", "{'groupids':['" + g + "']}").get("count").asInt());
		assertEquals(1, call(admin, "/emp/api/msg/searchgroups", "{'group_name':'O导出群'}").get("searchGroups").get("allGroups").get(0).get("del_status").asInt());
		// 消息人员数据：只列出存在的用户
		JsonNode users = call(owner, "/emp/api/msg/userinfo/simplelist", "{'userids':['9150010','9159999']}");
		assertEquals(1, users.get("list").size());
		assertEquals("导出群主", users.get("list").get(0).get("name").asText());
		// 非管理员不能查询群组
		assertEquals(50002, call(owner, "/emp/api/msg/searchgroups", "{}").get("errcode").asInt());
	}

	@Test
	void tokenHistorySearchAndDeleteGoToTheMessagingServer() throws Exception {
		JsonNode secret = MsgApiUtils.checkSecret("", "0", "127.0.0.1", String.valueOf(servers.port()), "o-msg-pwd", "corp", "tenant");
		jdbc.update("delete from em_sys_msg_setting where id = '0000-o-msg'");
		jdbc.update("insert into em_sys_msg_setting (id, tenant_id, status, api_ip, server_port, server_encrypt, server_key, server_secrect) values ('0000-o-msg', '1', 1, '127.0.0.1', ?, '0', ?, ?)",
				String.valueOf(servers.port()), secret.get("secret").asText(), secret.get("udid").asText());
		SysCacheUtils.removeMsgSettingCache();
		try {
			assertEquals(32, call(admin, "/emp/api/msg/gettoken", null).get("token").asText().length());
			for (String[] m : new String[][] { { "m1", "o-a", "合同已签", "2026-01-01 10:00:00", "" }, { "m2", "o-b", "合同待审", "2026-01-02 10:00:00", "u1" },
					{ "m3", "o-b", "午饭", "2026-01-03 10:00:00", "u1" } }) {
				Map<String, Object> msg = new HashMap<>();
				msg.put("msgid", m[0]);
				msg.put("from_userid", m[1]);
				msg.put("content", m[2]);
				msg.put("time", m[3]);
				msg.put("unite_id", m[4]);
				MsgApiUtils.callServer("/msg/save", msg);
			}
			assertEquals(2, call(admin, "/emp/api/msg/search", "{'keyword':'合同'}").get("total").asInt());
			assertEquals(2, call(admin, "/emp/api/msg/search/uniteMsg", "{'unite_id':'u1'}").get("total").asInt());
			assertEquals(0, call(admin, "/emp/api/msg/deleteDesignateMsg", "{'msgid':'m3'}").get("errcode").asInt());
			assertEquals(40002, call(admin, "/emp/api/msg/deleteDesignateMsg", "{'msgid':'m3'}").get("errcode").asInt());
			String task = call(admin, "/emp/api/msg/delete", "{'end_time':'2026-01-01 23:59:59'}").get("task_id").asText();
			JsonNode progress = call(admin, "/emp/api/msg/delete_progress?task_id=" + task, null);
			assertEquals(1, progress.path("deleted").asInt(), progress.toString());
			assertEquals(1, call(admin, "/emp/api/msg/manage/doserver", "{'path':'/msg/search','params':{'keyword':'合同'}}").get("total").asInt());
		} finally {
			jdbc.update("delete from em_sys_msg_setting where id = '0000-o-msg'");
			SysCacheUtils.removeMsgSettingCache();
		}
		// 未配置消息服务
		assertEquals(-1, call(admin, "/emp/api/msg/gettoken", null).get("errcode").asInt());
	}

	private String file(String id, String name, String text) throws Exception {
		return file(id, name, text, null);
	}

	/**
	 * 文件记录；ossTemplate不为空时为已存入对象存储、可生成下载地址的文件
	 */
	private String file(String id, String name, String text, String ossTemplate) throws Exception {
		File f = File.createTempFile("o-msg", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		jdbc.update("delete from em_sys_base_file where id = ?", id);
		jdbc.update("insert into em_sys_base_file (id, tenant_id, name, path, size, extension, content_type, media_type, file_from, status, create_time, create_user_id) values (?, '1', ?, ?, ?, 'txt', 'text/plain', 'file', 1, 1, now(), '1')",
				id, name, f.getCanonicalPath(), f.length());
		if (ossTemplate != null) {
			jdbc.update("update em_sys_base_file set storage_status = 1, storage_template_id = ?, storage_path = ?, support_oss_url = 1 where id = ?", ossTemplate, "o/" + id, id);
		}
		CommonCacheUtils.removeCache(CommonCacheModule.BASE_FILE, id);
		return id;
	}

	@Test
	void batchDownloadRedirectsOneFileZipsSeveralAndRefusesEmptyIds() throws Exception {
		String a = file("o-msg-file-a", "a.txt", "AAA");
		String b = file("o-msg-file-b", "a.txt", "BBB");
		assertEquals(400, raw(admin, "/emp/api/msg/downloadBatch?media_ids=,,", null).getStatusCodeValue());
		assertEquals(404, raw(admin, "/emp/api/msg/downloadBatch?media_ids=o-msg-nosuch", null).getStatusCodeValue());

		ResponseEntity<byte[]> one = raw(admin, "/emp/api/msg/downloadBatch?media_ids=" + a, null);
		assertEquals(302, one.getStatusCodeValue());
		assertTrue(one.getHeaders().getLocation().toString().endsWith("/emp/api/media/get?media_id=" + a));

		ResponseEntity<byte[]> zip = raw(admin, "/emp/api/msg/downloadBatch?media_ids=" + a + "," + b, null);
		assertEquals("application/zip", zip.getHeaders().getContentType().toString());
		StringBuilder entries = new StringBuilder();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getBody()))) {
			for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null;) {
				entries.append(e.getName()).append('=').append(new String(in.readAllBytes(), StandardCharsets.UTF_8)).append(';');
			}
		}
		assertEquals("a.txt=AAA;a_1.txt=BBB;", entries.toString());
	}

	@Test
	void batchDownloadListsObjectStorageLinksAndZipsOnlyLocalFiles() throws Exception {
		jdbc.update("delete from em_oss_template where id = 'o-s3-msg'");
		jdbc.update("insert into em_oss_template (id, name, service_name, setting, keepfile, status) values ('o-s3-msg', 's3', 'amzonS3ObsServiceImpl', ?, 0, 1)",
				LocalS3.templateSetting());
		String local = file("o-msg-file-l", "local.txt", "LLL");
		String oss1 = file("o-msg-file-o1", "o1.txt", "O1", "o-s3-msg");
		String oss2 = file("o-msg-file-o2", "o2.txt", "O2", "o-s3-msg");

		JsonNode ossOnly = new ObjectMapper().readTree(raw(admin, "/emp/api/msg/downloadBatch?media_ids=" + oss1 + "," + oss2, null).getBody());
		assertEquals("oss-only", ossOnly.get("mode").asText(), ossOnly.toString());
		assertEquals(oss1, ossOnly.get("ossItems").get(0).get("mediaId").asText());
		assertTrue(ossOnly.get("ossItems").get(0).get("ossDownUrl").asText().contains("o/" + oss1));

		JsonNode mixed = new ObjectMapper().readTree(raw(admin, "/emp/api/msg/downloadBatch?media_ids=" + local + "," + oss1, null).getBody());
		assertEquals("mixed", mixed.get("mode").asText());
		assertEquals(1, mixed.get("ossItems").size());
		String zipUrl = mixed.get("zipUrl").asText();
		assertEquals("/emp/api/msg/downloadBatchZip?media_ids=" + local, zipUrl);
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(raw(admin, zipUrl, null).getBody()))) {
			assertEquals("local.txt", in.getNextEntry().getName());
			assertEquals(null, in.getNextEntry());
		}
		jdbc.update("delete from em_oss_template where id = 'o-s3-msg'");
	}
}
