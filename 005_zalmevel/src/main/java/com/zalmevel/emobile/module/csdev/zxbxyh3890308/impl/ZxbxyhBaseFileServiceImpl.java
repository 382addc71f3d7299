/*
 * Stores an uploaded stream on disk and records it in either the default file table or a sharded
 * table chosen by SysBaseFileShardingUtil, then optionally queues an asynchronous OSS upload. Both
 * upload and download are gated by the request domain. saveFile refuses when the current domain is
 * listed in the emobile.file.forbid.domain config, and it stamps the domain on records whose
 * source is 1. getFile finds the record in the table derived from the media id and rejects a
 * request whose domain differs from the stamped one. getDomain, which reads the current request
 * through HttpContextUtils, is shared by all these steps.
 */
package com.zalmevel.emobile.module.csdev.zxbxyh3890308.impl;

import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.common.util.HttpContextUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.threadpool.TaskThreadPool;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.csdev.zxbxyh3890308.dao.ZxbxyhBaseFileDao;
import com.zalmevel.emobile.module.csdev.zxbxyh3890308.entity.ZxbxyhBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileStorageStatusConsts;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.scheduling.SysBaseFileUploadToOSSTask;
import com.zalmevel.emobile.module.sys.service.impl.AbstractSysCustomBaseFileServiceImpl;
import com.zalmevel.emobile.module.sys.util.SysBaseFileShardingUtil;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZxbxyhBaseFileServiceImpl extends AbstractSysCustomBaseFileServiceImpl {

    @Autowired
    private ZxbxyhBaseFileDao zxbxyhBaseFileDao;

    protected Logger logger = LoggerFactory.getLogger(ZxbxyhBaseFileServiceImpl.class);

    /**
     * The order of steps matters. The send-right check runs before anything is written. The stream
     * is copied to disk before the record is built, so the canonical path exists. The OSS task is
     * queued only after the row is inserted.
     */
    @Override
    public SysBaseFileEntity saveFile(InputStream is, long filesize, File destination, int from, String originalFilename, String contentType, boolean open, MediaType mediatype, String parentId) throws Exception {
        // Passing null works because this class's hasChatFileSendRight ignores the user. Only an
        // explicit false blocks the upload, so a null result lets it through.
        Boolean hasright = hasChatFileSendRight(null);
        if (hasright != null && !hasright) {
            throw new EMException(ErrcodeUtil.getR(603));
        }
        // With no destination, a path is generated from the source value. An existing directory is
        // rejected, while a file that does not exist yet is accepted and created by the copy.
        if (destination == null) {
            destination = new File(FileUtils.getFilePath(from));
        } else if (destination.exists() && !destination.isFile()) {
            throw new IllegalArgumentException("destination must be a file");
        }

        String fileName = originalFilename;
        if (StringUtils.isBlank(originalFilename)) {
            fileName = destination.getName();
        }
        // The extension is the text after the last dot, so "a.tar.gz" gives "gz" and a name
        // without a dot gives null.
        String extension = fileName.indexOf(".") > -1 ? fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()) : null;

        // commons-io creates missing parent directories and overwrites an existing destination
        // file.
        org.apache.commons.io.FileUtils.copyInputStreamToFile(is, destination);
        ZxbxyhBaseFileEntity baseFile = new ZxbxyhBaseFileEntity();
        baseFile.setName(fileName);
        baseFile.setExtension(extension);
        baseFile.setContentType(contentType);
        baseFile.setSize(filesize);
        baseFile.setPath(destination.getCanonicalPath());
        baseFile.setFileFrom(from);
        baseFile.setFileDelete(0);
        if (open) {
            baseFile.setOpen(1);
        }
        if (mediatype != null) {
            baseFile.setMediaType(mediatype.mediaType());
        }
        // A non-blank parent id marks this record as a thumbnail of that file.
        if (StringUtils.isNotBlank(parentId)) {
            baseFile.setParentId(parentId);
            baseFile.setThumbnail(1);
        }
        baseFile.setBackupStatus(0);
        baseFile.setStorageStatus(SysBaseFileStorageStatusConsts.NOT_STORE);
        // Only source 1 gets a domain, and getFile checks only such records, so files from other
        // sources are not tied to a domain.
        if (from == 1) {
        	// 记录上传时的请求域名，下载时据此校验
        	baseFile.setDomain(getDomain());
        }
        // 分表支持
        if (org.apache.commons.lang3.StringUtils.isBlank(baseFile.getId())) {
            baseFile.setId(SysBaseFileShardingUtil.generateFileId());
        }
        String tableName = SysBaseFileShardingUtil.getTableNameForNewRecord();
        // Only the literal default table name means unsharded storage; any other name gets its
        // table created if needed before the insert.
        if (!"em_sys_base_file".equals(tableName)) {
            // 需要分表，确保表已创建
            SysBaseFileShardingUtil.ensureTableExists(tableName);
            baseFile.setTableName(tableName);
            zxbxyhBaseFileDao.saveShard(baseFile);
        } else {
            // 不需要分表，使用原表
            zxbxyhBaseFileDao.save(baseFile);
        }
        // 存储方式
        SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
        // new Integer(1).equals(...) is false for a null setting, so a missing value disables OSS
        // instead of throwing.
        if (new Integer(1).equals(baseSetting.getEnableFileStorage()) && null!=baseSetting.getOssTemplate()) {
            // 异步上传文件到 OSS
            TaskThreadPool.execute(new SysBaseFileUploadToOSSTask(baseSetting.getOssTemplate().getId(), baseFile));
        }
        return baseFile;
    }

    @Override
    public SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity baseUser, String mediaId, String thumbnail, boolean isOpen, String groupid, boolean incloudStream, boolean gettemp) throws Exception {
        // Numeric ids and ids starting with "/" skip both the lookup and the domain check.
        if (!(RegexUtil.isNumeric(mediaId) || mediaId.startsWith("/"))) {
            String tableName = SysBaseFileShardingUtil.getTableName(mediaId);
            ZxbxyhBaseFileEntity baseFile;
            if ("em_sys_base_file".equals(tableName)) {
                baseFile = zxbxyhBaseFileDao.getFile(mediaId);
            } else {
                baseFile = zxbxyhBaseFileDao.getFileShard(mediaId, tableName);
            }
            // The check applies only when a record is found with a non-blank domain and source 1.
            // A missing record passes.
            if (baseFile != null && StringUtils.isNotBlank(baseFile.getDomain())) {
                if (baseFile.getFileFrom() != null && baseFile.getFileFrom().intValue() == 1) {
                    // This is exact string equality, so the same host reached with a different
                    // port or letter case counts as another domain.
                    if (!baseFile.getDomain().equals(getDomain())) {
                        logger.info("域名不匹配，不能下载：文件上传时域名："+baseFile.getDomain() + ",文件id：" + baseFile.getId() + ",文件上传时间：" + baseFile.getCreateTime() + ",文件上传人：" + baseFile.getCreateUserId());
                        logger.info("当前请求域名："+getDomain());
                        throw new EMException("三网隔离,没有文件权限", 50002);
                    }
                }
            }
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public R shareFile(SysBaseUserEntity baseUser, List<String> fileids, String groupid, String touserids, String togroupids) throws Exception {
        return R.ok();
    }

    /**
     * 获取当前请求的域名，去除协议和路径部分
     *
     */
    private String getDomain() {
        HttpServletRequest request = HttpContextUtils.getHttpServletRequest();
        String requesturl = BaseSettingUtils.getRequestDomain(request);
        logger.info("示例客户-文件上传，获取到的域名Domain requesturl="+requesturl);
        if (requesturl.contains(":")) {
            requesturl = requesturl.substring(requesturl.split(":")[0].length());   //去除协议
        }
        if (requesturl.startsWith(":")) {
            requesturl = requesturl.substring(1);   //去除协议分隔符
        }
        if (requesturl.startsWith("//")) {
            requesturl = requesturl.substring(2);   //去除协议分隔符
        }
        if (requesturl.contains("/")) {
            requesturl = requesturl.split("/")[0];   //去除路径
        }
        return requesturl;
    }

    /**
     * 判断当前请求域名是否有发送文件的权限，
     * 当前域名包含在配置 emobile.file.forbid.domain 中时返回 false
     */
    @Override
    public Boolean hasChatFileSendRight(SysBaseUserEntity baseUser) {
        //获取禁止的域名配置
        String domain = (String) ConfigDataCacheUtil.getSysConfigData().get("emobile.file.forbid.domain");
        // A blank or missing config value allows every domain.
        if (StringUtils.isNotBlank(domain)) {
            String currentDomain = getDomain();
            // 当前域名在禁止配置中则无权限
            for (String forbidDomain : domain.split("[,;\\s]+")) {
                if (forbidDomain.equals(currentDomain)) {
                    return false;
                }
            }
        }

        return true;
    }

}
