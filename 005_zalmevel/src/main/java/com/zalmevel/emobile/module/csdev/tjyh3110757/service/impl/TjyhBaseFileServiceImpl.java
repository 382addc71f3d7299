/*
 * Saves uploads through an external encryption service reached via FileTjUtil, and for downloads
 * of unlisted extensions asks it to encrypt the stored file, whenever the EnabledUtil switches
 * allow. saveFile uploads a temp copy of the file; if the service reports type 0, it stores the
 * service's decrypted download at the destination, and otherwise it stores the original bytes. If
 * a switch is off or the extension is whitelisted, saveFile uses defaultSaveFile instead. Both
 * paths then save a SysBaseFileEntity, may queue an OSS upload, and run a TjyhTask on the pool or
 * inline. getFile throws UnsupportedOperationException in each case it does not handle, and
 * otherwise returns the stored record, pointing it at an encrypted temp copy when the service
 * reports type 1.
 */
package com.zalmevel.emobile.module.csdev.tjyh3110757.service.impl;

import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.threadpool.TaskThreadPool;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.csdev.tjyh3110757.task.TjyhTask;
import com.zalmevel.emobile.module.csdev.tjyh3110757.util.EnabledUtil;
import com.zalmevel.emobile.module.csdev.tjyh3110757.util.FileTjUtil;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileStorageStatusConsts;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.scheduling.SysBaseFileUploadToOSSTask;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.service.impl.AbstractSysCustomBaseFileServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TjyhBaseFileServiceImpl extends AbstractSysCustomBaseFileServiceImpl {
    @Resource
    private SysBaseFileService sysBaseFileService;
    /**
     * 日志记录器
     */
    protected static Logger logger = LoggerFactory.getLogger(TjyhBaseFileServiceImpl.class);

    /**
     * The input stream is closed in the finally of the encrypted path and in defaultSaveFile.
     * Callers should not use it after this call.
     */
    @Override
    public SysBaseFileEntity saveFile(InputStream is, long filesize, File destination, int from, String originalFilename, String contentType, boolean open, MediaType mediaType, String parentId) throws Exception {
        boolean enable = EnabledUtil.getEnable();
        if(!enable){
            // 默认启用不加密
            return defaultSaveFile(is, filesize, destination, from, originalFilename, contentType, open, mediaType, parentId);
        }
        boolean uploadEncrypt = EnabledUtil.getUploadEncrypt();
        if(!uploadEncrypt){
            // 默认启用不加密
            return defaultSaveFile(is, filesize, destination, from, originalFilename, contentType, open, mediaType, parentId);
        }

        // A null destination gets a new path from FileUtils.getFilePath(from). An existing
        // directory is rejected.
        if (destination == null) {
            destination = new File(FileUtils.getFilePath(from));
        } else {
            if (destination.exists() && !destination.isFile()) {
                throw new IllegalArgumentException("destination must be a file");
            }
        }
        String fileName = originalFilename;
        if (StringUtils.isBlank(originalFilename)) {
            fileName = destination.getName();
        }
        // The extension is the text after the last dot and is not lowercased: "a.b.PDF" gives
        // "PDF", and a name with no dot gives "" after the next line.
        String extension = fileName.indexOf(".") > -1 ? fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()) : null;

        extension = StringUtils.defaultIfBlank(extension,"");
        try{
            // Keeps only the last segment after a backslash, then after a slash. For example,
            // "C:\docs\a.txt" becomes "a.txt". A blank last segment leaves the name unchanged.
            if(fileName.contains("\\")){
                String[] nameArry = fileName.split("\\\\");
                if(nameArry.length>1){
                    String nametemp = nameArry[nameArry.length - 1];
                    if(StringUtils.isNotBlank(nametemp)){
                        fileName = nametemp;
                    }
                }
            }
            if(fileName.contains("/")){
                String[] nameArry = fileName.split("/");
                if(nameArry.length>1){
                    String nametemp = nameArry[nameArry.length - 1];
                    if(StringUtils.isNotBlank(nametemp)){
                        fileName = nametemp;
                    }
                }
            }
        }catch(Exception e){
             logger.error(e.getMessage(),e);
        }

        // 扩展名在白名单配置内的文件不做解密处理，按默认方式保存
        String whitesuffix = EnabledUtil.getWhitesuffixUpload();
        logger.info("上传的文件拓展名："+extension+",上传的文件名："+fileName+",配置不进行格式限制的配置内容："+whitesuffix);
        // Compares the raw, case-sensitive extension, unlike getFile, which lowercases it first.
        if(inWhitesuffix(whitesuffix, extension)){
            // 默认启用不加密
            return defaultSaveFile(is, filesize, destination, from, originalFilename, contentType, open, mediaType, parentId);
        }


        File tempFile = null;
        try{
            // A temp copy is written because FileDataSource reads from a file. The finally block
            // deletes the temp file's whole parent folder.
            tempFile = FileUtils.getTempFileByName(fileName);
            org.apache.commons.io.FileUtils.copyInputStreamToFile(is, tempFile);

            FileDataSource fileDataSource = new FileDataSource(tempFile);
            DataHandler dataHandler = new DataHandler(fileDataSource);
            String urlString = FileTjUtil.uploadFile(fileName,dataHandler);

            if(StringUtils.isBlank(urlString)){
                throw new EMException("文件上传到加密服务异常");
            }
            // On 0, the service's decrypted copy is downloaded into the destination. Any other
            // non-null value copies the uploaded bytes unchanged.
            Integer fileType = FileTjUtil.getFileType(urlString);
            if(fileType==null){
                throw new EMException("文件加密类型获取异常");
            }
            if(fileType!=null&&fileType.intValue()==0){
                // 解密文件
                String filepath = FileTjUtil.getDecryptFile(urlString);
                if(StringUtils.isBlank(filepath)){
                    throw new EMException("文件解密异常");
                }
                InputStream input = null;
                try{
                    input = FileTjUtil.downloadFile(filepath);
                    if(input ==null){
                        throw new EMException("文件解密后下载异常");
                    }
                    org.apache.commons.io.FileUtils.copyInputStreamToFile(input, destination);
                }finally{
                    if(input!=null){
                        input.close();
                    }
                }
            }else{
                org.apache.commons.io.FileUtils.copyFile(tempFile, destination);
            }
        }finally{
            if(tempFile!=null){
                org.apache.commons.io.FileUtils.forceDelete(tempFile.getParentFile());//file.getParentFile()代表临时存储文件的文件夹
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // 忽略关闭异常
                }
            }
        }

        // Size and path are read from the destination after it is written, so they describe the
        // stored content, which may be the decrypted copy.
        SysBaseFileEntity baseFile = new SysBaseFileEntity();
        baseFile.setName(fileName);
        baseFile.setExtension(extension);
        baseFile.setContentType(contentType);
        baseFile.setSize(destination.length());
        baseFile.setPath(destination.getCanonicalPath());
        baseFile.setFileFrom(from);
        baseFile.setFileDelete(0);
        if (open) {
            baseFile.setOpen(1);
        }
        if (mediaType != null) {
            baseFile.setMediaType(mediaType.mediaType());
        }
        if (StringUtils.isNotBlank(parentId)) {
            baseFile.setParentId(parentId);
            baseFile.setThumbnail(1);
        }
        baseFile.setBackupStatus(0);
        baseFile.setStorageStatus(SysBaseFileStorageStatusConsts.NOT_STORE);
        // 保存
        sysBaseFileService.save(baseFile);
        // 是否上传到OSS
        SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
        // The OSS upload is queued only when file storage is set to 1 and a template exists. The
        // record has already been saved when the task is queued.
        if (Integer.valueOf(1).equals(baseSetting.getEnableFileStorage()) && baseSetting.getOssTemplate() != null) {
            // 异步上传
            TaskThreadPool.execute(new SysBaseFileUploadToOSSTask(baseSetting.getOssTemplate().getId(), baseFile));
        }

        // When this is false, the task runs on the calling thread. Its time, and any runtime
        // exception it throws, then fall on the upload request after the record is already saved.
        boolean flag2 = EnabledUtil.syncDealTask();
        // The current user is read here on the calling thread and passed into the task.
        SysBaseUserEntity baseUser = BaseUserCacheUtil.getCurrentBaseUser();
        if(flag2){
            TaskThreadPool.execute(new TjyhTask(baseUser, baseFile));
        }else{
            new TjyhTask(baseUser, baseFile).run();
        }

        return baseFile;
    }

    /**
     * Throws UnsupportedOperationException for temp requests, disabled switches or whitelisted
     * extensions. Returns null when no record has that mediaId.
     */
    @Override
    public SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity baseUser, String mediaId, String thumbnail, boolean isOpen, String groupid, boolean incloudStream, boolean gettemp) throws Exception {
        // 获取临时文件时直接抛出异常
        if(gettemp){
            throw new UnsupportedOperationException();
        }

        // 判断策略解析
        boolean enable = EnabledUtil.getEnable();
        if(!enable){
            // 默认启用不加密
            throw new UnsupportedOperationException();
        }
        boolean downloadDecrypt = EnabledUtil.getDownloadDecrypt();
        if(!downloadDecrypt){
            throw new UnsupportedOperationException();
        }

        // 获取文件信息
        SysBaseFileEntity baseFile = sysBaseFileService.queryObject(mediaId);
        if (baseFile != null) {
            String fileExtension = getFileExtension(baseFile);
            // 扩展名在白名单配置内的文件不做加密处理
            String whitesuffix = EnabledUtil.getWhitesuffixDownload();
            logger.info("下载的文件拓展名："+fileExtension+",下载的文件名："+baseFile.getName()+",配置不进行格式限制的配置内容："+whitesuffix);
            if(inWhitesuffix(whitesuffix, fileExtension)){
                throw new UnsupportedOperationException();
            }

            // 执行加密
            FileDataSource fileDataSource = new FileDataSource(baseFile.getPath());
            DataHandler dataHandler = new DataHandler(fileDataSource);
            String urlString = FileTjUtil.uploadFile(baseFile.getName(),dataHandler);

            if(StringUtils.isBlank(urlString)){
                throw new EMException("文件上传到加密服务异常");
            }
            Integer fileType = FileTjUtil.getFileType(urlString);
            if(fileType==null){
                throw new EMException("文件加密类型获取异常");
            }
            // Only type 1 is handled here. Any other type returns the record unchanged.
            if(fileType.intValue()==1){
                // 加密文件
                String filepath = FileTjUtil.getEncryptFile(urlString);
                if(StringUtils.isBlank(filepath)){
                    throw new EMException("文件加密异常");
                }
                InputStream input = null;
                File tempFile = FileUtils.getTempFileByName(baseFile.getName());
                try{
                    input = FileTjUtil.downloadFile(filepath);
                    if(input ==null){
                        throw new EMException("文件加密后下载异常");
                    }
                    org.apache.commons.io.FileUtils.copyInputStreamToFile(input, tempFile);
                }finally{
                    if(input!=null){
                        input.close();
                    }
                }
                // Only the returned object is changed. Nothing saves it here, so the stored record
                // keeps its original path.
                baseFile.setPath(tempFile.getCanonicalPath());
                return baseFile;
            }
        }
        return baseFile;
    }

    /**
     * Uses the stored extension, or else the text after the last dot of the name, lowercased. For
     * example, "Report.PDF" gives "pdf", while "a." and a name with no dot give "".
     */
    private String getFileExtension(SysBaseFileEntity baseFile) {
        String filetype = baseFile.getExtension();
        if(StringUtils.isBlank(filetype)){
            String fileName = StringUtils.defaultIfBlank(baseFile.getName(),"");

            if(fileName.contains(".")){
                String[] fileNameArry = fileName.split("\\.");
                if(fileNameArry.length>1){
                    filetype = fileNameArry[fileNameArry.length-1];
                }
            }
        }
        return StringUtils.defaultIfBlank(filetype,"").toLowerCase();
    }

    /**
     * Matches the extension as a whole token inside the config text. With "pdf,docx", "pdf"
     * matches but "doc" does not, because a letter follows it. An empty extension never matches,
     * and the match is case-sensitive.
     */
    private boolean inWhitesuffix(String whitesuffix, String extension) {
        if (StringUtils.isEmpty(extension)) {
            return false;
        }
        return Pattern.compile("(^|[^A-Za-z0-9])" + Pattern.quote(extension) + "($|[^A-Za-z0-9])").matcher(whitesuffix).find();
    }

    /**
     * Writes the stream straight to the destination, then records the file, queues OSS and runs
     * TjyhTask the same way as saveFile. Here the extension stays null when the name has no dot.
     */
    private SysBaseFileEntity defaultSaveFile(InputStream is, long filesize, File destination, int from, String originalFilename, String contentType, boolean open, MediaType mediaType, String parentId) throws Exception {
        try{

            if (destination == null) {
                destination = new File(FileUtils.getFilePath(from));
            } else {
                if (destination.exists() && !destination.isFile()) {
                    throw new IllegalArgumentException("destination must be a file");
                }
            }
            String fileName = originalFilename;
            if (StringUtils.isBlank(originalFilename)) {
                fileName = destination.getName();
            }
            String extension = fileName.indexOf(".") > -1 ? fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()) : null;

            // The copy happens before the directory parts are stripped from the name; stripping
            // affects only the stored name.
            org.apache.commons.io.FileUtils.copyInputStreamToFile(is, destination);

            try{
                if(fileName.contains("\\")){
                    String[] nameArry = fileName.split("\\\\");
                    if(nameArry.length>1){
                        String nametemp = nameArry[nameArry.length - 1];
                        if(StringUtils.isNotBlank(nametemp)){
                            fileName = nametemp;
                        }
                    }
                }
                if(fileName.contains("/")){
                    String[] nameArry = fileName.split("/");
                    if(nameArry.length>1){
                        String nametemp = nameArry[nameArry.length - 1];
                        if(StringUtils.isNotBlank(nametemp)){
                            fileName = nametemp;
                        }
                    }
                }
            }catch(Exception e){
                logger.error(e.getMessage(),e);
            }

            SysBaseFileEntity baseFile = new SysBaseFileEntity();
            baseFile.setName(fileName);
            baseFile.setExtension(extension);
            baseFile.setContentType(contentType);
            baseFile.setSize(destination.length());
            baseFile.setPath(destination.getCanonicalPath());
            baseFile.setFileFrom(from);
            baseFile.setFileDelete(0);
            if (open) {
                baseFile.setOpen(1);
            }
            if (mediaType != null) {
                baseFile.setMediaType(mediaType.mediaType());
            }
            if (StringUtils.isNotBlank(parentId)) {
                baseFile.setParentId(parentId);
                baseFile.setThumbnail(1);
            }
            baseFile.setBackupStatus(0);
            baseFile.setStorageStatus(SysBaseFileStorageStatusConsts.NOT_STORE);
            // 保存
            sysBaseFileService.save(baseFile);
            // 是否上传到OSS
            SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
            if (Integer.valueOf(1).equals(baseSetting.getEnableFileStorage()) && baseSetting.getOssTemplate() != null) {
                // 异步上传
                TaskThreadPool.execute(new SysBaseFileUploadToOSSTask(baseSetting.getOssTemplate().getId(), baseFile));
            }

            boolean flag2 = EnabledUtil.syncDealTask();
            SysBaseUserEntity baseUser = BaseUserCacheUtil.getCurrentBaseUser();
            if(flag2){
                TaskThreadPool.execute(new TjyhTask(baseUser, baseFile));
            }else{
                new TjyhTask(baseUser, baseFile).run();
            }


            return baseFile;

        }finally{
           // The stream is closed even when an earlier step throws, and errors on close are
           // ignored.
           if(is!=null){
               try {
                   is.close();
               } catch (Exception e) {
                   // 忽略关闭异常
               }
           }
        }
    }
}
