/*
 * Uploads pending files to object storage and, unless the storage template keeps local copies,
 * removes local files that were already uploaded. Both steps run only when file storage is enabled
 * and a template is configured. In the first step, each listed file not yet at storage status 1 is
 * handled in turn by a SysBaseFileUploadToOSSTask built with the template id. In the second step,
 * each listed local file is deleted if present, its row is flagged deleted, and its BASE_FILE
 * cache entry is evicted.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 文件上传到oss的定时任务
 * 上传尚未上传的文件到oss；未设置保留本地文件时，删除已上传文件的本地副本
 */

public class SysBaseFileUploadToOSSJob implements Job {

    private static Logger logger = LoggerFactory.getLogger(SysBaseFileUploadToOSSJob.class);
    /**
     * Set only if the scheduler's job factory applies Spring autowiring to job instances.
     */
    @Autowired
    private SysBaseFileService baseFileService;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
            if (new Integer(1).equals(baseSetting.getEnableFileStorage()) && baseSetting.getOssTemplate() != null) {

                List<SysBaseFileEntity> fileList = baseFileService.queryFilesNeedToUploadToOSSAllTables();

                if (fileList != null && !fileList.isEmpty()) {
                    for (SysBaseFileEntity baseFile : fileList) {
                        // Rows already at status 1 are skipped, but they are still included in the
                        // count logged below.
                        if(baseFile.getStorageStatus()!=1){
                            SysBaseFileUploadToOSSTask baseFileTask = new SysBaseFileUploadToOSSTask(baseSetting.getOssTemplate().getId(), baseFile);
                            // run is called directly in this thread, so uploads happen one after
                            // another before the job moves on.
                            baseFileTask.run();
                        }

                    }
                    logger.info("本次需要上传oss的文件"+fileList.size()+"条.");
                }


                //未设置保留本地文件时，删除已上传oss的本地文件
                if ((baseSetting.getOssTemplate().getKeepfile() == null || baseSetting.getOssTemplate().getKeepfile() != 1)) {
                    fileList = baseFileService.queryFilesNeedToUploadDeleteAllTables();
                    if (fileList != null && !fileList.isEmpty()) {
                        // The try wraps the whole loop, so an exception on one file ends the loop
                        // for all remaining files and skips the count log.
                        try {
                            for (SysBaseFileEntity baseFile : fileList) {
                                File file = new File(baseFile.getPath());
                                // A file already missing from disk is not an error, and its row is
                                // still flagged deleted.
                                if(file.exists()){
                                FileUtils.forceDelete(file);}
                                //标记文件记录为已删除
                                SysBaseFileEntity baseFileForUpdate = new SysBaseFileEntity();
                                baseFileForUpdate.setId(baseFile.getId());
                                baseFileForUpdate.setFileDelete(1);
                                baseFileForUpdate.setUpdateUserId("1");
                                baseFileForUpdate.setUpdateTime(new Date());
                                    baseFileService.update(baseFileForUpdate);

                                    // Evicting the cached entry makes later reads see the deleted
                                    // flag.
                                    CommonCacheUtils.removeCache(CommonCacheModule.BASE_FILE, baseFile.getId());

                            }
                            logger.info("文件上oss后，本地磁盘不保留文件，删除本地文件"+fileList.size()+"条.");
                        }catch (Exception e) {
                            logger.error(e.getMessage(), e);
                        }
                    }
                }

            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


}
