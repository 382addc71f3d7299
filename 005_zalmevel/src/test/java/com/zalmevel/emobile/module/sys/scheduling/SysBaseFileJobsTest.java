/*
 * Tests the file-scheduling jobs through the real Quartz scheduler, plus the yearly sharding of
 * the base file table. Before each test, the base setting points uploads and backups into a JUnit
 * temporary directory, with backup and cloud storage off. A test switches on what it needs, saves
 * files through SysBaseFileService, runs a job with fire(), and checks the rows and files.
 * Afterwards the settings are reset, the test rows deleted, and the config and setting caches
 * cleared, because the sharding flag and the base setting are read through them.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.oss.LocalS3;
import com.zalmevel.emobile.module.oss.util.OssUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.util.SysBaseFileShardingUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.listeners.JobListenerSupport;
import org.quartz.impl.matchers.KeyMatcher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 三个文件定时任务各由其触发器执行一次（备份、聊天文件清理、上传云存储），以及按年分表
 */
class SysBaseFileJobsTest extends AppTestBase {

	@Autowired
	Scheduler scheduler;

	@Autowired
	SysBaseFileService fileService;

	/**
	 * A temporary directory per test, holding the source files, the upload path, the backup path
	 * and the downloads.
	 */
	@TempDir
	File dir;

	File upload;

	@BeforeEach
	void baseSetting() {
		// Upload path inside the temp dir, written into base-setting row 1 together with a backup
		// path beside it.
		upload = new File(dir, "upload");
		jdbc.update("update em_sys_base_setting set upload_path = ?, file_backup_path = ?, enable_file_backup = 0, enable_file_storage = 0, oss_template_id = null where id = '1'",
				upload.getAbsolutePath(), new File(dir, "backup").getAbsolutePath());
		// Dropping the cached base setting makes the services read the new paths.
		SysCacheUtils.removeBaseSettingCache();
	}

	@AfterEach
	void restore() {
		jdbc.update("update em_sys_base_setting set upload_path = null, file_backup_path = null, enable_file_backup = 0, enable_file_storage = 0, oss_template_id = null where id = '1'");
		jdbc.update("delete from em_sys_msg_setting where id = '00-l-jobs'");
		jdbc.update("delete from em_sys_config_data where data_tag = ?", SysBaseFileShardingUtil.SHARDING_ENABLED_CONFIG_KEY);
		// ConfigDataCacheUtil keeps a static cache; nulling it forces the sharding flag to be read
		// again from the table.
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
		SysCacheUtils.removeBaseSettingCache();
		SysCacheUtils.removeMsgSettingCache();
	}

