/*
 * Uploads one file record's local file to OSS in the background and tracks the record's storage
 * status around the upload. run first writes a STORING state with the derived storage path, the
 * template id and the supportOssUrl flag. If that write fails, nothing else happens. A missing
 * local file marks the record deleted instead of being uploaded. After the checkpoint upload it
 * writes STORED or STORE_FAILED, replaces the storage path with any id the upload returned, and
 * evicts the record from the BASE_FILE cache so later reads see the new state.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.oss.util.OssUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileStorageStatusConsts;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>功能描述：上传文件到OSS的异步task</p>
 */
public class SysBaseFileUploadToOSSTask implements Runnable {

    private static Logger logger = LoggerFactory.getLogger(SysBaseFileUploadToOSSTask.class);

    /**
     * Resolved once, when the class is loaded, from the Spring context, so the class must not be
     * loaded before the context holds a SysBaseFileService bean.
     */
    private static SysBaseFileService baseFileService = SpringApplicationContext.getBean(SysBaseFileService.class);

    private String templateId;

    private SysBaseFileEntity baseFile;

    public SysBaseFileUploadToOSSTask(String templateId, SysBaseFileEntity baseFile) {
        this.templateId = templateId;
        this.baseFile = baseFile;
    }

    @Override
    public void run() {
        // 如果开启OSS文件url重定向下载，且OSS支持生成文件下载地址，则修改supportOssUrl字段为1
        int supportOssUrl = 0;
        boolean supportGenerateUrl = false;
        try {
            // Any exception here leaves supportGenerateUrl false, so the flag below stays 0 and
            // the upload still goes ahead.
            supportGenerateUrl = OssUtils.supportGenerateUrl(templateId);
        } catch (Exception e1) {

        }
        // Both conditions must hold: redirect download is enabled in the base settings, and the
        // template can generate URLs. Otherwise the record is written with supportOssUrl 0.
        if (BaseSettingUtils.enableDownloadOSSFileByUrlRedirect() && supportGenerateUrl) {
            supportOssUrl = 1;
        }
        String fileId = baseFile.getId();
        SysBaseFileEntity baseFileForUpdate = null;
        // 将文件记录的状态改为存储中
        baseFileForUpdate = new SysBaseFileEntity();
        baseFileForUpdate.setId(fileId);
        baseFileForUpdate.setStorageStatus(SysBaseFileStorageStatusConsts.STORING);
        // Backslashes become forward slashes, so a relative path such as a\b\c.txt is stored as
        // a/b/c.txt. The same value is later passed to the upload as the storage path.
        baseFileForUpdate.setStoragePath(FileUtils.getSuffixFilePath(baseFile.getFileFrom()).replaceAll("\\\\", "/"));
        baseFileForUpdate.setStorageTemplateId(templateId);
        baseFileForUpdate.setUpdateUserId("1");
        baseFileForUpdate.setUpdateTime(new Date());
        baseFileForUpdate.setSupportOssUrl(supportOssUrl);
        try {
            // If this status write fails, the task returns before it checks the local file or
            // touches OSS.
            baseFileService.update(baseFileForUpdate);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return;
        }
        File originalFile = new File(baseFile.getPath());
        //文件不存在 标志为已删除
        if (!originalFile.exists()) {
            try {
                baseFileService.updateFileDeleteByIdSharded(fileId, new Date());
                return;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return;
            }
        }

        // 上传文件
        boolean uploadSuccess = false;
        String responeFileId = null;
        try {
            // Throwable is caught, so even errors end in a STORE_FAILED status write instead of
            // leaving the record in STORING.
            responeFileId = OssUtils.checkPointUpload(templateId, baseFileForUpdate.getStoragePath(), originalFile,baseFile);
            uploadSuccess = true;
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        }

        // 上传完成后更新文件存储状态
        int StorageStatus = 0;
        if (uploadSuccess) {
            StorageStatus = SysBaseFileStorageStatusConsts.STORED;
        } else {
            StorageStatus = SysBaseFileStorageStatusConsts.STORE_FAILED;
        }
        try {
            baseFileForUpdate = new SysBaseFileEntity();
            baseFileForUpdate.setId(fileId);
            baseFileForUpdate.setStorageStatus(StorageStatus);
            baseFileForUpdate.setUpdateUserId("1");
            baseFileForUpdate.setUpdateTime(new Date());
            // The path is overwritten only when the upload returned a non-blank id. On failure the
            // record keeps the path written before the upload.
            if (StringUtils.isNotBlank(responeFileId)) {
                baseFileForUpdate.setStoragePath(responeFileId);
            }
            baseFileService.update(baseFileForUpdate);
            // The cache is evicted only after the update succeeds. If the update throws, the error
            // is logged and the cached entry stays.
            CommonCacheUtils.removeCache(CommonCacheModule.BASE_FILE, fileId);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
