/*
 * Stores uploaded files through EcologyUtils and keeps one record per returned media id, holding
 * the caller's filename and an open flag, through CdyhBaseFileDao. saveFile writes that record.
 * getFile and preview read it by media id first and turn to SysBaseFileService only when no record
 * exists, so ids without a record are still served by SysBaseFileService.queryObject. The open
 * check in getFile therefore applies only to files that went through saveFile.
 */
package com.zalmevel.emobile.module.csdev.cdyh2661713.service.impl;

import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.EcologyUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.csdev.cdyh2661713.dao.CdyhBaseFileDao;
import com.zalmevel.emobile.module.csdev.cdyh2661713.entity.CdyhBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.service.impl.AbstractSysCustomBaseFileServiceImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 对象存储二次开发
 */
@Service("cdyhBaseFileService2661713")
public class CdyhBaseFileServiceImpl extends AbstractSysCustomBaseFileServiceImpl {
	
	private Logger logger = LoggerFactory.getLogger(CdyhBaseFileServiceImpl.class);
	
	@Autowired
    private CdyhBaseFileDao cdyhBaseFileDao;
	
	/**
	 * Injected lazily, so Spring supplies a proxy and resolves the real bean on first use; it is
	 * reached only when no record matches a media id.
	 */
	@Autowired
	@Lazy
	private SysBaseFileService sysBaseFileService;
	
