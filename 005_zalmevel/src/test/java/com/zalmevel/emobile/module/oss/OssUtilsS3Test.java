/*
 * Checks the S3 storage service through OssUtils against the local s3proxy from LocalS3. Before
 * each test a template row naming amzonS3ObsServiceImpl is deleted and re-inserted with LocalS3's
 * endpoint, keys and bucket, so every OssUtils call in the test resolves that template by its id.
 * Test files hold seeded random bytes in a JUnit temp directory and are compared byte for byte
 * after each round trip.
 */
package com.zalmevel.emobile.module.oss;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.module.oss.util.OssUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S3存储服务（AmzonS3ObsServiceImpl）经OssUtils在本地s3proxy上：单次上传、分片上传、下载、预签名地址
 */
class OssUtilsS3Test extends AppTestBase {

	static final String TEMPLATE = "l-s3-oss-test";

	@TempDir
	File dir;

	@BeforeEach
	void template() throws Exception {
		// Deleting first lets the insert succeed even if an earlier run left a row with this id.
		jdbc.update("delete from em_oss_template where id = ?", TEMPLATE);
		jdbc.update("insert into em_oss_template (id, name, service_name, setting, keepfile, status) values (?, 's3', 'amzonS3ObsServiceImpl', ?, 0, 1)",
				TEMPLATE, LocalS3.templateSetting());
	}

	private File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes the content repeatable: the same size always gives the same
		// bytes.
		new Random(size).nextBytes(data);
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	void singleAndMultipartUploadComeBackByteForByte() throws Throwable {
		// The large file is 6 * 1024 * 1024 + 7 = 6291463 bytes, the one the test name counts on
		// for multipart upload; each file is downloaded to its own .back file and compared with
		// its source.
		for (File f : new File[] { file("small.bin", 1000), file("big.bin", 6 * 1024 * 1024 + 7) }) {
			OssUtils.checkPointUpload(TEMPLATE, "test/" + f.getName(), f, null);
			File back = new File(dir, f.getName() + ".back");
			OssUtils.checkPointDownload(TEMPLATE, "test/" + f.getName(), back);
			assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(back.toPath()), f.getName());
		}
	}

	@Test
	void presignedUrlServesTheObjectWithItsName() throws Throwable {
		File f = file("report 1.pdf", 2048);
		// The object key test/report is independent of the local file name; the name passed to
		// generateUrl is what the download is labelled with.
		OssUtils.checkPointUpload(TEMPLATE, "test/report", f, null);
		assertTrue(OssUtils.supportGenerateUrl(TEMPLATE));
		String url = OssUtils.generateUrl(TEMPLATE, "test/report", f.getName(), "application/pdf", OssUtils.generateDefaultExpiration());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		assertEquals("application/pdf", conn.getContentType());
		// The space in report 1.pdf must come back percent-encoded as %20 in Content-Disposition.
		assertTrue(conn.getHeaderField("Content-Disposition").contains("report%201.pdf"), conn.getHeaderField("Content-Disposition"));
		try (InputStream in = conn.getInputStream()) {
			assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
		}
	}
}