	/**
	 * Writes the name plus " content" to a file in the temp dir and stores it through the service.
	 * from is passed on as the file's source: these tests use 1 for chat files and 0 for others.
	 */
	private SysBaseFileEntity saveFile(String name, int from) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), (name + " content").getBytes(StandardCharsets.UTF_8));
		return fileService.saveFile(f, null, false, MediaType.FILE, null, from, name, "text/plain", null);
	}

	private Map<String, Object> row(String id) {
		return jdbc.queryForMap("select * from em_sys_base_file where id = ?", id);
	}

	/**
	 * 以任务表中该任务触发器的数据立即触发一次，等待执行完
	 */
	private void fire(String taskId) throws Exception {
		// The job's cron trigger is looked up in group sys under the task id, to reuse its job key
		// and job data.
		Trigger cron = scheduler.getTrigger(TriggerKey.triggerKey(taskId, "sys"));
		JobKey job = cron.getJobKey();
		CountDownLatch done = new CountDownLatch(1);
		// nanoTime makes the listener name unique, so it cannot clash with listeners from earlier
		// calls.
		String listener = "l-test-" + taskId + System.nanoTime();
		// The listener is added before the trigger is scheduled, so the run cannot finish unseen.
		scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
			@Override
			public String getName() {
				return listener;
			}

			@Override
			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				done.countDown();
			}
		}, KeyMatcher.keyEquals(job));
		// A one-shot trigger starting now runs the same job with the cron trigger's data, instead
		// of waiting for its schedule.
		scheduler.scheduleJob(TriggerBuilder.newTrigger().forJob(job).usingJobData(cron.getJobDataMap()).startNow().build());
		// Waits up to 60 seconds for jobWasExecuted; on timeout the assertion fails with the task
		// id.
		assertTrue(done.await(60, TimeUnit.SECONDS), taskId);
		scheduler.getListenerManager().removeJobListener(listener);
	}

	@Test
	void backupJobCopiesFilesAndMarksTheRows() throws Exception {
		jdbc.update("update em_sys_base_setting set enable_file_backup = 1 where id = '1'");
		SysCacheUtils.removeBaseSettingCache();
		SysBaseFileEntity kept = saveFile("keep.txt", 0);
		SysBaseFileEntity gone = saveFile("gone.txt", 1);
		// The second file's disk copy is removed before the job runs, so it has no source to back
		// up.
		new File(gone.getPath()).delete();

		fire("base_file_backup");

		Map<String, Object> keptRow = row(kept.getId());
		// The copied file must sit under the backup path with identical bytes, and its row gets
		// backup_status 1. The missing file's row gets backup_status 2 and file_delete 1.
		assertEquals(1, keptRow.get("backup_status"));
		assertTrue(((String) keptRow.get("backup_path")).startsWith(new File(dir, "backup").getAbsolutePath()));
		assertArrayEquals(Files.readAllBytes(new File(kept.getPath()).toPath()), Files.readAllBytes(new File((String) keptRow.get("backup_path")).toPath()));
		Map<String, Object> goneRow = row(gone.getId());
		assertEquals(2, goneRow.get("backup_status"));
		assertEquals(1, goneRow.get("file_delete"));
	}

	@Test
	void cleanJobDeletesOldChatFilesWhenAutoDeleteIsOn() throws Exception {
		// Chat files are auto-deleted after 7 days here, so a file backdated by 10 days qualifies
		// and a fresh one does not.
		jdbc.update("insert into em_sys_msg_setting (id, tenant_id, status, file_save_type, file_auto_del, file_del_days) values ('00-l-jobs', '1', 1, 1, 1, 7)");
		SysCacheUtils.removeMsgSettingCache();
		SysBaseFileEntity oldChat = saveFile("old-chat.txt", 1);
		SysBaseFileEntity newChat = saveFile("new-chat.txt", 1);
		SysBaseFileEntity oldOther = saveFile("old-other.txt", 0);
		Calendar days10 = Calendar.getInstance();
		days10.add(Calendar.DATE, -10);
		// Both the old chat file and the old non-chat file are backdated; the test expects only
		// the chat one to be removed.
		jdbc.update("update em_sys_base_file set create_time = ? where id in (?, ?)", days10.getTime(), oldChat.getId(), oldOther.getId());

		fire("base_file_clean");

		// The deleted chat file gets status 3 and file_delete 1 and loses its disk copy; the other
		// two keep status 1 and their files.
		assertEquals(3, row(oldChat.getId()).get("status"));
		assertEquals(1, row(oldChat.getId()).get("file_delete"));
		assertFalse(new File(oldChat.getPath()).exists());
		assertEquals(1, row(newChat.getId()).get("status"));
		assertTrue(new File(newChat.getPath()).exists());
		assertEquals(1, row(oldOther.getId()).get("status"));
		assertTrue(new File(oldOther.getPath()).exists());
	}

	@Test
	void uploadToOssJobStoresPendingFilesAndRemovesLocalCopies() throws Throwable {
		SysBaseFileEntity file = saveFile("to-oss.txt", 0);
		byte[] content = Files.readAllBytes(new File(file.getPath()).toPath());
		jdbc.update("delete from em_oss_template where id = 'l-s3-job'");
		// The template uses LocalS3's setting with keepfile 0, and the test expects the local copy
		// to be gone after the upload.
		jdbc.update("insert into em_oss_template (id, name, service_name, setting, keepfile, status) values ('l-s3-job', 's3', 'amzonS3ObsServiceImpl', ?, 0, 1)",
				LocalS3.templateSetting());
		jdbc.update("update em_sys_base_setting set enable_file_storage = 1, oss_template_id = 'l-s3-job' where id = '1'");
		SysCacheUtils.removeBaseSettingCache();

		fire("base_file_upload_oss");

		Map<String, Object> stored = row(file.getId());
		// After the upload, the row records storage status 1, the template id and file_delete 1.
		assertEquals(1, stored.get("storage_status"));
		assertEquals("l-s3-job", stored.get("storage_template_id"));
		assertEquals(1, stored.get("file_delete"));
		assertFalse(new File(file.getPath()).exists());
		File back = new File(dir, "back");
		// Downloading from storage_path into another file checks that the stored bytes match the
		// original.
		OssUtils.checkPointDownload("l-s3-job", (String) stored.get("storage_path"), back);
		assertArrayEquals(content, Files.readAllBytes(back.toPath()));

		// 读取已存储的文件：从云存储下载到临时目录
		CommonCacheUtils.removeCache(CommonCacheModule.BASE_FILE, file.getId());
		SysBaseUserEntity user = new SysBaseUserEntity();
		user.setId("1");
		// With the BASE_FILE cache entry removed, getFile reads the stored row and must return a
		// path that holds the original content.
		SysBaseFileEntity got = fileService.getFile(null, user, file.getId(), null, false, "", true);
		assertArrayEquals(content, Files.readAllBytes(new File(got.getPath()).toPath()));
	}

	@Test
	@SuppressWarnings("unchecked")
	void yearShardTableIsMadeOnceAndFilesAreFoundThere() throws Exception {
		// The shard table name is the base table name, an underscore and the current year.
		String table = SysBaseFileShardingUtil.BASE_TABLE + "_" + Calendar.getInstance().get(Calendar.YEAR);
		// Dropping the table and removing it from the static existingTables set makes the util
		// create it again on the next save.
		jdbc.update("drop table if exists " + table);
		((Set<String>) ReflectionTestUtils.getField(SysBaseFileShardingUtil.class, "existingTables")).remove(table);
		// Enables sharding through the config row, and resets the config cache so that the flag is
		// seen.
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values (?, '1')", SysBaseFileShardingUtil.SHARDING_ENABLED_CONFIG_KEY);
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);

		SysBaseFileEntity first = saveFile("shard-1.txt", 0);
		SysBaseFileEntity second = saveFile("shard-2.txt", 0);

		// The id maps to the year table; both rows must be in that table and none in the base
		// table.
		assertEquals(table, SysBaseFileShardingUtil.getTableName(first.getId()));
		assertEquals(2, jdbc.queryForObject("select count(*) from " + table + " where id in (?, ?)", Integer.class, first.getId(), second.getId()));
		assertEquals(0, jdbc.queryForObject("select count(*) from em_sys_base_file where id in (?, ?)", Integer.class, first.getId(), second.getId()));
		// The clean index must exist on the new table and be counted once by name.
		assertEquals(1, jdbc.queryForObject("select count(distinct index_name) from information_schema.statistics where table_schema = database() and table_name = ? and index_name = ?",
				Integer.class, table, SysBaseFileShardingUtil.CLEAN_INDEX_NAME));
		// Service reads find the rows in the shard table, both by id and in the list of files
		// waiting for upload across all tables.
		assertEquals("shard-2.txt", fileService.queryObject(second.getId()).getName());
		assertTrue(fileService.queryFilesNeedToUploadToOSSAllTables().stream().anyMatch(f -> f.getId().equals(first.getId())));
		// The new table is recorded in existingTables.
		assertTrue(((Set<String>) ReflectionTestUtils.getField(SysBaseFileShardingUtil.class, "existingTables")).contains(table));
	}
}