	/**
	 * Buffers the stream in a temp file, uploads it under the current user's id and the decoded
	 * name, and on error code 0 records the returned media_id. The returned entity carries only
	 * that id and a create time; any other code throws EMException with the response text.
	 */
	@Override
	public SysBaseFileEntity saveFile(InputStream is, long filesize, File destination,
	int from, String originalFilename, String contentType, boolean open,
	MediaType mediaType, String parentId) throws Exception {
		
		// An id failing RegexUtil.isNumeric, such as one containing letters, is sent as "1" rather
		// than rejected.
		String outsysuserid = BaseUserCacheUtil.getCurrentBaseUser().getId();
		if (!RegexUtil.isNumeric(outsysuserid)) {
			outsysuserid = "1";
		}
		
		File tempFile = FileUtils.getTempFile();
		String tempfileName="";
		try {
			org.apache.commons.io.FileUtils.copyInputStreamToFile(is, tempFile);
		} catch (IOException e) {
			logger.error("uploadFile 文件转换错误", e);
			throw new EMException("文件转换错误");
		}
		
		try {
			
			// Plain decoding turns each '+' into a space, so "a+b.txt" is uploaded as "a b.txt";
			// only UnsupportedEncodingException falls back to the raw name.
			tempfileName = URLDecoder.decode(originalFilename, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			tempfileName=originalFilename;
		}
		
		R r = EcologyUtils.uploadFileFromInterface(outsysuserid, tempfileName, tempFile, BaseSettingUtils.getCreateECDocEcid(), open,  "group", "", "");
		
		if(r.getErrorCode() == 0) {
			SysBaseFileEntity sysBaseFileEntity = new SysBaseFileEntity();
			sysBaseFileEntity.setId(r.get("media_id").toString());
			sysBaseFileEntity.setCreateTime(new Date());
			
			CdyhBaseFileEntity baseFile = new CdyhBaseFileEntity();
			baseFile.setFileId(sysBaseFileEntity.getId());
			// The record keeps the name as received, before decoding, not the name that was
			// uploaded; getFile passes this stored name to downloadFile and decodes the name that
			// comes back.
			logger.info("保存到对象存储的原始文件名为："+originalFilename);
			//实际保存到数据库的文件名
			baseFile.setFileName(originalFilename);
			baseFile.setIsOpen(open ? 1 : 0);
			cdyhBaseFileDao.save(baseFile);
			
			return sysBaseFileEntity;
		}
		
		throw new EMException("upload to ecology failed, " + r.toString());
	}
	
	/**
	 * Returns null when only open files are wanted and the record's flag is not 1. With a record,
	 * the file comes from EcologyUtils.downloadFile and its name is decoded; without one, the
	 * result of queryObject is returned and may be null. Exceptions are logged and swallowed, so a
	 * failed lookup yields null.
	 */
	@Override
	public SysBaseFileEntity getFile(HttpServletRequest request,
    SysBaseUserEntity baseUser, String mediaId, String thumbnail,
    boolean isOpen, String groupid, boolean incloudStream, boolean gettemp)
    throws Exception {
		logger.info("开始获取对象存储中文件(mediaId={})...",mediaId);
		SysBaseFileEntity sysBaseFileEntity = new SysBaseFileEntity();
        try {
            CdyhBaseFileEntity baseFileEntity = cdyhBaseFileDao.queryByFileId(mediaId);
            logger.info("数据库查询到的文件名映射实体为："+baseFileEntity);
            if (null != baseFileEntity) {
                if (isOpen) {
                    if (baseFileEntity.getIsOpen() != 1) {
                        return null;
                    }
                }
                SysBaseFileEntity baseFile = EcologyUtils.downloadFile(baseUser, mediaId, baseFileEntity.getFileName(),null, BaseSettingUtils.getCreateECDocEcid(), groupid);
                String originalFilename = "";
                try {
	                // Swapping '+' for '*' around the decode keeps literal plus signs:
	                // "a+b%20c.txt" becomes "a*b%20c.txt", decodes to "a*b c.txt" and ends as "a+b
	                // c.txt". Any decoding error keeps the downloaded name unchanged.
	                originalFilename = ((String)StringUtils.defaultIfBlank(baseFile.getName(),"")).replaceAll("\\+","*");
	                originalFilename = URLDecoder.decode(originalFilename, "UTF-8");
	                originalFilename = originalFilename.replaceAll("\\*","+");
                } catch (Exception e) {
                    originalFilename = baseFile.getName();
                }
                baseFile.setName(originalFilename);
                baseFile.setOpen(baseFileEntity.getIsOpen());
                return baseFile;
            }else{
            	sysBaseFileEntity = sysBaseFileService.queryObject(mediaId);
            	if(sysBaseFileEntity!=null){
            	    logger.info("获取存储对象文件后，保存的文件名为："+sysBaseFileEntity.getName());
                }else{
                	logger.info("获取存储对象文件后，保存的文件名为：文件对象不存在");
                }

            }
        } catch (Exception e) {
           logger.error("获取文件发生异常",e);
           sysBaseFileEntity = null;
        }
        logger.info("获取对象存储中文件结束");
        return sysBaseFileEntity;
	}
	
	@Override
    public R preview(SysBaseUserEntity baseUser, Integer clientType, HttpServletRequest request,
                     String mediaId, String groupid) throws Exception {
        // 首先检查系统消息设置中是否有是否可预览的配置
        SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
        // A null clientType, 1 or 4 is checked against the PC switch and every other value against
        // the mobile switch; each must be exactly 1, so a null or 0 setting stops the call before
        // any file lookup.
        if(clientType == null || clientType == 1 || clientType == 4) {
        // 是否配置在pc文件可预览
            if (msgSetting.getFilePreviewPc() == null || msgSetting.getFilePreviewPc() != 1) {
                return ErrcodeUtil.getR(7027);
            }
        }else {
          // 是否配置在移动端可预览
            if (msgSetting.getFilePreview() == null || msgSetting.getFilePreview() != 1) {
                return ErrcodeUtil.getR(7027);
            }
        }
        //取文件
        SysBaseFileEntity baseFile = null;
        CdyhBaseFileEntity baseFileEntity = cdyhBaseFileDao.queryByFileId(mediaId);
        if (baseFileEntity != null) {
            // A record is enough to preview: the entity holds only the media id, the stored
            // undecoded name and a generic octet-stream type, and nothing is downloaded here.
            baseFile = new SysBaseFileEntity();
            baseFile.setId(mediaId);
            baseFile.setName(baseFileEntity.getFileName());
            baseFile.setContentType("application/octet-stream");
        }else{
        	baseFile = sysBaseFileService.queryObject(mediaId);
        }
        // 文件不存在时需提示
        if (baseFile == null) {
            return R.error("文件id不存在");
        }
        // clientType is not forwarded; getPreviewFile receives null in its place.
        return EcologyUtils.getPreviewFile(baseFile, null, null,baseUser, request, null,msgSetting.getFilePreviewOutsysid());
    }
	
	@Override
    public R shareFile(SysBaseUserEntity baseUser, List<String> fileids, String groupid, String touserids, String togroupids) throws Exception {
        return R.ok();
    }
}
