/*
 * Stores uploaded files through EcologyUtils and records each returned media id with the caller's
 * filename and an open flag in CqsxyhFilenameMapDao. saveFile adds that mapping. getFile and
 * preview read it by media id first and fall back to SysBaseFileService.queryObject when none
 * exists. Filenames are URL-decoded with plus signs preserved both on upload and when a downloaded
 * file is returned, and preview forwards the client type it was called with.
 */
package com.zalmevel.emobile.module.csdev.cqsxyh9487423.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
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
import com.zalmevel.emobile.module.csdev.cqsxyh9487423.dao.CqsxyhFilenameMapDao;
import com.zalmevel.emobile.module.csdev.cqsxyh9487423.entity.CqsxyhFilenameMapEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.service.impl.AbstractSysCustomBaseFileServiceImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
@Service("cqsxyhService9487423")
public class CqsxyhServiceImpl extends AbstractSysCustomBaseFileServiceImpl {
	
	private Logger logger = LoggerFactory.getLogger(CqsxyhServiceImpl.class);
	
	/**
	 * Holds the media id mapping; a missing mapping is what sends getFile and preview to
	 * sysBaseFileService.
	 */
	@Autowired
    private CqsxyhFilenameMapDao cqsxyhFilenameMapDao;
	
	@Autowired
	@Lazy
	private SysBaseFileService sysBaseFileService;
	
	/**
	 * Copies the stream to a temp file, uploads it under the current user's id and the decoded
	 * name, and on error code 0 saves a mapping for the returned media_id. The returned entity
	 * holds only that id and a create time.
	 */
	@Override
	public SysBaseFileEntity saveFile(InputStream is, long filesize, File destination,
	int from, String originalFilename, String contentType, boolean open,
	MediaType mediaType, String parentId) throws Exception {
		
		String outsysuserid = BaseUserCacheUtil.getCurrentBaseUser().getId();
		// Any id failing RegexUtil.isNumeric is sent as "1" instead of being rejected.
		if (!RegexUtil.isNumeric(outsysuserid)) {
			outsysuserid = "1";
		}
		
		File tempFile = FileUtils.getTempFile();
		String decodedOriginalFilename = "";
		try {
			org.apache.commons.io.FileUtils.copyInputStreamToFile(is, tempFile);
		} catch (IOException e) {
			logger.error("EcologyUtils -uploadFile 文件转换错误", e);
			// A failed copy is logged and returns null without uploading, while a failed upload
			// throws, so callers see two different failure forms.
			return null;
		}
		
		//对原始文件名进行编码转换
	       //URLEncoder.encode(s,"utf-8")方法将参数经过utf-8方式编码后的字符串，空格将变为加号+
	        //URLDecoder.decode(s,"utf-8") 将参数经过utf-8方式解码后的字符串，加号+编译成空格
	    
		try {
			// '+' is parked as '*' during decoding so literal plus signs survive, while %20 still
			// becomes a space: "a+b%20c.txt" becomes "a*b%20c.txt", then "a*b c.txt", then "a+b
			// c.txt". Any exception falls back to the raw name.
			decodedOriginalFilename=((String)StringUtils.defaultIfBlank(originalFilename,"")).replaceAll("\\+","*");
			decodedOriginalFilename = URLDecoder.decode(decodedOriginalFilename, "UTF-8");
			decodedOriginalFilename = decodedOriginalFilename.replaceAll("\\*","+");
		} catch (Exception e) {
			decodedOriginalFilename = originalFilename;
		}
		
		R r = EcologyUtils.uploadFileFromInterface(outsysuserid, decodedOriginalFilename, tempFile, BaseSettingUtils.getCreateECDocEcid(), open,  "group", "", "");
		
		if(r.getErrorCode() == 0) {
			SysBaseFileEntity sysBaseFileEntity = new SysBaseFileEntity();
			sysBaseFileEntity.setId(r.get("media_id").toString());
			sysBaseFileEntity.setCreateTime(new Date());
			
			CqsxyhFilenameMapEntity cqsxyhFilenameMapEntity = new CqsxyhFilenameMapEntity();
			cqsxyhFilenameMapEntity.setFileid(sysBaseFileEntity.getId());
			logger.info("保存到对象存储的原始文件名为："+originalFilename);
			// The mapping stores the name as received, not the decoded one sent to the upload;
			// getFile passes it to downloadFile and decodes the name that comes back.
			cqsxyhFilenameMapEntity.setFilename(originalFilename);
			cqsxyhFilenameMapEntity.setIsOpen(open ? 1 : 0);
			cqsxyhFilenameMapDao.addFilenameMap(cqsxyhFilenameMapEntity);
			
			return sysBaseFileEntity;
		}
		
		throw new EMException("upload to ecology failed, " + r.toString());
	}
	
