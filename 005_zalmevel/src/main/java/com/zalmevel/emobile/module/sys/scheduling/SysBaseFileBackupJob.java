/*
 * Copies files that the service reports as needing backup into the configured backup directory,
 * then records the outcome on each file row. It runs only when file backup is enabled and a backup
 * path is set, and BaseSettingUtils.getFilesBackupLimit caps how many files are fetched. Each
 * file's content is taken from its object-storage stream when one exists, otherwise from its local
 * path. Each row is then updated and its BASE_FILE cache entry evicted, and a manage log records
 * how many files were picked up.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 文件备份定时任务
 * 将待备份文件复制到备份目录，并更新文件记录的备份状态与备份路径
 */
public class SysBaseFileBackupJob implements Job {

	private static Logger logger = LoggerFactory.getLogger(SysBaseFileBackupJob.class);
	/**
	 * Set only if the scheduler's job factory applies Spring autowiring to job instances;
	 * otherwise it stays null.
	 */
	@Autowired
	private SysBaseFileService baseFileService;


	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();


			logger.info("do SysBaseFileBackupJob....");


			// Counts files selected, not files copied. A file whose copy throws is still counted,
			// so 10 selected with 2 failing still logs 10.
			int backCount= 0;
			if (new Integer(1).equals(baseSetting.getEnableFileBackup()) && StringUtils.isNotBlank(baseSetting.getFileBackupPath())) {
				List<SysBaseFileEntity> fileList = baseFileService.queryFilesNeedToBackupAllTables((int) BaseSettingUtils.getFilesBackupLimit());
				String uploadPath = baseSetting.getUploadPath();
				String backupPath = baseSetting.getFileBackupPath();
				SysBaseUserEntity baseUser = new SysBaseUserEntity();
				// Acts as the requesting user for getFile below; the update further down also
				// records "1" as the update user.
				baseUser.setId("1");

				if (fileList != null && fileList.size() > 0) {
					backCount = fileList.size();
					for (SysBaseFileEntity baseFile : fileList) {
						try {
							String fileId = baseFile.getId();
							int from = baseFile.getFileFrom();
							// getFilePath is called with the file's source value, and every
							// occurrence of the upload path in its result is replaced by the
							// backup path. The same backupFilePath is stored on the row whatever
							// the copy outcome.
							String backupFilePath = FileUtils.getFilePath(from).replace(uploadPath, backupPath);
							SysBaseFileEntity baseFileSrc = baseFileService.getFile(null, baseUser, fileId, null, false,"");


							File backupFile = new File(backupFilePath);
							SysBaseFileEntity baseFileForUpdate = new SysBaseFileEntity();
							// An object-storage stream takes precedence over the local copy when
							// both exist.
							if (baseFileSrc.getOssContent() != null) {
								org.apache.commons.io.FileUtils.copyInputStreamToFile(baseFileSrc.getOssContent(), backupFile);
								baseFileForUpdate.setBackupStatus(1);
							} else {
								File old = new File(baseFileSrc.getPath());
								if (old.exists() && old.isFile()) {
									org.apache.commons.io.FileUtils.copyFile(old, backupFile);
									baseFileForUpdate.setBackupStatus(1);
								} else {
									// With no readable source on disk, the row is flagged deleted
									// and given backup status 2 instead of 1, and the backup path
									// is still written below.
									baseFileForUpdate.setFileDelete(1);
									baseFileForUpdate.setBackupStatus(2);
								}
							}

							baseFileForUpdate.setId(fileId);
							baseFileForUpdate.setBackupPath(backupFilePath);
							baseFileForUpdate.setUpdateUserId("1");
							baseFileForUpdate.setUpdateTime(new Date());
							baseFileService.update(baseFileForUpdate);

							// Evicting the cached entry makes later reads load the updated backup
							// fields.
							CommonCacheUtils.removeCache(CommonCacheModule.BASE_FILE, fileId);
						} catch (Exception e) {
							// A failure on one file is logged, and the loop continues with the
							// next file.
							logger.error(e.getMessage(), e);
						}
					}

				}
			}
			// Written on every run that gets this far, including when backup is disabled and the
			// count stays 0.
			ManageLogEntity log = new ManageLogEntity("-1", "sysadmin(文件备份助手)", null, null, 9, 91, 915, "文件备份"+backCount+"条", "POST", null, "127.0.0.1", "1");
			LogUtils.doManageLog(log);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}



}
