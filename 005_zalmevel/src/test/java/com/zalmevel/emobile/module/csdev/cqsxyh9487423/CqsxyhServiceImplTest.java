/*
 * Runs the cqsxyh9487423 customer package against a local external document system and follows a
 * file whose name contains a plus sign. The test checks its upload, its row in the package's
 * filename map and the document the outside server received. It also checks that download returns
 * identical bytes and that preview yields a URL pointing at the document. Setup allows .txt
 * uploads, names t-ec as the document integration, registers t-ec with the server's ecology URL
 * and clears the related caches. The finally block reverses each of these, including the preview
 * flag on message setting 1.
 */
package com.zalmevel.emobile.module.csdev.cqsxyh9487423;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

import outside.OutsideServers;

/**
 * 客户包cqsxyh9487423：上传的文件存到外部文档系统（ec），文件名中的加号保留，记入文件名映射表，按文档id取回相同内容
 */
@TestPropertySource(properties = "emobile.csdev.customer=cqsxyh9487423")
class CqsxyhServiceImplTest extends AppTestBase {

	@Test
	void uploadGoesToEcWithPlusKeptAndDownloadComesBackTheSame() throws Exception {
		// Started for this test on a free port and stopped in finally.
		OutsideServers servers = OutsideServers.start(0);
		try {
			jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.uploadAllowFileExtensions', '*.txt')");
			jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.createECDocEcid', 't-ec')");
			ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
			jdbc.update("delete from em_integrate_outsys_info where id = 't-ec'");
			jdbc.update("insert into em_integrate_outsys_info (id, tenant_id, sys_name, sys_type, sys_url, status, create_time) values ('t-ec', '1', 'ec', 'ec', ?, 1, '2000-01-01')",
					servers.url() + "/ecology");
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "t-ec");
			HttpHeaders headers = new HttpHeaders();
			headers.set("emaccesstk", tokenFor("9180002", "钱七"));
			byte[] data = "cqsxyh ec document".getBytes(StandardCharsets.UTF_8);
			// The plus in q+a.txt must survive through the mapping table and the stored document.
			JsonNode r = upload(headers.getFirst("emaccesstk"), "q+a.txt", data, "type=file");
			assertEquals(0, r.get("errcode").asInt(), r.toString());
			String mediaId = r.get("media_id").asText();
			// The mapping row must hold the name with its plus, keyed by the returned media id,
			// with is_open 0.
			assertEquals(1, jdbc.queryForObject("select count(*) from em_csdev_cqsxyh_filename_map where fileid = ? and filename = 'q+a.txt' and is_open = 0", Integer.class, mediaId));
			// Takes the first document listed by the outside server, which this fresh server holds
			// only from this upload.
			JsonNode doc = new ObjectMapper().readTree(new java.net.URL(servers.url() + "/ecology/api/doc/list").openStream()).get("docs").get(0);
			// Joining docid, name and owner checks all three in one assertion: the document id
			// equals media_id, the name keeps its plus, and the owner is the uploading user id.
			assertEquals(mediaId + " q+a.txt 9180002", doc.get("docid").asText() + " " + doc.get("name").asText() + " " + doc.get("owner").asText());

			ResponseEntity<byte[]> got = rest.exchange("/emp/api/media/get?media_id=" + mediaId, HttpMethod.GET, new HttpEntity<Void>(headers), byte[].class);
			assertEquals(200, got.getStatusCodeValue());
			assertArrayEquals(data, got.getBody());

			// Turns on PC preview for setting 1 and clears its cache so the preview call sees the
			// change.
			jdbc.update("update em_sys_msg_setting set file_preview_pc = 1 where id = '1'");
			SysCacheUtils.removeMsgSettingCache();
			// The preview request passes em_client_type 1 and must return a URL carrying docid
			// equal to the media id.
			JsonNode preview = new ObjectMapper().readTree(rest.exchange("/emp/api/media/preview?media_id=" + mediaId + "&em_client_type=1", HttpMethod.GET, new HttpEntity<Void>(headers), String.class).getBody());
			assertTrue(preview.path("url").asText().contains("docid=" + mediaId), preview.toString());
		} finally {
			servers.stop();
			// Cleanup keys on the file name because mediaId is declared inside the try block and
			// is not visible here.
			jdbc.update("delete from em_csdev_cqsxyh_filename_map where filename = 'q+a.txt'");
			jdbc.update("update em_sys_msg_setting set file_preview_pc = null where id = '1'");
			SysCacheUtils.removeMsgSettingCache();
			jdbc.update("delete from em_integrate_outsys_info where id = 't-ec'");
			jdbc.update("delete from em_sys_config_data where data_tag in ('emobile.uploadAllowFileExtensions', 'emobile.createECDocEcid')");
			ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "t-ec");
		}
	}
}
