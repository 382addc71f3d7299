/*
 * Repairs stored file records whose recorded disk path no longer exists after files were moved to
 * a new storage root. getFile checks the media id and, when it is not numeric, does not start with
 * "/" and a new root is configured, calls repairMigratedFile, logging and swallowing any failure
 * there. repairMigratedFile cuts a relative suffix from the recorded path. It then either points
 * the record at an existing copy under the new root or moves the file there from the chat folder
 * of the upload path. updateDbPath saves the new path and evicts the cached record.
 */
package com.zalmevel.emobile.module.csdev.kmyl2744799.service.impl;

import com.zalmevel.emobile.common.util.PropertiesUtils;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.csdev.kmyl2744799.dao.KMChatBaseFileDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.impl.AbstractSysCustomBaseFileServiceImpl;
import com.zalmevel.emobile.module.sys.util.SysBaseFileShardingUtil;

import java.io.File;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class KMBaseFileServiceImpl extends AbstractSysCustomBaseFileServiceImpl {
	/**
	 * Read once when the class loads; a blank value turns repair off in getFile. It is joined to
	 * the suffix by plain concatenation with no separator added, so the suffix must supply the
	 * leading separator.
	 */
	private static final String NEW_ROOT = PropertiesUtils.getProperty("csdev/kmyl2744799/kmyl2744799.properties", "emobile.kmyl2744799.newpath");
	private static final String CHAT_DIR = "chat";
	protected  Logger logger = LoggerFactory.getLogger(KMBaseFileServiceImpl.class);
	
	@Autowired
	private KMChatBaseFileDao kMChatBaseFileDao;

	@Override
	public SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity baseUser ,String mediaId, String thumbnail, boolean isOpen, String groupid,  boolean incloudStream, boolean gettemp)
			throws Exception {
		if (!RegexUtil.isNumeric(mediaId)
				&& !mediaId.startsWith("/")
				&& StringUtils.isNotBlank(NEW_ROOT)) {
			try {
				repairMigratedFile(mediaId);
			} catch (Exception e) {
				logger.error("KMBaseFileServiceImpl repair error, mediaId:" + mediaId, e);
			}
		}
		throw new UnsupportedOperationException();
	}

	//修复迁移后数据库中路径失效的文件
	private SysBaseFileEntity repairMigratedFile(String mediaId) throws Exception {
		SysBaseFileEntity baseFile = FileUtils.getFileInfo(mediaId);
		if (baseFile == null) {
			return baseFile;
		}
		// Work continues only when the storage status is 4 or the update user is "-1", the same
		// values updateDbPath writes; any other record is returned unchanged.
		if (!Integer.valueOf(4).equals(baseFile.getStorageStatus()) && !"-1".equals(baseFile.getUpdateUserId())) {
			return baseFile;
		}
		String dbPath = baseFile.getPath();
		if (StringUtils.isBlank(dbPath)) {
			return baseFile;
		}
		File dbFile = new File(dbPath);
		// A recorded path that still exists needs no repair.
		if (dbFile.exists()) {
			return baseFile;
		}
		String suffix;
		// The first "chat" anywhere in the path is used, even inside a longer name. For example
		// "/data/upload/chat/x/a.jpg" gives the suffix "/x/a.jpg".
		if (dbPath.contains(CHAT_DIR)) {
			suffix = dbPath.substring(dbPath.indexOf(CHAT_DIR) + CHAT_DIR.length());
		} else if (dbPath.startsWith(NEW_ROOT) && dbPath.length() > NEW_ROOT.length()) {
			suffix = dbPath.substring(NEW_ROOT.length());
		} else {
			return baseFile;
		}
		if (StringUtils.isBlank(suffix)) {
			return baseFile;
		}
		File newFile = new File(NEW_ROOT + suffix);
		File oldFile = new File(SysCacheUtils.getUploadPath() + File.separator + CHAT_DIR + suffix);
		// If a copy already exists under the new root, only the record changes and no file is
		// moved.
		if (newFile.exists() && newFile.isFile()) {
			updateDbPath(baseFile, newFile.getCanonicalPath());
			logger.info("KMBaseFileServiceImpl repair done, mediaId:" + mediaId + ", newPath:" + newFile.getCanonicalPath());
			return baseFile;
		}
		// Otherwise the file is moved from the upload path's chat folder, creating missing parent
		// folders first; a failed move throws, and getFile logs it.
		if (oldFile.exists() && oldFile.isFile()) {
			File parent = newFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			org.apache.commons.io.FileUtils.moveFile(oldFile, newFile);
			// The record is rewritten only when the canonical target differs from the recorded
			// path. It is skipped when the record already named the new-root path and only the
			// file was missing there.
			if (!newFile.getCanonicalPath().equals(dbFile.getCanonicalPath())) {
				updateDbPath(baseFile, newFile.getCanonicalPath());
			}
			logger.info("KMBaseFileServiceImpl move back done, mediaId:" + mediaId + ", path:" + newFile.getCanonicalPath());
		}
		return baseFile;
	}

	/**
	 * The status 4 and the "-1" marker are written so that the filter in repairMigratedFile
	 * accepts this record again on a later call. The cache is cleared after the DAO write, so the
	 * next lookup reloads the updated row.
	 */
	private void updateDbPath(SysBaseFileEntity baseFile, String newPath) throws Exception {
		baseFile.setPath(newPath);
		baseFile.setUpdateTime(new Date());
		baseFile.setUpdateUserId("-1");
		baseFile.setStorageStatus(4);
		baseFile.setTableName(SysBaseFileShardingUtil.getTableName(baseFile.getId()));
		kMChatBaseFileDao.doHasMoveShard(baseFile);
		CommonCacheUtils.removeCache(CommonCacheModule.BASE_FILE, baseFile.getId());
	}

}
