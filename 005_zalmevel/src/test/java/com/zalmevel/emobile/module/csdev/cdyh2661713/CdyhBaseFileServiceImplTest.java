/*
 * Runs the cdyh2661713 customer package against a local external document system. It allows .txt
 * uploads, names r-ec as the integration used for documents, and registers r-ec with the server's
 * ecology URL. It then uploads a file and checks the package's record and that download returns
 * the same bytes. Each config change is followed by clearing the matching cache, and the finally
 * block undoes every row and cache entry and stops the server.
 */
package com.zalmevel.emobile.module.csdev.cdyh2661713;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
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
 * 客户包cdyh2661713：上传的文件存到外部文档系统（ec），按返回的文档id取回相同内容
 */
@TestPropertySource(properties = "emobile.csdev.customer=cdyh2661713")
class CdyhBaseFileServiceImplTest extends AppTestBase {

	@Test
	void uploadGoesToEcAndDownloadComesBackTheSame() throws Exception {
		// A fresh server for this test on a free port; its URL goes into the integration row
		// below.
		OutsideServers servers = OutsideServers.start(0);
		try {
			// replace into overwrites any value left by other tests; the allow-list admits the
			// .txt file uploaded below.
			jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.uploadAllowFileExtensions', '*.txt')");
			jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.createECDocEcid', 'r-ec')");
			// Clearing the static config cache makes both new values take effect for the upload.
			ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
			jdbc.update("delete from em_integrate_outsys_info where id = 'r-ec'");
			jdbc.update("insert into em_integrate_outsys_info (id, tenant_id, sys_name, sys_type, sys_url, status, create_time) values ('r-ec', '1', 'ec', 'ec', ?, 1, now())",
					servers.url() + "/ecology");
			// Integration info is cached by id, so the entry is dropped to make the application
			// read the new row.
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "r-ec");
			HttpHeaders headers = new HttpHeaders();
			// The header holding this token is reused for the download.
			headers.set("emaccesstk", tokenFor("9180001", "赵六"));
			byte[] data = "cdyh ec document".getBytes(StandardCharsets.UTF_8);
			JsonNode r = upload(headers.getFirst("emaccesstk"), "plan.txt", data, "type=file");
			assertEquals(0, r.get("errcode").asInt(), r.toString());
			String mediaId = r.get("media_id").asText();
			// The media_id returned by upload must appear as file_id in the package's own table,
			// together with the original file name.
			assertEquals(1, jdbc.queryForObject("select count(*) from em_csdev_cdyh_base_file where file_id = ? and file_name = 'plan.txt'", Integer.class, mediaId));

			// The download sends the same token header and reads the raw bytes.
			ResponseEntity<byte[]> got = rest.exchange("/emp/api/media/get?media_id=" + mediaId, HttpMethod.GET, new HttpEntity<Void>(headers), byte[].class);
			assertEquals(200, got.getStatusCodeValue());
			assertArrayEquals(data, got.getBody());
			jdbc.update("delete from em_csdev_cdyh_base_file where file_id = ?", mediaId);
		} finally {
			servers.stop();
			jdbc.update("delete from em_integrate_outsys_info where id = 'r-ec'");
			jdbc.update("delete from em_sys_config_data where data_tag in ('emobile.uploadAllowFileExtensions', 'emobile.createECDocEcid')");
			ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "r-ec");
		}
	}
}
