/*
 * Gives customization classes a base to extend, so that a subclass overrides only the operations
 * it changes. Until a method is overridden, each file operation throws
 * UnsupportedOperationException and hasChatFileSendRight returns null. A subclass that overrides
 * nothing therefore sends every call back to the default logic.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysCustomBaseFileService;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 客户定制文件服务的基类：未重写的方法抛UnsupportedOperationException，由SysBaseFileServiceImpl按默认逻辑处理
 */
public abstract class AbstractSysCustomBaseFileServiceImpl implements SysCustomBaseFileService {

	@Override
	public SysBaseFileEntity saveFile(InputStream is, long filesize, File destination, int from, String originalFilename,
			String contentType, boolean open, MediaType mediaType, String parentId) throws Exception {
		// The exception is the signal to fall back, so an override should let it escape only when
		// it wants the default save to run.
		throw new UnsupportedOperationException();
	}

	@Override
	public SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity baseUser, String mediaId, String thumbnail,
			boolean isOpen, String groupid, boolean incloudStream, boolean gettemp) throws Exception {
		// The same signal as in saveFile: the default fetch runs instead.
		throw new UnsupportedOperationException();
	}

	@Override
	public R shareFile(SysBaseUserEntity baseUser, List<String> fileids, String groupid, String touserids, String togroupids) throws Exception {
		// Throwing sends the share to the default logic.
		throw new UnsupportedOperationException();
	}

	@Override
	public R preview(SysBaseUserEntity baseUser, Integer clientType, HttpServletRequest request, String mediaId, String groupid) throws Exception {
		// Throwing sends the preview to the default logic.
		throw new UnsupportedOperationException();
	}

	@Override
	public R editFile(SysBaseUserEntity baseUser, Integer clientType, HttpServletRequest request, String mediaId, String groupid) throws Exception {
		// Throwing sends the edit to the default logic.
		throw new UnsupportedOperationException();
	}

	@Override
	public R deleteFile(String mediaId, String userid, HttpServletRequest request) throws Exception {
		// Throwing sends the deletion to the default logic.
		throw new UnsupportedOperationException();
	}

	/**
	 * 是否有发送聊天文件的权限，null表示不由定制服务决定
	 */
	@Override
	public Boolean hasChatFileSendRight(SysBaseUserEntity baseUser) {
		// Returns null rather than false, so that having no override can be told apart from a
		// refusal.
		return null;
	}
}
