/*
 * Declares optional customer-specific versions of file saving, fetching, sharing, preview,
 * editing, deletion and the chat-file send check. AbstractSysCustomBaseFileServiceImpl is a base
 * for them in which the six file operations throw and the send check returns null.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 客户定制的文件服务（可选bean）：方法抛UnsupportedOperationException时，SysBaseFileServiceImpl按默认逻辑处理
 */
public interface SysCustomBaseFileService {

	/**
	 * Gets the upload stream with its declared size, the target file and the original name and
	 * content type, and returns the stored file entity.
	 */
	SysBaseFileEntity saveFile(InputStream is, long filesize, File destination, int from, String originalFilename,
			String contentType, boolean open, MediaType mediaType, String parentId) throws Exception;

	SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity baseUser, String mediaId, String thumbnail,
			boolean isOpen, String groupid, boolean incloudStream, boolean gettemp) throws Exception;

	R shareFile(SysBaseUserEntity baseUser, List<String> fileids, String groupid, String touserids, String togroupids) throws Exception;

	R preview(SysBaseUserEntity baseUser, Integer clientType, HttpServletRequest request, String mediaId, String groupid) throws Exception;

	R editFile(SysBaseUserEntity baseUser, Integer clientType, HttpServletRequest request, String mediaId, String groupid) throws Exception;

	/**
	 * Deletes by media id for the given user id, with the current request.
	 */
	R deleteFile(String mediaId, String userid, HttpServletRequest request) throws Exception;

	/**
	 * Returns a boxed Boolean so that an implementation can answer null and leave the decision to
	 * its caller, as the base class does.
	 */
	Boolean hasChatFileSendRight(SysBaseUserEntity baseUser);
}
