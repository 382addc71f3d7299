/*
 * Saves a small text file through the default file service with no customer package active. It
 * checks that the bytes stored on disk match the input exactly, then deletes the database row from
 * the shard table chosen by the file id.
 */
package com.zalmevel.emobile.module.csdev;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.service.SysCustomBaseFileService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 未设置emobile.csdev.customer时不加载任何客户包：没有定制文件服务，文件按默认方式原样保存
 */
class NoCustomerFileServiceTest extends AppTestBase {

	@Autowired
	private SysBaseFileService sysBaseFileService;

	@Autowired
	private org.springframework.context.ApplicationContext context;

	@Test
	void fileIsStoredAsSentWithoutCustomerPackage() throws Exception {
		// An empty bean map confirms that no customer file service is registered before the save.
		assertTrue(context.getBeansOfType(SysCustomBaseFileService.class).isEmpty());
		byte[] data = "plain text stays plain".getBytes(StandardCharsets.UTF_8);
		File src = File.createTempFile("q-default", ".txt");
		Files.write(src.toPath(), data);
		SysBaseFileEntity saved = sysBaseFileService.saveFile(src, null, false, null, null, 1, "a.txt", "text/plain", null);
		assertArrayEquals(data, Files.readAllBytes(new File(saved.getPath()).toPath()));
		// The row lives in a table derived from the id by SysBaseFileShardingUtil, so the table
		// name is computed rather than fixed.
		jdbc.update("delete from " + com.zalmevel.emobile.module.sys.util.SysBaseFileShardingUtil.getTableName(saved.getId()) + " where id = ?", saved.getId());
	}
}
