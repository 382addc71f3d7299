/*
 * Builds storage and temporary paths under the upload directory, and maps short-lived temp ids to
 * file ids through the default cache. It looks up file and thumbnail records cache-first and
 * writes files to HTTP responses, either whole or as one byte range. Both render pairs use
 * setHeaders for the content type and download name, and each render method closes the given
 * stream when it returns. Temp files and download directories each get a new uuid directory, which
 * the caller removes with its contents after use.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 文件存储路径、临时文件、文件信息与文件输出
 */
public class FileUtils {

	private static final String TEMP_DIR = "temp";

	/** 临时文件id缓存前缀，临时id对应文件id */
	private static final String TEMP_FILE_PREFIX = "tempfile_";

	/** 临时文件id有效期（秒） */
	private static final int TEMP_FILE_TIMEOUT = 30 * 60;

	private static final String THUMBNAIL_PREFIX = "thumbnail_";

	/**
	 * 上传目录下的相对路径：来源/年月/日/uuid
	 */
	public static String getSuffixFilePath(int from) {
		// The separator is literal text in the date pattern. The result is
		// "<from>/yyyyMM/dd/<uuid>" with the platform separator; for example, from 3 gives
		// "3/yyyyMM/dd/" followed by a new uuid.
		String date = new SimpleDateFormat("yyyyMM" + File.separator + "dd").format(new Date());
		return from + File.separator + date + File.separator + IdUtils.getUuidByJdk(true);
	}

	/**
	 * 新文件的存储路径：上传目录/来源/年月/日/uuid
	 */
	public static String getFilePath(int from) throws Exception {
		return SysCacheUtils.getUploadPath() + File.separator + getSuffixFilePath(from);
	}

	/**
	 * 新文件（缩略图等）的存储路径
	 */
	public static String getUploadFilePath() throws Exception {
		return getFilePath(0);
	}

	/**
	 * 临时文件目录：上传目录/temp
	 */
	public static String getTempFileDir() throws Exception {
		return new File(SysCacheUtils.getUploadPath() + File.separator + TEMP_DIR).getAbsolutePath();
	}

	/**
	 * 云存储文件下载目录：临时目录下新建的目录，用后连同目录删除
	 */
	public static String getDownloadFileDir() throws Exception {
		// Each call creates a new uuid directory, so concurrent downloads get separate folders.
		File dir = new File(getTempFileDir() + File.separator + IdUtils.getUuidByJdk(true));
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 临时文件，位于临时目录下新建的目录中，用后连同目录删除
	 */
	public static File getTempFile() throws Exception {
		return getTempFileByName(IdUtils.getUuidByJdk(true) + ".tmp");
	}

	public static File getTempFile(String fileType) throws Exception {
		return getTempFileByName(IdUtils.getUuidByJdk(true) + "." + fileType);
	}

	public static File getTempFileByName(String name) throws Exception {
		// Only the new parent directory is created, not the file itself. Two calls with the same
		// name therefore still give different paths.
		File dir = new File(getTempFileDir() + File.separator + IdUtils.getUuidByJdk(true));
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * 为文件生成临时访问id（/emp/api/media/gettemp?fileId=）
	 */
	public static String getTempByFileId(String fileId) {
		String tempId = IdUtils.getUuidByJdk(true);
		// The cache entry maps "tempfile_"+tempId to fileId with a 1800-second timeout;
		// getFileIdByTemp reads the same key.
		CommonCacheUtils.makeCacheWithTimeout(CommonCacheModule.DEFAULTCACHE, TEMP_FILE_PREFIX + tempId, fileId, TEMP_FILE_TIMEOUT);
		return tempId;
	}

	public static String getFileIdByTemp(String tempId) {
		return (String) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, TEMP_FILE_PREFIX + tempId);
	}

	/**
	 * 临时目录下名为filePath的目录中的文件（或该文件本身）
	 */
	public static String getFilePathByTemp(String filePath) throws Exception {
		File file = new File(getTempFileDir() + File.separator + filePath);
		if (file.isDirectory()) {
			// With several files, the one returned depends on listFiles order, which Java does not
			// specify. An empty or unreadable directory gives null.
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				return files[0].getAbsolutePath();
			}
			return null;
		}
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/**
	 * 文件信息，先取缓存；不存在返回null
	 */
	public static SysBaseFileEntity getFileInfo(String mediaId) throws Exception {
		// Only found records are cached, so a missing id queries the service on every call.
		if (StringUtils.isBlank(mediaId)) {
			return null;
		}
		SysBaseFileEntity baseFile = (SysBaseFileEntity) CommonCacheUtils.getCache(CommonCacheModule.BASE_FILE, mediaId);
		if (baseFile == null) {
			baseFile = SpringApplicationContext.getBean(SysBaseFileService.class).queryObject(mediaId);
			if (baseFile != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.BASE_FILE, mediaId, baseFile);
			}
		}
		return baseFile;
	}

