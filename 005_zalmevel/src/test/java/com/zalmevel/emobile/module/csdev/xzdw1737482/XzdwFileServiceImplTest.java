package com.zalmevel.emobile.module.csdev.xzdw1737482;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.util.SysBaseFileShardingUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

/**
 * 客户包xzdw1737482：文件经密码机加密落盘，取文件时解密
 */
@TestPropertySource(properties = "emobile.csdev.customer=xzdw1737482")
class XzdwFileServiceImplTest extends AppTestBase {

	@Autowired
	private SysBaseFileService sysBaseFileService;

	@Test
	void savedFileIsEncryptedOnDiskAndComesBackDecrypted() throws Exception {
		byte[] data = new byte[200_000];
		new Random(7).nextBytes(data);
		File src = File.createTempFile("q-xzdw", ".bin");
		Files.write(src.toPath(), data);

		SysBaseFileEntity saved = sysBaseFileService.saveFile(src, null, false, null, null, 1, "report.bin", "application/octet-stream", null);
		byte[] onDisk = Files.readAllBytes(new File(saved.getPath()).toPath());
		assertEquals(data.length, onDisk.length);
		assertFalse(Arrays.equals(data, onDisk));

		SysBaseFileEntity got = sysBaseFileService.getFile(null, null, saved.getId(), "", false, "", false);
		assertEquals("report.bin", got.getName());
		assertArrayEquals(data, Files.readAllBytes(new File(got.getPath()).toPath()));
		jdbc.update("delete from " + SysBaseFileShardingUtil.getTableName(saved.getId()) + " where id = ?", saved.getId());
	}
}