	/**
	 * Returns null if only open files are wanted and the mapping's flag is not 1. With a mapping,
	 * the file is downloaded and its name decoded the same way as in saveFile; without one, the
	 * result of queryObject is returned and may be null. Exceptions are logged and swallowed, so
	 * failures yield null.
	 */
	@Override
	public SysBaseFileEntity getFile(HttpServletRequest request,
    SysBaseUserEntity baseUser, String mediaId, String thumbnail,
    boolean isOpen, String groupid, boolean incloudStream, boolean gettemp)
    throws Exception {
		logger.info("开始获取对象存储中文件(mediaId={})...",mediaId);
		SysBaseFileEntity sysBaseFileEntity = new SysBaseFileEntity();
        try {
            CqsxyhFilenameMapEntity cqsxyhFilenameMapEntity = cqsxyhFilenameMapDao.getFilenameMap(mediaId);
            // Jackson writes a null mapping as the text null, so this log line runs before the
            // null check without failing; a serialization error lands in the catch below.
            logger.info("数据库查询到的文件名映射实体为："+new ObjectMapper().writeValueAsString(cqsxyhFilenameMapEntity).toString());
            if (null != cqsxyhFilenameMapEntity) {
                if (isOpen) {
                    if (cqsxyhFilenameMapEntity.getIsOpen() != 1) {
                        return null;
                    }
                }
                SysBaseFileEntity baseFile = EcologyUtils.downloadFile(baseUser, mediaId, cqsxyhFilenameMapEntity.getFilename(),null, BaseSettingUtils.getCreateECDocEcid(), groupid);
                String originalFilename = "";
                try {
	                originalFilename = ((String)StringUtils.defaultIfBlank(baseFile.getName(),"")).replaceAll("\\+","*");
	                originalFilename = URLDecoder.decode(originalFilename, "UTF-8");
	                originalFilename = originalFilename.replaceAll("\\*","+");
                } catch (Exception e) {
                    originalFilename = baseFile.getName();
                }
                baseFile.setName(originalFilename);
                baseFile.setOpen(cqsxyhFilenameMapEntity.getIsOpen());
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
        // A null clientType, 1 or 4 uses the PC switch and any other value the mobile switch; the
        // switch must equal 1, so null or 0 ends the call before any file lookup.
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
        CqsxyhFilenameMapEntity cqsxyhFilenameMapEntity = cqsxyhFilenameMapDao.getFilenameMap(mediaId);
        if (cqsxyhFilenameMapEntity != null) {
            // A mapping alone suffices: the entity gets the media id, the stored undecoded name
            // and a generic octet-stream type, with no download.
            baseFile = new SysBaseFileEntity();
            baseFile.setId(mediaId);
            baseFile.setName(cqsxyhFilenameMapEntity.getFilename());
            baseFile.setContentType("application/octet-stream");
        }else{
        	baseFile = sysBaseFileService.queryObject(mediaId);
        }
        // 文件不存在时需提示
        if (baseFile == null) {
            return R.error("文件id不存在");
        }
        // clientType is passed through to getPreviewFile as given, including null.
        return EcologyUtils.getPreviewFile(baseFile, null, clientType,baseUser, request, null,msgSetting.getFilePreviewOutsysid());
    }
	
	@Override
    public R shareFile(SysBaseUserEntity baseUser, List<String> fileids, String groupid, String touserids, String togroupids) throws Exception {
        return R.ok();
    }
}
