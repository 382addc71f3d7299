/*
 * Tests the message-base endpoints over HTTP as admin user 1, with emobile.enableMonitor set to 1
 * before each test and removed after. The group test creates a group through the client API, then
 * searches, exports, pins and dissolves it. The messaging test writes history rows straight into
 * the xmpp schema, then searches, deletes and bulk-deletes them through the app. The
 * batch-download tests insert file rows that point at temp files, some marked as held in an object
 * storage template, and check the redirect, zip and link replies. The voice test sends a generated
 * WAV file to audioToText, with the speech URL pointing at a local server. raw and call are the
 * request helpers all tests share.
 */
package com.zalmevel.emobile.module.msg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.XmppHost;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.module.oss.LocalS3;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jivesoftware.openfire.auth.AuthFactory;
import org.jivesoftware.openfire.user.UserAlreadyExistsException;
import org.jivesoftware.openfire.user.UserManager;
import org.junit.jupiter.api.AfterEach;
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
 * 消息基础接口：群组查询/导出/解散（管理端），消息服务器（本进程内的XMPP服务器及插件）令牌、历史消息查询删除、服务调用，消息文件批量下载
 */
class MsgBaseControllerTest extends AppTestBase {

	/**
	 * Token for user 1, taken again before each test.
	 */
	String admin;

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
		// Delete and then optional insert, so a null value leaves no monitor row at all.
		jdbc.update("delete from em_sys_config_data where data_tag = 'emobile.enableMonitor'");
		if (value != null) {
			jdbc.update("insert into em_sys_config_data (data_tag, data_value) values ('emobile.enableMonitor', ?)", value);
		}
		// The config cache field is nulled so the changed row is read on the next lookup.
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
	}

	ResponseEntity<byte[]> raw(String token, String path, String body) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", token);
		headers.setContentType(MediaType.APPLICATION_JSON);
		// Bodies are written in Java with single quotes and turned into double quotes here, so no
		// value in a body may contain an apostrophe.
		String json = body == null ? null : body.replace('\'', '"');
		// The method follows the body: none gives GET, any body gives POST.
		return rest.exchange(path, body == null ? HttpMethod.GET : HttpMethod.POST, new HttpEntity<>(json, headers), byte[].class);
	}

	JsonNode call(String token, String path, String body) throws Exception {
		return new ObjectMapper().readTree(raw(token, path, body).getBody());
	}

	@Test
	void groupsAreSearchedExportedAsXlsxAndDissolvedByTheAdmin() throws Exception {
		// The message setting with this id is deleted and its cache cleared at the end of the
		// test.
		XmppHost.msgSetting(jdbc, "0000-o-msg");
		String owner = tokenFor("9150010", "导出群主");
		String g = call(owner, "/emp/api/msg/group/client/wxgroup/create", "{'group_name':'O导出群','userids':['1']}").get("groupid").asText();

		JsonNode found = call(admin, "/emp/api/msg/searchgroups", "{'group_name':'O导出群','page_num':1,'page_size':10}");
		JsonNode row = found.get("searchGroups").get("allGroups").get(0);
		// Two members: the owner who created the group plus user 1 from userids.
		assertEquals(2, row.get("member_size").asInt(), found.toString());
		assertEquals("导出群主", row.get("member_leader").asText());

		ResponseEntity<byte[]> xlsx = raw(admin, "/emp/api/msg/groups/export?group_name=O导出群", null);
		// The file name must be Group_ followed by ten digits; the failure message adds the status
		// and body so a JSON error reply can be read.
		assertTrue(String.valueOf(xlsx.getHeaders().getFirst("Content-disposition")).matches("attachment;filename=Group_\\d{10}\\.xlsx"), xlsx.getStatusCodeValue() + new String(xlsx.getBody(), StandardCharsets.UTF_8));
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx.getBody()))) {
			assertEquals("群组名称", wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
			assertEquals("O导出群", wb.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
			// Column 5 of the first data row holds the group's status text.
			assertEquals("正常", wb.getSheetAt(0).getRow(1).getCell(5).getStringCellValue());
		}

		assertEquals(0, call(admin, "/emp/api/msg/isUpGroup?groupId=" + g + "&isTop=1", null).get("errcode").asInt());
		// Dissolving marks the group rather than removing it: a later search still finds it, with
		// del_status 1.
		assertEquals(1, call(admin, "/emp/api/msg/disgroups", "{'groupids':['" + g + "']}").get("count").asInt());
		assertEquals(1, call(admin, "/emp/api/msg/searchgroups", "{'group_name':'O导出群'}").get("searchGroups").get("allGroups").get(0).get("del_status").asInt());
		// 消息人员数据：只列出存在的用户
		JsonNode users = call(owner, "/emp/api/msg/userinfo/simplelist", "{'userids':['9150010','9159999']}");
		// Only 9150010 exists, so the other id is left out and one entry is returned.
		assertEquals(1, users.get("list").size());
		assertEquals("导出群主", users.get("list").get(0).get("name").asText());
		// 非管理员不能查询群组
		assertEquals(50002, call(owner, "/emp/api/msg/searchgroups", "{}").get("errcode").asInt());
		jdbc.update("delete from em_sys_msg_setting where id = '0000-o-msg'");
		SysCacheUtils.removeMsgSettingCache();
	}

	@Test
	void tokenHistorySearchAndDeleteGoToTheMessagingServer() throws Exception {
		XmppHost.msgSetting(jdbc, "0000-o-msg");
		// nanoTime keeps the message ids unique per run, so rows from earlier runs cannot match.
		String m1 = "o-m1-" + System.nanoTime(), m2 = "o-m2-" + System.nanoTime();
		try {
			// 令牌即XMPP用户（1|udid）登录消息服务器的密码
			String token = call(admin, "/emp/api/msg/gettoken", null).get("token").asText();
			// The token returned by gettoken must be stored as the messaging password of the user
			// name built for user 1.
			assertEquals(token, AuthFactory.getPassword(MsgApiUtils.userName("1")));
			try {
				// The target user only has to exist; an earlier run may already have created it.
				UserManager.getInstance().createUser(MsgApiUtils.userName("o-b"), "x", "o-b", null);
			} catch (UserAlreadyExistsException e) {
				// 之前的运行已建
			}
			for (String[] m : new String[][] { { m1, "合同已签" }, { m2, "午饭" } }) {
				// Each message gets a history row and a rights row for o-b with isdel 0; the time
				// falls inside the range used by the searches below.
				jdbc.update("insert into xmpp.HistoryMsg (fromUserId, targetId, targetType, GroupId, classname, msgContent, dateTime, msgid) values ('1', 'o-b', 1, '1-o-b', 'RC:TxtMsg', ?, '2026-01-02 10:00:00', ?)",
						m[1], m[0]);
				jdbc.update("insert into xmpp.Social_historyMsgRight (userId, msgId, isdel, datetime) values ('o-b', ?, 0, '2026-01-02 10:00:00')", m[0]);
			}
			// Shared JSON fragment joined into several bodies: sender 1, target o-b and a window
			// that contains the inserted time.
			String range = "'from_userid':'1','to_id':'o-b','start_time':'2026-01-01','end_time':'2026-01-03'";
			JsonNode found = call(admin, "/emp/api/msg/search", "{'keyword':'合同'," + range + "}");
			// Only the first message contains the keyword, so exactly one is found.
			assertEquals("1", found.get("totalCount").asText(), found.toString());
			assertEquals(m1, found.get("msgList").get(0).get("msgId").asText());

			assertEquals(0, call(admin, "/emp/api/msg/deleteDesignateMsg", "{'msgid':'" + m1 + "'}").get("errcode").asInt());
			assertEquals(1, jdbc.queryForObject("select isdel from xmpp.HistoryMsg where msgid = ?", Integer.class, m1));
			// Deleting the same message a second time gives 500.
			assertEquals(500, call(admin, "/emp/api/msg/deleteDesignateMsg", "{'msgid':'" + m1 + "'}").get("errcode").asInt());
			// doserver forwards the path and params to the messaging server; the count must be one
			// for this sender, target and window.
			assertEquals("1", call(admin, "/emp/api/msg/manage/doserver", "{'path':'/multirouter/searchHistoryMsg','params':{'startTime':'2026-01-01',"
					+ "'endTime':'2026-01-03','fromUserIds':'1','toUserIds':'o-b','pageSize':10,'pageNumber':1}}").get("totalCount").asText());

			// Bulk delete runs as a task: progress is polled up to 50 times at 100 ms, about five
			// seconds, until it reaches 100.
			String task = call(admin, "/emp/api/msg/delete", "{'userids':['o-b']}").get("task_id").asText();
			for (int i = 0; i < 50 && call(admin, "/emp/api/msg/delete_progress?task_id=" + task, null).path("progress").asInt() < 100; i++) {
				Thread.sleep(100);
			}
			// min(isdel) is 1 only when every rights row for the second message is marked deleted.
			assertEquals(1, jdbc.queryForObject("select min(isdel) from xmpp.Social_historyMsgRight where msgId = ?", Integer.class, m2));
		} finally {
			jdbc.update("delete from xmpp.HistoryMsg where msgid in (?, ?)", m1, m2);
			jdbc.update("delete from xmpp.Social_historyMsgRight where msgId in (?, ?)", m1, m2);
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
			// Marks the file as stored under the template, with storage path "o/" plus the id and
			// OSS URLs allowed.
			jdbc.update("update em_sys_base_file set storage_status = 1, storage_template_id = ?, storage_path = ?, support_oss_url = 1 where id = ?", ossTemplate, "o/" + id, id);
		}
		CommonCacheUtils.removeCache(CommonCacheModule.BASE_FILE, id);
		return id;
	}

	@Test
	void batchDownloadRedirectsOneFileZipsSeveralAndRefusesEmptyIds() throws Exception {
		String a = file("o-msg-file-a", "a.txt", "AAA");
		String b = file("o-msg-file-b", "a.txt", "BBB");
		// An id list made only of commas gives 400, and an unknown id gives 404.
		assertEquals(400, raw(admin, "/emp/api/msg/downloadBatch?media_ids=,,", null).getStatusCodeValue());
		assertEquals(404, raw(admin, "/emp/api/msg/downloadBatch?media_ids=o-msg-nosuch", null).getStatusCodeValue());

		ResponseEntity<byte[]> one = raw(admin, "/emp/api/msg/downloadBatch?media_ids=" + a, null);
		// A single id is answered with a redirect to the normal media download for that file.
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
		// Both files are named a.txt; the second zip entry is renamed a_1.txt, and entries follow
		// the order of the ids.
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
		// When every file is in object storage, the reply is JSON in oss-only mode with one
		// download link per file, each containing its storage path.
		assertEquals("oss-only", ossOnly.get("mode").asText(), ossOnly.toString());
		assertEquals(oss1, ossOnly.get("ossItems").get(0).get("mediaId").asText());
		assertTrue(ossOnly.get("ossItems").get(0).get("ossDownUrl").asText().contains("o/" + oss1));

		JsonNode mixed = new ObjectMapper().readTree(raw(admin, "/emp/api/msg/downloadBatch?media_ids=" + local + "," + oss1, null).getBody());
		assertEquals("mixed", mixed.get("mode").asText());
		assertEquals(1, mixed.get("ossItems").size());
		String zipUrl = mixed.get("zipUrl").asText();
		// With mixed files the stored ones are listed as links and zipUrl names only the local
		// ids.
		assertEquals("/emp/api/msg/downloadBatchZip?media_ids=" + local, zipUrl);
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(raw(admin, zipUrl, null).getBody()))) {
			assertEquals("local.txt", in.getNextEntry().getName());
			// The zip from zipUrl holds the local file and nothing else.
			assertEquals(null, in.getNextEntry());
		}
		jdbc.update("delete from em_oss_template where id = 'o-s3-msg'");
	}

	@Test
	void voiceToTextAnswersTheSpeechServiceText() throws Exception {
		OutsideServers servers = OutsideServers.start(0);
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.voiceToTextUrl', ?)", servers.url() + "/speech/recognize");
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.uploadAllowFileExtensions', '*.wav')");
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
		// 消息设置：文件存本地
		jdbc.update("insert into em_sys_msg_setting (id, tenant_id, status, file_save_type) values ('0000-o-voice', '1', 1, 1)");
		SysCacheUtils.removeMsgSettingCache();
		try {
			// 2秒的WAV（8000Hz、16位、单声道）
			ByteArrayOutputStream wav = new ByteArrayOutputStream();
			// 32,000 bytes of 16-bit mono audio make 16,000 frames, which at 8,000 Hz is 2.0
			// seconds, the length the expected text reports.
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[32000]), new AudioFormat(8000, 16, 1, true, false), 16000), AudioFileFormat.Type.WAVE, wav);
			String voice = upload(admin, "v.wav", wav.toByteArray(), "type=voice&from=chat").get("media_id").asText();
			assertEquals("语音时长2.0秒", call(admin, "/emp/api/msg/audioToText", "{'media_id':'" + voice + "'}").get("text").asText());
			// Bytes that are not audio must give errcode 500 with a message starting "audio not
			// decodable".
			String noise = upload(admin, "n.wav", "not audio".getBytes(StandardCharsets.UTF_8), "type=voice&from=chat").get("media_id").asText();
			JsonNode error = call(admin, "/emp/api/msg/audioToText", "{'media_id':'" + noise + "'}");
			assertEquals(500, error.get("errcode").asInt());
			assertTrue(error.get("errmsg").asText().startsWith("audio not decodable"), error.toString());
		} finally {
			jdbc.update("delete from em_sys_config_data where data_tag in ('emobile.voiceToTextUrl', 'emobile.uploadAllowFileExtensions')");
			ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
			jdbc.update("delete from em_sys_msg_setting where id = '0000-o-voice'");
			SysCacheUtils.removeMsgSettingCache();
			servers.stop();
		}
	}
}