	/**
	 * 文件的缩略图信息，先取缓存；无缩略图返回null
	 */
	public static SysBaseFileEntity getThumbnailFileInfo(String mediaId) throws Exception {
		// The "thumbnail_" prefix keeps the thumbnail record apart from the file's own record in
		// the same BASE_FILE cache. As in getFileInfo, a missing thumbnail is not cached.
		SysBaseFileEntity thumbnail = (SysBaseFileEntity) CommonCacheUtils.getCache(CommonCacheModule.BASE_FILE, THUMBNAIL_PREFIX + mediaId);
		if (thumbnail == null) {
			thumbnail = SpringApplicationContext.getBean(SysBaseFileService.class).queryThumbnail(mediaId);
			if (thumbnail != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.BASE_FILE, THUMBNAIL_PREFIX + mediaId, thumbnail);
			}
		}
		return thumbnail;
	}

	public static String getFileBase64(File file) throws Exception {
		return Base64.getEncoder().encodeToString(org.apache.commons.io.FileUtils.readFileToByteArray(file));
	}

	public static String getFileBase64(org.springframework.web.multipart.MultipartFile file) throws Exception {
		return Base64.getEncoder().encodeToString(file.getBytes());
	}

	/**
	 * 文件扩展名：记录的扩展名，无则取文件名最后一个点之后
	 */
	public static String getFileExtension(SysBaseFileEntity baseFile) {
		if (StringUtils.isNotBlank(baseFile.getExtension())) {
			return baseFile.getExtension();
		}
		String name = StringUtils.defaultString(baseFile.getName());
		// "a.tar.gz" gives "gz", "readme" gives null and "name." gives an empty string.
		return name.lastIndexOf(".") > -1 ? name.substring(name.lastIndexOf(".") + 1) : null;
	}

	public static void normalRender(HttpServletRequest request, HttpServletResponse response, File file, SysBaseFileEntity baseFile) throws Exception {
		// normalRender also closes the stream; closing a FileInputStream a second time has no
		// further effect.
		try (InputStream is = new FileInputStream(file)) {
			normalRender(request, response, is, file.length(), baseFile);
		}
	}

	/**
	 * 输出整个文件
	 */
	public static void normalRender(HttpServletRequest request, HttpServletResponse response, InputStream is, long size, SysBaseFileEntity baseFile) throws Exception {
		try {
			setHeaders(response, baseFile);
			// Content-Length comes from the size argument, not from the bytes copied, so it must
			// match the stream's length.
			response.setHeader("Content-Length", String.valueOf(size));
			OutputStream os = response.getOutputStream();
			IOUtils.copyLarge(is, os);
			os.flush();
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	public static void rangeRender(HttpServletRequest request, HttpServletResponse response, File file, SysBaseFileEntity baseFile) throws Exception {
		try (InputStream is = new FileInputStream(file)) {
			rangeRender(request, response, is, file.length(), baseFile);
		}
	}

	/**
	 * 按请求头Range（bytes=start-end）输出文件的一段，206
	 */
	public static void rangeRender(HttpServletRequest request, HttpServletResponse response, InputStream is, long size, SysBaseFileEntity baseFile) throws Exception {
		try {
			// With no Range header the string is empty and the defaults stand, so the whole file
			// is sent as a 206 covering 0 to size-1.
			String range = StringUtils.defaultString(request.getHeader("Range")).trim();
			long start = 0;
			long end = size - 1;
			if (range.startsWith("bytes=")) {
				try {
					// Only the first range of a list is served. For size 1000: "bytes=0-499" gives
					// 0..499, "bytes=500-" gives 500..999, "bytes=-200" gives the last 200 bytes
					// 800..999, and "bytes=900-2000" is clamped to 900..999.
					String[] se = range.substring(6).split(",")[0].split("-", 2);
					if (StringUtils.isBlank(se[0])) {
						// A suffix larger than the file, such as "-5000" on 1000 bytes, starts at
						// 0.
						start = Math.max(0, size - Long.parseLong(se[1].trim()));
					} else {
						start = Long.parseLong(se[0].trim());
						if (se.length > 1 && StringUtils.isNotBlank(se[1])) {
							end = Math.min(Long.parseLong(se[1].trim()), size - 1);
						}
					}
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					// Unparseable ranges such as "bytes=abc" or "bytes=-" set start to size, so
					// the check below answers 416.
					start = size;
				}
			}
			// This also catches an empty file (end is -1) and a start past the last byte. No body
			// or type headers are written in that case.
			if (start > end || start >= size) {
				response.setStatus(416);
				response.setHeader("Content-Range", "bytes */" + size);
				return;
			}
			long length = end - start + 1;
			response.setStatus(206);
			setHeaders(response, baseFile);
			response.setHeader("Accept-Ranges", "bytes");
			response.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + size);
			response.setHeader("Content-Length", String.valueOf(length));
			OutputStream os = response.getOutputStream();
			// copyLarge skips the first start bytes of the stream and then copies length bytes, so
			// the stream must be positioned at byte 0.
			IOUtils.copyLarge(is, os, start, length);
			os.flush();
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	private static void setHeaders(HttpServletResponse response, SysBaseFileEntity baseFile) throws Exception {
		String contentType = StringUtils.defaultIfBlank(baseFile.getContentType(), "application/octet-stream");
		String name = StringUtils.defaultString(baseFile.getName());
		response.setContentType(contentType);
		// The filename* form carries the UTF-8 name. URLEncoder turns spaces into "+", which is
		// changed to "%20", so "my file.pdf" is sent as "my%20file.pdf".
		response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
	}
}
