/*
 * Declares file storage, retrieval, preview and sharing operations for SysBaseFileEntity records,
 * extending BaseService with that entity type. Three saveFile overloads accept either a
 * MultipartFile upload or a File, together with a target directory, a move flag, a media type, a
 * type string, a download count and a MIME type; the third overload adds a chat-file source and a
 * source id. The getFile overloads and gettemp take the request, the acting user and a dialog uid.
 * Every method declares throws Exception except createPreview.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.api.service.BaseService;
import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

public interface SysBaseFileService extends BaseService<SysBaseFileEntity>{
	
	List<SysBaseFileEntity> queryByMap(Map<String, Object> map)throws Exception;
	
	/**
	 * The File overload below uses the same parameter order after its first argument, so switching
	 * between an upload and a file on disk changes only that first argument.
	 */
	SysBaseFileEntity saveFile(MultipartFile multipartFile,File targetDir,boolean move,MediaType mediaType,String type,int downloadCount,String mimeType) throws Exception;
	
	SysBaseFileEntity saveFile(File file,File targetDir,boolean move,MediaType mediaType,String type,int downloadCount,String mimeType) throws Exception;
	
	SysBaseFileEntity saveFile(File file,File targetDir,boolean move,MediaType mediaType,String type,int downloadCount,String mimeType,String chatFileSource,String sourceId) throws Exception;
	
	R createGroupAvatar(String dialogId, SysBaseUserEntity curryBaseUser, HttpServletRequest request)throws Exception;
	
	SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity sysBaseUserEntity, String dialogUid, String dialogType,
			boolean thumbnail, String showDownloadHistory) throws Exception;
	
	/**
	 * Same parameters as the previous getFile, plus a trailing replace flag.
	 */
	SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity sysBaseUserEntity, String dialogUid, String dialogType,
			boolean thumbnail, String showDownloadHistory,boolean replace) throws Exception;
	
	SysBaseFileEntity gettemp(HttpServletRequest request,SysBaseUserEntity curryBaseUser, String dialogUid) throws Exception;
	
	/**
	 * Unlike the getFile overloads, it takes explicit checkRight and temp flags from the caller.
	 */
	SysBaseFileEntity doGetFileEntity(HttpServletRequest request, SysBaseUserEntity curryBaseUser, String dialogUid, String dialogType,
			boolean thumbnail, String showDownloadHistory, boolean checkRight, boolean temp)throws Exception;
	
	/**
	 * Declared without throws, so an implementation can report failure only through an unchecked
	 * exception or its return value.
	 */
	SysBaseFileEntity createPreview(SysBaseFileEntity entity, boolean temp,MediaType mediaType);
	
	String createPreviewBase64(SysBaseFileEntity sysBaseFile, MediaType mediaType) throws Exception;
	
	R updateGroupAvatar(String dialogUid,String avatar,SysBaseUserEntity sysBaseUserEntity,HttpServletRequest request)throws Exception;

	R preview(SysBaseUserEntity sysBaseUserEntity,HttpServletRequest request,String dialogUid,Integer pageIndex, String type, String showDownloadHistory)throws Exception;

	R editFile(SysBaseUserEntity sysBaseUserEntit, HttpServletRequest request, String fileUid, Integer versionIndex,String type)throws Exception;

	R shareFile(SysBaseUserEntity sysBaseUserEntity, List<String> dialogUidList, String targetUid, String targetType, String sendType)throws Exception;

	R saveFileToCloudDisk(SysBaseUserEntity sysBaseUserEntity, String dialogUid, HttpServletRequest request, String targetTpkey)throws Exception;

	void cleanHasDeleteFile(Date createTimeBegin) throws Exception;

	R checkmove(String fileUid, String dialogUid)throws Exception;

	R domove(String fileUid, String dialogUid)throws Exception;

	R checkbill(SysBaseUserEntity sysBaseUserEntity, HttpServletRequest request, String fileUid, String toTpKey,Integer totype,String tokey)throws Exception;

	R revokeFileForMsg(String dialogUid, String msgUid, HttpServletRequest request)throws Exception;

	R deleteFileForMonitor(String fileId, SysBaseUserEntity sysBaseUserEntity, HttpServletRequest request)throws Exception;

	SysBaseFileEntity queryThumbnail(String dialogUid)throws Exception;
	
	/**
	 * None of the AllTables queries take a table argument, and only the backup query receives a
	 * shard count from the caller.
	 */
	List<SysBaseFileEntity> queryFilesNeedToBackupAllTables(int shardCount) throws Exception;
	
	List<SysBaseFileEntity> queryFilesNeedToUploadToOSSAllTables() throws Exception;

    List<SysBaseFileEntity> queryFilesNeedToUploadDeleteAllTables() throws Exception;
    
    List<SysBaseFileEntity> queryChatFileByDateBeforeAllTables(Date lastTime, int fileType, boolean thumbnail) throws Exception;
    
    /**
     * Both update methods return an int and take a deleteTime; the batch form takes a list of ids
     * instead of one.
     */
    int updateFileDeleteByIdSharded(String fileId, Date deleteTime) throws Exception;
    
    int updateFileDeleteBatchSharded(List<String> ids, Date deleteTime) throws Exception;
    
    int saveBatchRegister(List<SysBaseFileEntity> entityList) throws Exception;
}
