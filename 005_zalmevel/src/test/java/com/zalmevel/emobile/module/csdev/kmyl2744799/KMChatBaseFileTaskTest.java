/*
 * Checks the kmyl2744799 nightly task that moves old chat files. The static block creates
 * km-newroot under CsdevConfig.dir() and writes it as emobile.kmyl2744799.newpath. The test writes
 * a file under the upload path's chat/q folder and inserts a matching em_sys_base_file row dated
 * 20 days back. It then calls doBaseFileTask directly and checks the row's new path, storage
 * status and updater, and that the file moved.
 */
package com.zalmevel.emobile.module.csdev.kmyl2744799;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.csdev.CsdevConfig;
import com.zalmevel.emobile.module.csdev.kmyl2744799.scheduling.KMChatBaseFileTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

/**
 * 客户包kmyl2744799：每晚把14天前的聊天文件移到新路径并更新记录
 */
@TestPropertySource(properties = "emobile.csdev.customer=kmyl2744799")
class KMChatBaseFileTaskTest extends AppTestBase {

	static final File NEW_ROOT;

	static {
		try {
			NEW_ROOT = new File(CsdevConfig.dir(), "km-newroot");
			NEW_ROOT.mkdirs();
			// Backslashes become forward slashes because a backslash is an escape character in a
			// properties file.
			CsdevConfig.write("kmyl2744799", "emobile.kmyl2744799.newpath=" + NEW_ROOT.getAbsolutePath().replace("\\", "/") + "\n");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Autowired
	private KMChatBaseFileTask task;

	@Test
	void oldChatFileIsMovedAndItsRecordUpdated() throws Exception {
		// nanoTime makes the id unique per run, so leftover rows or files from earlier runs do not
		// collide.
		String id = "q-km-" + System.nanoTime();
		File old = new File(SysCacheUtils.getUploadPath() + "/chat/q/" + id + ".txt");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), "chat".getBytes(StandardCharsets.UTF_8));
		// 20L * 24 * 3600 * 1000 = 1,728,000,000 ms, which is 20 days, past the 14-day age. The
		// row starts with storage_status 0 and file_delete 0.
		jdbc.update("insert into em_sys_base_file (id, tenant_id, name, path, file_from, status, file_delete, storage_status, create_time) values (?, '1', 'c.txt', ?, 1, 1, 0, 0, ?)",
				id, old.getAbsolutePath(), new Date(System.currentTimeMillis() - 20L * 24 * 3600 * 1000));
		try {
			task.doBaseFileTask();
			Map<String, Object> row = jdbc.queryForMap("select path, storage_status, update_user_id from em_sys_base_file where id = ?", id);
			// The expected target keeps the part after the chat folder, q/<id>.txt, and places it
			// under NEW_ROOT.
			File moved = new File(NEW_ROOT, "q/" + id + ".txt");
			// The stored path must equal the canonical form of that target.
			assertEquals(moved.getCanonicalPath(), row.get("path"));
			// storage_status must change from 0 to 4, and update_user_id must be "-1", after the
			// task handles the row.
			assertEquals(4, ((Number) row.get("storage_status")).intValue());
			assertEquals("-1", row.get("update_user_id"));
			assertTrue(moved.isFile());
			assertFalse(old.exists());
		} finally {
			// Only the row is removed here; the moved file stays under NEW_ROOT.
			jdbc.update("delete from em_sys_base_file where id = ?", id);
		}
	}
}
