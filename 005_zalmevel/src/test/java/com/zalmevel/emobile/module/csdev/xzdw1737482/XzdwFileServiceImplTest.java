/*
 * Uploads 200,000 random bytes and then exactly 32 MB through the shared upload helper, with the
 * xzdw1737482 customer setting active. For each upload it reads the stored file straight from the
 * path recorded in the file's table, and expects the same length but different bytes. It then
 * fetches the file through the media endpoint and expects the original bytes back. The
 * allowed-extension config row is written before the loop and removed after it, and the config
 * cache field is nulled after each change.
 */
package com.zalmevel.emobile.module.csdev.xzdw1737482;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.module.sys.util.SysBaseFileShardingUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 客户包xzdw1737482：上传的文件经密码机加密落盘，下载时解密，取回的内容与上传的相同
 */
@TestPropertySource(properties = "emobile.csdev.customer=xzdw1737482")
class XzdwFileServiceImplTest extends AppTestBase {

	@Test
	void uploadIsEncryptedOnDiskAndDownloadComesBackTheSame() throws Exception {
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.uploadAllowFileExtensions', '*.bin')");
		// The static cache field is nulled after the config row changes so the new extension list
		// is not hidden by a copy cached earlier in the run.
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
		HttpHeaders headers = new HttpHeaders();
		headers.set("emaccesstk", tokenFor("9140001", "王五"));
		// one call, and 32 MB exactly, which goes in whole 32 KB chunks
		for (int size : new int[] {200_000, 32 * 1024 * 1024}) {
			byte[] data = new byte[size];
			// The seed is fixed at 7, so each size gets the same reproducible byte sequence on
			// every run.
			new Random(7).nextBytes(data);

			// The token is read back from the headers that are also sent with the download, so
			// upload and download run as the same user.
			JsonNode r = upload(headers.getFirst("emaccesstk"), "report.bin", data, "type=file");
			assertEquals(0, r.get("errcode").asInt(), r.toString());
			String mediaId = r.get("media_id").asText();
			try {
				// The table name is derived from the media id, so the lookup here and the cleanup
				// below must both use this same id.
				byte[] onDisk = Files.readAllBytes(new File(jdbc.queryForObject("select path from " + SysBaseFileShardingUtil.getTableName(mediaId) + " where id = ?", String.class, mediaId)).toPath());
				// Stored size must equal the upload size, for example 200,000 bytes in and 200,000
				// on disk, while the content must differ.
				assertEquals(data.length, onDisk.length);
				assertFalse(Arrays.equals(data, onDisk));

				ResponseEntity<byte[]> got = rest.exchange("/emp/api/media/get?media_id=" + mediaId, HttpMethod.GET, new HttpEntity<Void>(headers), byte[].class);
				assertEquals(200, got.getStatusCodeValue());
				assertArrayEquals(data, got.getBody());
			} finally {
				// Runs even when an assertion fails, so a failed size does not leave its file row
				// for later runs.
				jdbc.update("delete from " + SysBaseFileShardingUtil.getTableName(mediaId) + " where id = ?", mediaId);
			}
		}
		jdbc.update("delete from em_sys_config_data where data_tag = 'emobile.uploadAllowFileExtensions'");
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
	}
}
