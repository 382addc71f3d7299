/*
 * Stores file records and serves, previews, moves and deletes the files behind them, for uploads,
 * group avatars, previews, edits and invoice checks. Each record lives either in the main
 * em_sys_base_file table or in a yearly shard that SysBaseFileShardingUtil picks from a file id or
 * parent id, so every CRUD and bulk method first resolves a table and then calls the matching
 * plain or Shard DAO method. An optional SysCustomBaseFileService bean is looked up once and tried
 * first on most public paths; it hands control back to the built-in logic only by throwing
 * UnsupportedOperationException. Bulk jobs loop over all active table names and merge or sum their
 * results.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.api.service.impl.AbstractBaseServiceImpl;
import com.zalmevel.emobile.common.avatar.AvatarGenerator;
import com.zalmevel.emobile.common.avatar.AvatarModel;
import com.zalmevel.emobile.common.avatar.AvatarParam;
import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.common.media.MediaUtils;
import com.zalmevel.emobile.common.util.CommUtils;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.threadpool.TaskThreadPool;
import com.zalmevel.emobile.core.util.AvatarUtil;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.EcologyUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.HrmClientSettingUtil;
import com.zalmevel.emobile.core.util.IntegrateCacheUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.integrate.service.IntegrateOutsysInfoService;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;
import com.zalmevel.emobile.module.oss.util.OssUtils;
import com.zalmevel.emobile.module.setting.entity.SettingHrmDataInterfaceEntity;
import com.zalmevel.emobile.module.sys.dao.SysBaseFileDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileStorageStatusConsts;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.entity.SysFileEcRelateEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.scheduling.SysBaseFileUploadToOSSTask;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;
import com.zalmevel.emobile.module.sys.service.SysCustomBaseFileService;
import com.zalmevel.emobile.module.sys.service.SysFileEcRelateService;
import com.zalmevel.emobile.module.sys.service.SysMsgSettingService;
import com.zalmevel.emobile.module.sys.util.SysBaseFileShardingUtil;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service behind SysBaseFileService: routes each record operation to the main table or a
 * year shard, and gives an optional custom file service the first chance on saves, downloads,
 * shares, previews, edits and deletes.
 */
@Service
public class SysBaseFileServiceImpl extends AbstractBaseServiceImpl<SysBaseFileEntity> implements SysBaseFileService {

	/**
	 * Cache-key prefix; "thumbnail_" plus a parent file id maps to that file's thumbnail record in
	 * the BASE_FILE cache.
	 */
	private static final String THUMBNAIL_PREFIX = "thumbnail_";
	/**
	 * ImageIO format name for video frames, and also the extension the code appends when it looks
	 * for a picture thumbnail written by a Thumbnails builder.
	 */
	private static final String THUMBNAIL_FORMAT_NAME = "JPEG";
	/**
	 * Content type stored on every thumbnail record created by createPreview.
	 */
	private static final String THUMBNAIL_CONTENT_TYPE = "image/jpeg";

	@Autowired
	private SysBaseFileDao sysBaseFileDao;

	/**
	 * Custom override bean, or null when none is defined; written before triedGetBean so a reader
	 * that sees the flag as true also sees the bean.
	 */
	private volatile SysCustomBaseFileService customFileService;
	/**
	 * Set once the lookup has run, whether or not a bean was found, so a missing bean is never
	 * looked up again.
	 */
	private volatile boolean triedGetBean = false;

	/**
	 * Lazy, like msgSettingService below; only getId2BaseUserMapByOARequest calls it, for the OA
	 * organisation lookup.
	 */
	@Resource
	@Lazy
	private IntegrateOutsysInfoService integrateOutsysInfoService;
	@Resource
	private SysBaseUserTokenService sysBaseUserTokenService;
	@Resource
	private SysFileEcRelateService sysFileEcRelateService;
	@Resource
	@Lazy
	private SysMsgSettingService msgSettingService;

	/**
	 * get SysCustomBaseFileService: Lazy get and cache
	 * @return SysCustomBaseFileService
	 */
	protected SysCustomBaseFileService getCustomBaseFileService() {
		// Fast path without locking once the lookup is done; both fields are volatile so an
		// unsynchronized read sees the published values.
		if (triedGetBean) {
			return customFileService;
		}
		// Double-checked locking: only the first thread to get here calls getBean; threads waiting
		// on the lock see triedGetBean already true and skip the lookup.
		synchronized (this) {
			if (!triedGetBean) {
				try {
					customFileService = SpringApplicationContext.getBean(SysCustomBaseFileService.class);
				} catch (NoSuchBeanDefinitionException e) {
					customFileService = null;
				}
				triedGetBean = true;
			}
		}
		return customFileService;
	}

	@Override
	public BaseDao<SysBaseFileEntity> getDao() {
		return sysBaseFileDao;
	}

	/**
	 * 新增文件记录，根据 id 自动路由到按年份分表
	 */
	@Override
	@Transactional
	public int save(SysBaseFileEntity t) throws Exception {
		// A blank id gets a sharding-aware id, because the id alone decides which table the record
		// lands in and later reads, updates and deletes locate it the same way.
		if (StringUtils.isBlank(t.getId())) {
			t.setId(SysBaseFileShardingUtil.generateFileId());
		}
		String tableName;
		if (StringUtils.isNotBlank(t.getParentId())) {
			// Child records such as thumbnails are placed by their parent's id, so queryByMap with
			// parentId can find them in the parent's table.
			tableName = SysBaseFileShardingUtil.getTableName(t.getParentId());
			// 缩略图跟随父文件同表：当父文件不在主表、且年份与当前 id 的年份不同时，
			// 重新生成缩略图 id 使其落入与父文件相同的年份
			if (!"em_sys_base_file".equals(tableName)) {
				int parentYear = SysBaseFileShardingUtil.extractYear(t.getParentId());
				int currentYear = SysBaseFileShardingUtil.extractYear(t.getId());
				// Re-issues the id only when both years can be read (positive) and differ; for
				// example a parent id of year 2023 and a fresh id of year 2024 yields a new id
				// generated for 2023, keeping id and table consistent.
				if (parentYear > 0 && currentYear > 0 && parentYear != currentYear) {
					t.setId(SysBaseFileShardingUtil.generateFileId(parentYear));
				}
			}
		} else {
			// Records without a parent go to whatever table the util picks for new records.
			tableName = SysBaseFileShardingUtil.getTableNameForNewRecord();
		}
		if (!"em_sys_base_file".equals(tableName)) {
			// The shard table may not exist yet (for example the first record of a year), so it is
			// created on demand before the insert.
			SysBaseFileShardingUtil.ensureTableExists(tableName);
			// saveShard takes the target table from the entity, so tableName must be set before
			// the call.
			t.setTableName(tableName);
			return sysBaseFileDao.saveShard(t);
		}
		// Main-table records use the generic insert from AbstractBaseServiceImpl.
		return super.save(t);
	}

	/**
	 * 按 id 年份定位分表查询
	 */
	@Override
	public SysBaseFileEntity queryObject(Object id) throws Exception {
		String fileId = String.valueOf(id);
		// The table is derived from the id alone; there is no fallback search in other tables if
		// the record is not in the computed one.
		String tableName = SysBaseFileShardingUtil.getTableName(fileId);
		if ("em_sys_base_file".equals(tableName)) {
			return sysBaseFileDao.queryObject(fileId);
		}
		return sysBaseFileDao.queryObjectShard(fileId, tableName);
	}

	/**
	 * 按 id 年份定位分表更新
	 */
	@Override
	@Transactional
	public int update(SysBaseFileEntity t) throws Exception {
		// Routing uses t.getId(), so the entity passed in must carry its id; the shard update
		// reads its table from the entity.
		String tableName = SysBaseFileShardingUtil.getTableName(t.getId());
		if ("em_sys_base_file".equals(tableName)) {
			return super.update(t);
		}
		t.setTableName(tableName);
		return sysBaseFileDao.updateShard(t);
	}

	/**
	 * 批量保存，id 为空时生成 uuid
	 */
	@Override
	@Transactional
	public int saveBatchRegister(List<SysBaseFileEntity> list) throws Exception {
		// Null or empty list is a no-op returning 0.
		if (list == null || list.isEmpty()) {
			return 0;
		}
		for (SysBaseFileEntity t : list) {
			if (StringUtils.isBlank(t.getId())) {
				// Missing ids are filled with JDK UUIDs rather than SysBaseFileShardingUtil ids,
				// and the whole list then goes to a single saveBatch call with no per-record table
				// routing.
				t.setId(IdUtils.getUuidByJdk(true));
			}
		}
		return sysBaseFileDao.saveBatch(list);
	}

	/**
	 * 按 id 年份定位分表删除
	 */
	@Override
	@Transactional
	public int delete(Object id) throws Exception {
		String fileId = String.valueOf(id);
		String tableName = SysBaseFileShardingUtil.getTableName(fileId);
		if ("em_sys_base_file".equals(tableName)) {
			return sysBaseFileDao.delete(fileId);
		}
		return sysBaseFileDao.deleteShard(fileId, tableName);
	}

	// ==================== 分表路由查询方法 ====================

	/**
	 * 根据parentId查询文件 - 根据parentId的年份定位分表
	 */
	@Override
	public List<SysBaseFileEntity> queryByMap(Map<String, Object> params) throws Exception {
		// Only the parentId key drives routing; when it points to a shard, the rest of params is
		// not passed on and only the parent-id query runs there.
		String parentId = (String) params.get("parentId");
		if (StringUtils.isNotBlank(parentId)) {
			String tableName = SysBaseFileShardingUtil.getTableName(parentId);
			if (!"em_sys_base_file".equals(tableName)) {
				return sysBaseFileDao.queryByParentIdShard(parentId, tableName);
			}
		}
		// No parentId, or a parent in the main table, falls back to the generic map query on the
		// main table.
		return sysBaseFileDao.queryByMap(params);
	}

	/**
	 * 查询文件缩略图 - 根据fileId的年份定位分表
	 */
	@Override
	public SysBaseFileEntity queryThumbnail(String id) throws Exception {
		// Blank id returns null without touching the DAO.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		String tableName = SysBaseFileShardingUtil.getTableName(id);
		if ("em_sys_base_file".equals(tableName)) {
			return sysBaseFileDao.queryThumbnail(id);
		}
		return sysBaseFileDao.queryThumbnailShard(id, tableName);
	}

	/**
	 * 跨分表查询需要备份的文件 - 汇总主表和所有活跃分表的结果，受 limit 限制
	 */
	@Override
	public List<SysBaseFileEntity> queryFilesNeedToBackupAllTables(int limit) throws Exception {
		List<SysBaseFileEntity> result = new ArrayList<>();
		// Tables are visited in the order the util returns them, so earlier tables fill the limit
		// first.
		List<String> tables = SysBaseFileShardingUtil.getActiveTableNames();
		int remaining = limit;
		for (String table : tables) {
			// Stops visiting tables once the limit is reached; a non-positive limit returns an
			// empty list without querying.
			if (remaining <= 0) {
				break;
			}
			List<SysBaseFileEntity> sub;
			if ("em_sys_base_file".equals(table)) {
				sub = sysBaseFileDao.queryFilesNeedToBackup(remaining);
			} else {
				sub = sysBaseFileDao.queryFilesNeedToBackupShard(remaining, table);
			}
			if (sub != null && !sub.isEmpty()) {
				result.addAll(sub);
				// Each later table is asked only for what is left: with limit 100 and 60 rows from
				// the first table, the next table is queried with 40.
				remaining -= sub.size();
			}
		}
		return result;
	}

	/**
	 * 跨分表查询需要上传OSS的文件 - 汇总主表和所有活跃分表的结果
	 */
	@Override
	public List<SysBaseFileEntity> queryFilesNeedToUploadToOSSAllTables() throws Exception {
		List<SysBaseFileEntity> result = new ArrayList<>();
		// No limit here: every active table is queried and all rows are concatenated.
		for (String table : SysBaseFileShardingUtil.getActiveTableNames()) {
			List<SysBaseFileEntity> sub;
			if ("em_sys_base_file".equals(table)) {
				sub = sysBaseFileDao.queryFilesNeedToUploadToOSS();
			} else {
				sub = sysBaseFileDao.queryFilesNeedToUploadToOSSShard(table);
			}
			if (sub != null && !sub.isEmpty()) {
				result.addAll(sub);
			}
		}
		return result;
	}

	/**
	 * 跨分表查询需要上传删除OSS的文件 - 汇总主表和所有活跃分表的结果
	 */
	@Override
	public List<SysBaseFileEntity> queryFilesNeedToUploadDeleteAllTables() throws Exception {
		List<SysBaseFileEntity> result = new ArrayList<>();
		// Same unbounded merge over every active table as the OSS upload query above.
		for (String table : SysBaseFileShardingUtil.getActiveTableNames()) {
			List<SysBaseFileEntity> sub;
			if ("em_sys_base_file".equals(table)) {
				sub = sysBaseFileDao.queryFilesNeedToUploadDelete();
			} else {
				sub = sysBaseFileDao.queryFilesNeedToUploadDeleteShard(table);
			}
			if (sub != null && !sub.isEmpty()) {
				result.addAll(sub);
			}
		}
		return result;
	}

	/**
	 * 跨分表按创建时间查询历史消息文件 - 汇总主表和所有活跃分表的结果，受 limit 限制
	 */
	@Override
	public List<SysBaseFileEntity> queryChatFileByDateBeforeAllTables(Date dateBefore, int limit, boolean onlyUnDownload)
			throws Exception {
		// Initial capacity is the limit clamped to 0..1024, e.g. limit 5000 gives 1024 and limit
		// -3 gives 0, so a large limit does not pre-allocate a huge list.
		List<SysBaseFileEntity> result = new ArrayList<>(Math.min(Math.max(limit, 0), 1024));
		// Non-positive limit returns the empty list before any table is listed or queried.
		if (limit <= 0) {
			return result;
		}
		List<String> tables = SysBaseFileShardingUtil.getActiveTableNames();
		int remaining = limit;
		for (String table : tables) {
			if (remaining <= 0) {
				break;
			}
			List<SysBaseFileEntity> sub;
			if ("em_sys_base_file".equals(table)) {
				// onlyUnDownload picks the DAO variant for files not yet downloaded; the choice is
				// made per table, along with main versus shard.
				if (onlyUnDownload) {
					sub = sysBaseFileDao.queryChatFileByDateBeforeForUnDownload(dateBefore, remaining);
				} else {
					sub = sysBaseFileDao.queryChatFileByDateBefore(dateBefore, remaining);
				}
			} else {
				if (onlyUnDownload) {
					sub = sysBaseFileDao.queryChatFileByDateBeforeForUnDownloadShard(dateBefore, remaining, table);
				} else {
					sub = sysBaseFileDao.queryChatFileByDateBeforeShard(dateBefore, remaining, table);
				}
			}
			if (sub != null && !sub.isEmpty()) {
				result.addAll(sub);
				// Same shrinking budget as the backup query: each further table receives only the
				// remaining count.
				remaining -= sub.size();
			}
		}
		return result;
	}

	/**
	 * 按 id 年份定位分表更新删除状态
	 */
	@Override
	public int updateFileDeleteByIdSharded(String fileId, Date updateTime) throws Exception {
		String tableName = SysBaseFileShardingUtil.getTableName(fileId);
		if ("em_sys_base_file".equals(tableName)) {
			sysBaseFileDao.updateFileDeleteById(fileId, updateTime);
		} else {
			sysBaseFileDao.updateFileDeleteByIdShard(fileId, updateTime, tableName);
		}
		// Returns 1 whatever the DAO call reports; only an exception signals failure.
		return 1;
	}

	/**
	 * 批量更新删除状态 - 按表分组后分别执行
	 */
	@Override
	@Transactional
	public int updateFileDeleteBatchSharded(List<String> ids, Date updateTime) throws Exception {
		if (ids == null || ids.isEmpty()) {
			return 0;
		}
		// Ids are grouped by their target table, so one call can update rows spread over several
		// years.
		Map<String, List<String>> groups = SysBaseFileShardingUtil.groupIdsByTable(ids);
		int total = 0;
		for (Map.Entry<String, List<String>> entry : groups.entrySet()) {
			String table = entry.getKey();
			List<String> subIds = entry.getValue();
			// 每批最多 900 条
			int batchSize = 900;
			int size = subIds.size();
			if (size <= batchSize) {
				if ("em_sys_base_file".equals(table)) {
					total += sysBaseFileDao.updateFileDelete(subIds, updateTime);
				} else {
					total += sysBaseFileDao.updateFileDeleteShard(subIds, updateTime, table);
				}
			} else {
				// Ceiling division: 1901 ids give 3 batches, covering index ranges [0,900),
				// [900,1800) and [1800,1901); the last slice ends at size so a partial batch is
				// not overrun.
				int batchCount = (size % batchSize == 0) ? size / batchSize : size / batchSize + 1;
				for (int i = 1; i <= batchCount; i++) {
					// subList is a view of subIds, so the list must not be changed while the
					// batches run.
					List<String> sub = subIds.subList((i - 1) * batchSize, i == batchCount ? size : i * batchSize);
					if ("em_sys_base_file".equals(table)) {
						total += sysBaseFileDao.updateFileDelete(sub, updateTime);
					} else {
						total += sysBaseFileDao.updateFileDeleteShard(sub, updateTime, table);
					}
				}
			}
		}
		// Sum of the counts the DAO reports across all tables and batches.
		return total;
	}

	@Override
	public SysBaseFileEntity saveFile(MultipartFile file, File destination, boolean open, MediaType mediaType, String parentId, int from, String isdir) throws Exception {
		String originalFilename = "";
		try {
			// Literal '+' is swapped for '*' before URL-decoding so it is not turned into a space,
			// then restored; e.g. "a+b%20c.txt" becomes "a*b%20c.txt", decodes to "a*b c.txt", and
			// ends as "a+b c.txt".
			originalFilename = StringUtils.defaultIfBlank(file.getOriginalFilename(), "").replaceAll("\\+", "*");
			originalFilename = URLDecoder.decode(originalFilename, "UTF-8");
			originalFilename = originalFilename.replaceAll("\\*", "+");
		} catch (Exception e) {
			// If decoding throws (for example a malformed %-sequence) the raw client filename is
			// used unchanged.
			originalFilename = file.getOriginalFilename();// no decode
		}
		// copyToBaseFile closes the stream on its built-in path; the multipart size is only passed
		// on to a custom service, since the built-in path measures the written file.
		SysBaseFileEntity baseFile = copyToBaseFile(file.getInputStream(), file.getSize(), destination, from,
				originalFilename, file.getContentType(), open, mediaType, parentId, isdir);
		return baseFile;
	}

	@Override
	public SysBaseFileEntity saveFile(File file, File destination, boolean open, MediaType mediaType, String parentId, int from, String isdir) throws Exception {
		// Null name and content type: the stored name will come from the destination file's name
		// and contentType stays null.
		return this.saveFile(file, destination, open, mediaType, parentId, from, null, null, isdir);
	}

	@Override
	public SysBaseFileEntity saveFile(File file, File destination, boolean open, MediaType mediaType, String parentId, int from, String originalFilename, String contentType, String isdir) throws Exception {
		// The stream opened here is closed by copyToBaseFile's finally block on the built-in path.
		return copyToBaseFile(new FileInputStream(file), file.length(), destination, from, originalFilename, contentType, open, mediaType, parentId, isdir);
	}

	/**
	 * Writes the stream to disk, builds the record, saves it through save() (which picks the
	 * table) and may queue an asynchronous object-storage upload; returns the saved entity.
	 */
	private SysBaseFileEntity copyToBaseFile(InputStream is, long filesize, File destination, int from, String originalFilename, String contentType, boolean open, MediaType mediaType, String parentId, String isdir) throws Exception {
		// The custom service gets the same unread stream; if it throws
		// UnsupportedOperationException the built-in path reads that same stream, so it must not
		// have consumed it. Any other result, including null, is returned as is.
		if (getCustomBaseFileService() != null) {
			boolean keepService = false;
			SysBaseFileEntity customfile = null;
			try {
				customfile = getCustomBaseFileService().saveFile(is,filesize,destination,from,originalFilename,contentType,open,mediaType,parentId);
			} catch (UnsupportedOperationException e) {
				keepService = true;
			}
			if (!keepService) {
				return customfile;
			}
		}
		try {
			// A null destination gets a fresh path from FileUtils for this source code; an
			// existing directory is rejected, while a not-yet-existing path is accepted and
			// created by the copy.
			if (destination == null) {
				destination = new File(FileUtils.getFilePath(from));
			} else if (destination.exists() && !destination.isFile()) {
				throw new IllegalArgumentException("destination must be a file");
			}
			// A blank original name falls back to the destination file's own name.
			String fileName = originalFilename;
			if (StringUtils.isBlank(originalFilename)) {
				fileName = destination.getName();
			}
			// The extension is taken after the last dot of the name before any directory parts are
			// stripped; a name without a dot gets null.
			String extension = fileName.indexOf(".") > -1 ? fileName.substring(
					fileName.lastIndexOf(".") + 1, fileName.length()) : null;

			// commons-io creates missing parent directories and overwrites an existing file at the
			// destination.
			org.apache.commons.io.FileUtils.copyInputStreamToFile(is, destination);
			try{
				// Keeps only the last segment of a client path, first for backslashes then for
				// slashes; e.g. "C:\docs\a.pdf" becomes "a.pdf". A trailing separator leaves the
				// name unchanged because the last segment is blank or dropped by split.
				if(fileName.contains("\\")){
					String[] nameArry = fileName.split("\\\\");
					if(nameArry.length>1){
						String nametemp = nameArry[nameArry.length-1];
						if(StringUtils.isNotBlank(nametemp)){
							fileName = nametemp;
						}
					}
				}
				if(fileName.contains("/")){
					String[] nameArry = fileName.split("/");
					if(nameArry.length>1){
						String nametemp = nameArry[nameArry.length-1];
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
			// Size is read from the written file, not from the caller's filesize argument.
			baseFile.setSize(destination.length());
			// The canonical path is what later downloads, backups and path moves work on.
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
				// Any record with a parent id is flagged as a thumbnail, which also makes save()
				// place it in the parent's table.
				baseFile.setThumbnail(1);
			}
			// Only "1" or "true" mark a directory; anything else, including null, leaves isdir
			// unset.
			if ("1".equals(isdir)||"true".equals(isdir)) {
				baseFile.setIsdir(1);
			}
			// 新增文件备份状态默认为 0
			baseFile.setBackupStatus(0);
			// Starts as NOT_STORE; the upload task queued below is what can move it forward.
			baseFile.setStorageStatus(SysBaseFileStorageStatusConsts.NOT_STORE);
			// Must run before the upload task is queued, so the task gets an entity that already
			// has its id and table.
			this.save(baseFile);

			//  将文件上传到OSS中
			SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
			// The asynchronous upload is queued only when file storage is enabled (flag 1) and a
			// storage template is configured.
			if (new Integer(1).equals(baseSetting.getEnableFileStorage())
					&& baseSetting.getOssTemplate() != null) {
				TaskThreadPool.execute(new SysBaseFileUploadToOSSTask(baseSetting.getOssTemplate().getId(), baseFile));
			}

			return baseFile;
		} finally{
			// Closes the input stream whatever happens on the built-in path; close errors are
			// ignored.
			if (is != null) {
				try {is.close();} catch (Exception e) {}
			}
		}
	}

	@Override
	public R createGroupAvatar(String userIds, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception {
		// An empty user id list is rejected with error 5024 before any file work.
		if (StringUtils.isBlank(userIds))
			return ErrcodeUtil.getR(5024);

		R r = R.ok();

		// 用户
		String[] arrayUserId = userIds.split(",");
		int userLength = arrayUserId.length;
		// At most the first four ids are drawn; extra ids are ignored.
		if (userLength > 4)
			userLength = 4;

		AvatarParam avatarParam = new AvatarParam();
		avatarParam.setWidth(100);
		avatarParam.setHeight(100);
		avatarParam.setCount(userLength);
		avatarParam.setAvatarBackgroundShape(BaseSettingUtils.getAvatarBackgroundShape());
		List<AvatarModel> listAvatarModel = new ArrayList<AvatarModel>();

		String fileType = "png";

		File tempFile = FileUtils.getTempFile(fileType);
		// Pre-loads user records either from the OA interface or from the cache; ids missing from
		// this map fall back to the cache inside the loop.
		Map<String, SysBaseUserEntity> id2BaseUser = getId2BaseUserMapByOARequest(userLength, arrayUserId, baseUser);

		for (int i = 0; i < userLength; i++) {
			String userId = arrayUserId[i];
			SysBaseUserEntity sysBaseUserEntity = id2BaseUser.get(userId);
			String avatar = "";
			String avatarName = "";
			if (null != sysBaseUserEntity) {
				avatar = sysBaseUserEntity.getAvatar();
				avatarName = sysBaseUserEntity.getUserName();
			} else {
				sysBaseUserEntity = BaseUserCacheUtil.getBaseUserCache(userId, true);

				if (null != sysBaseUserEntity) {
					avatar = sysBaseUserEntity.getAvatar();
					avatarName = sysBaseUserEntity.getUserName();
				}
			}
			// 处理姓名
			avatarName = AvatarUtil.getUserNameForAvatar(avatarName);

			if(StringUtils.isNotBlank(avatarName)){
				if(avatarName.length()>1){
					avatarName = avatarName.substring(avatarName.length()-1);// 去姓只保留后1位
				}
			}else{
				logger.error("userId : "+userId +",人员缺少名字.... name lose");
			}
			logger.info("create group avatar："+avatar);
			AvatarModel avatarModel = new AvatarModel();
			// Type 1 is a text tile showing the name character; type 2 is an image tile drawn from
			// a file. Every fallback below uses a text tile so each user still gets a slot.
			if (StringUtils.isBlank(avatar)) {
				avatarModel.setType(1);
				avatarModel.setContent(avatarName);
				listAvatarModel.add(avatarModel);
			}else if(avatar.startsWith("local:")) {
				// "local:" avatars are files relative to the web application root, found by
				// cutting the classpath root at "WEB-INF"; if the file is missing a text tile is
				// used.
				URL root = this.getClass().getClassLoader().getResource("");
				String path = root == null ? "" : root.getPath();

				if(path.contains("WEB-INF")){
					path = path.split("WEB-INF")[0];
				}
				logger.info("create group resource path："+path);
				File localFile = new File(path+File.separator+avatar.replace("local:",""));
				logger.info("create group png："+localFile.getPath());
				if(localFile.exists()) {

					avatarModel.setType(2);
					avatarModel.setFile(localFile);
					avatarModel.setFileType(CommUtils.getFileSuffix(localFile.getName()));
					listAvatarModel.add(avatarModel);
				} else {
					avatarModel.setType(1);
					avatarModel.setContent(avatarName);
					listAvatarModel.add(avatarModel);
				}
			} else {
				SysBaseFileEntity baseFile = null;
				try {
					// HTTP avatar links containing "/messager" are cut to the path from
					// "/messager" on, so getFile sends them to EcologyUtils (path starting with
					// "/") instead of the local lookup.
					if(avatar.toLowerCase().startsWith("http") && avatar.contains("/messager")){
						avatar = avatar.substring(avatar.indexOf("/messager"));
					}
					baseFile = this.getFile(request, baseUser, avatar, null, false, "");
				}catch (Exception e){
					logger.error("create group icon error："+e.getMessage(), e);
				}

				if (baseFile == null)  {
					avatarModel.setType(1);
					avatarModel.setContent(avatarName);
					listAvatarModel.add(avatarModel);
				} else {
					File tempFile2 = null;

					// Object-storage content arrives as a stream, so it is copied to a temp file
					// because AvatarGenerator takes files.
					if (baseFile.getOssContent() != null) {
						tempFile2 = FileUtils.getTempFile();
						org.apache.commons.io.FileUtils.copyInputStreamToFile(baseFile.getOssContent(), tempFile2);
					}

					if (tempFile2 == null) {
						tempFile2 = new File(baseFile.getPath());
					}

					// When the primary path is gone, a backed-up copy (backupStatus 1 with a
					// backup path) is used instead.
					if (!tempFile2.exists() && new Integer(1).equals(baseFile.getBackupStatus())
							&& StringUtils.isNotBlank(baseFile.getBackupPath())) {
						tempFile2 = new File(baseFile.getBackupPath());
					}

					if(!tempFile2.exists()){
						avatarModel.setType(1);
						avatarModel.setContent(avatarName);
					} else {
						avatarModel.setType(2);
						avatarModel.setFile(tempFile2);
						avatarModel.setFileType(CommUtils.getFileSuffix(baseFile.getName()));
					}
					listAvatarModel.add(avatarModel);
				}
			}
		}

		AvatarGenerator avatarGenerator = new AvatarGenerator(avatarParam, listAvatarModel);
		// All tiles are combined into one 100x100 PNG written to the temp file.
		tempFile = avatarGenerator.generateAvatar(tempFile, fileType);

		// 处理文件是否保存到ec
		SysMsgSettingEntity msgSettingEntity = SysCacheUtils.getMsgSetting();

		SysBaseFileEntity sysBaseFileEntity = null;

		boolean isSave2Ec = false;
		// 按配置先上传到ec，上传失败时保存到本地媒体库
		if (msgSettingEntity.getFileSaveType() == 2
				|| "2".equals(BaseSettingUtils.getCreateECDocStatus())
				|| "3".equals(BaseSettingUtils.getCreateECDocStatus())) {
			// 上传ec
			r = EcologyUtils.uploadFile(baseUser, tempFile, request,
					BaseSettingUtils.getCreateECDocEcid(),
					true, "group","","");
			if (r.getErrorCode() == 0) {
				isSave2Ec = true;
			} else {
				logger.error("群头像文件根据配置上传到ec服务器失败：" + r);
			}
		}

		if (!isSave2Ec) {
			// Local save with source 3 and no parent; its id is returned as media_id.
			sysBaseFileEntity = this.saveFile(tempFile, null, false, MediaType.IMAGE, null, 3, null);
			if (null == sysBaseFileEntity) {
				return ErrcodeUtil.getR(5026);
			}
			r.put("media_id", sysBaseFileEntity.getId());
		}

		try {
			// Temp file clean-up errors are ignored so they never change the result.
			if(null!=tempFile&&tempFile.exists()){
				tempFile.delete();
			}
		} catch (Exception e) {
		}

		return r;
	}

	/**
	 * Builds a user-id to user map for the first userLength ids, from the OA interface when
	 * configured, otherwise from the user cache.
	 */
	private Map<String, SysBaseUserEntity> getId2BaseUserMapByOARequest(int userLength, String[] arrayUserId, SysBaseUserEntity baseUser) throws Exception {
		Map<String, SysBaseUserEntity> id2BaseUser = new HashMap<>();

		SettingHrmDataInterfaceEntity hrmDataInterface = HrmClientSettingUtil.getHrmDataInterface("1");
		// 数据来源是OA 且 是OA接口调用
		if (BaseSettingUtils.getDataSourceOA() && hrmDataInterface != null && hrmDataInterface.getOrgSet() != null && 2 == hrmDataInterface.getOrgSet()) {
			List<String> outSysUserIdList = new ArrayList<>();
			for (int i = 0; i < userLength; i++) {
				outSysUserIdList.add(arrayUserId[i]);
			}

			// If the outside-system record cannot be found the map stays empty and the caller
			// falls back to the cache per user.
			IntegrateOutsysInfoEntity outsysInfo = IntegrateCacheUtil.getIntegrateOutsysInfoCache(hrmDataInterface.getOrgOutsysid(), true);

			if (outsysInfo != null) {
				// 获取当前人员的语言
				String langTag = "zh";
				// The caller's language comes from their access token's record, defaulting to "zh"
				// when the token or its language is missing.
				SysBaseUserTokenEntity token = sysBaseUserTokenService.queryByToken(baseUser.getAccessToken());
				if (token != null) {
					langTag = StringUtils.defaultIfBlank(token.getLangType(), langTag);
				}

				// All ids are fetched in one call; users are taken from its "userlist" array.
				JsonNode oaUsers = integrateOutsysInfoService.getHrmOrganizationFromInterface(outsysInfo, outSysUserIdList, "1", langTag);
				if (oaUsers != null && oaUsers.has("userlist") && oaUsers.get("userlist").size() > 0) {
					for (JsonNode json : oaUsers.get("userlist")) {
						SysBaseUserEntity temp = new SysBaseUserEntity();
						temp.setId(HttpClientUtils.getStr(json, "id"));
						// 性别
						temp.setGender(HttpClientUtils.getInt(json, "gender"));

						JsonNode avatar = json.get("avatar");
						if (avatar != null) {
							// 头像media_id
							String mediaId = HttpClientUtils.getStr(avatar, "media_id");
							// A media id is preferred; otherwise a default avatar name is stored
							// with the "local:" prefix that createGroupAvatar resolves against the
							// web root.
							if (StringUtils.isNotBlank(mediaId)) {
								temp.setAvatar(mediaId);
							} else {
								// 默认头像
								String defaultAvatar = HttpClientUtils.getStr(avatar, "default");
								if (StringUtils.isNotBlank(defaultAvatar)) {
									temp.setAvatar("local:" + defaultAvatar);
								}
							}
							// 用户名
							String showName = HttpClientUtils.getStr(avatar, "show_name");
							// show_name is preferred over name as the text used for tiles.
							if (StringUtils.isNotBlank(showName)) {
								temp.setUserName(HttpClientUtils.getStr(avatar, "show_name"));
							} else {
								temp.setUserName(HttpClientUtils.getStr(avatar, "name"));
							}
						} else {
							temp.setUserName(HttpClientUtils.getStr(json, "name"));
						}
						// Users are keyed by the id returned by the interface, so the caller finds
						// them only if that id matches the requested one.
						id2BaseUser.put(temp.getId(), temp);
					}
				}
			}
		} else {
			// 非OA接口调用时使用缓存
			for (int i = 0; i < userLength; i++) {
				String userId = arrayUserId[i];
				id2BaseUser.put(userId, BaseUserCacheUtil.getBaseUserCache(userId, true));
			}
		}
		return id2BaseUser;
	}

	@Override
	public SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity baseUser,
									 String mediaId, String thumbnail, boolean isOpen, String groupid) throws Exception {
		// Convenience overload: no stream or content resolution, normal permission checks.
		return getFile(request, baseUser, mediaId, thumbnail, isOpen, groupid, false);
	}

	@Override
	public SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity baseUser,
									 String mediaId, String thumbnail, boolean isOpen, String groupid, boolean incloudStream) throws Exception {
		// Adds stream resolution control; gettemp stays false so permission checks apply.
		return getFile(request, baseUser,mediaId,thumbnail,isOpen,groupid, incloudStream, false);
	}
	@Override
	public SysBaseFileEntity gettemp(HttpServletRequest request, SysBaseUserEntity baseUser, String fileId) throws Exception {
		// gettemp mode: resolves content but skips the download-permission check and never returns
		// a generated storage URL.
		return getFile(request, baseUser,fileId,"",false,"", true, true);
	}

	private SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity baseUser,
									  String mediaId, String thumbnail, boolean isOpen, String groupid, boolean incloudStream, boolean gettemp) throws Exception {
		// A blank id returns null before any lookup.
		if (StringUtils.isBlank(mediaId))
			return null;
		// A "_30" suffix asks for the cached thumbnail: "abc_30" becomes "abc"; if no thumbnail
		// info is found, thumbnail is cleared and the plain file "abc" is resolved instead.
		if(mediaId.endsWith("_30")) {
			mediaId = mediaId.substring(0,mediaId.length()-3);
			thumbnail = "";
			SysBaseFileEntity baseFile = FileUtils.getThumbnailFileInfo(mediaId);
			if (baseFile != null) {
				return baseFile;
			}
		}

		// Ids containing "/messager" always use the built-in path, skipping the custom service.
		if (getCustomBaseFileService() != null && !mediaId.contains("/messager")) {
			boolean keepService = false;
			SysBaseFileEntity customfile = null;
			try {
				customfile = getCustomBaseFileService().getFile(request, baseUser, mediaId, thumbnail, isOpen, groupid, incloudStream, gettemp);
			} catch (UnsupportedOperationException e) {
				keepService = true;
			}
			if (!keepService) {
				return customfile;
			}
		}
		return doGetFileEntity(request, baseUser, mediaId, thumbnail, isOpen, groupid, incloudStream, gettemp);
	}

	@Override
	public SysBaseFileEntity doGetFileEntity(HttpServletRequest request, SysBaseUserEntity baseUser,
									  String mediaId, String thumbnail, boolean isOpen, String groupid, boolean incloudStream, boolean gettemp) throws Exception {
		SysBaseFileEntity baseFile = null;
		// Numeric ids or paths starting with "/" belong to the remote document system; all other
		// ids are local records.
		logger.debug("1.1 download File,incloudStream "+incloudStream+",mediaId:"+mediaId);
		//id为数字则为由ec服务返回的文件id
		if (RegexUtil.isNumeric(mediaId) || mediaId.startsWith("/")) {
			baseFile = EcologyUtils.downloadFile(baseUser, mediaId, request,
					BaseSettingUtils.getCreateECDocEcid(), groupid);
			logger.debug("1.2 download File,EcologyUtils.downloadFile incloudStream "+incloudStream+",mediaId:"+mediaId);
		} else {
			baseFile = FileUtils.getFileInfo(mediaId);

			// 限制是否允许转发或者下载，无用户时 clientType=5
			int clientType = (baseUser != null) ? baseUser.getClientType() : 5;
			// Open (public) access only serves files whose source is 0; other files, and ids with
			// no record, raise 601 as if not found.
			if (isOpen) {
				// 公共文件只允许来源为0的文件
				if (baseFile == null || !Integer.valueOf(0).equals(baseFile.getFileFrom())) {
					throw new EMException(ErrcodeUtil.getErrcode(601).getErrmsg(), 601);// 601 no found file
				}
			} else {
				// Non-public access needs the message-setting permission for this user and client,
				// except in gettemp mode.
				if (!gettemp && !this.isAllowFileDownload(baseFile, baseUser, WebUtils.getClientTypeByExist(clientType, request))) {
					throw new EMException(ErrcodeUtil.getErrcode(601).getErrmsg(), 601);// 601 no found file
				}
			}
			logger.debug("1.2 download File,FileUtils.getFileInfo incloudStream "+incloudStream+",mediaId:"+mediaId);
			// Thumbnail and stored-content resolution happen only when the caller asked for the
			// stream; otherwise the plain record is returned.
			if (baseFile != null&&incloudStream) {
                //处理缩略图
                if (StringUtils.isNotBlank(thumbnail)&&StringUtils.isBlank(baseFile.getParentId())) {
                    String parentId = baseFile.getId();
                    SysBaseFileEntity thumbnailBaseFile = (SysBaseFileEntity)CommonCacheUtils.getCache(CommonCacheModule.BASE_FILE, THUMBNAIL_PREFIX + parentId);
                    if (thumbnailBaseFile==null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("parentId", parentId);
                        List<SysBaseFileEntity> list = this.queryByMap(params);
                        if (list != null && list.size() > 0) {
                            thumbnailBaseFile = list.get(0);
                        }else {
                            if (StringUtils.isNotBlank(baseFile.getMediaType())) {
                                thumbnailBaseFile = this.createPreview(baseFile, isOpen, MediaType.parse(baseFile.getMediaType()));
                            }
                        }
                        if (thumbnailBaseFile!=null) {
                            // Cached under both the thumbnail's own id and the prefixed parent
                            // key, so later requests for either skip the database.
                            CommonCacheUtils.makeCache(CommonCacheModule.BASE_FILE, thumbnailBaseFile.getId(), thumbnailBaseFile);
                            CommonCacheUtils.makeCache(CommonCacheModule.BASE_FILE, THUMBNAIL_PREFIX + parentId, thumbnailBaseFile);
                        }
                    }
					// From here the thumbnail record replaces the original, and it may be null if
					// none could be found or created.
					baseFile = thumbnailBaseFile;
                }

                    // 使用上传到OSS数据
                    if (baseFile != null && SysBaseFileStorageStatusConsts.STORED.equals(baseFile.getStorageStatus()) 
                    	&& StringUtils.isNotBlank(baseFile.getStorageTemplateId())) {
											logger.debug("1.3 download File,FileUtils.getFileInfo incloudStream "+incloudStream+",mediaId:"+mediaId+",baseFile.getStorageTemplateId():"+baseFile.getStorageTemplateId());
                    	String storagePath = baseFile.getStoragePath();
											String templateId = baseFile.getStorageTemplateId();
											
											// 所在空间支持生成原始URL时直接返回下载地址，gettemp 时走本地下载
                    	if(OssUtils.supportGenerateUrl(templateId) && (!gettemp) 
                    			&& baseFile.getSupportOssUrl() != null
                    			&& baseFile.getSupportOssUrl().intValue() == 1) {
                    		String downUrl = OssUtils.generateUrl(templateId, storagePath, baseFile.getName(), baseFile.getContentType(), 
                    				OssUtils.generateDefaultExpiration());
                    		baseFile.setOssDownUrl(downUrl);
														logger.debug("1.4 download File,OssUtils.download downUrl "+downUrl+",mediaId:"+mediaId);
                    		return baseFile;
                    	}else {
                    		InputStream is = null;
                        try {
	                        	is = OssUtils.download(templateId, storagePath, baseFile.getName(), baseFile.getContentType());
                        }catch(UnsupportedOperationException e) {
                        	is = null;
                        }
                        // A stream from the storage template is handed back as ossContent;
                        // templates that do not support streaming throw
                        // UnsupportedOperationException and fall through to a file download.
                        if (is != null) {
                            baseFile.setOssContent(is);
														logger.debug("1.4 download File,OssUtils.download incloudStream "+incloudStream+",mediaId:"+mediaId);
                            return baseFile;
                        } else {
                        	// 下载文件至临时区
                        	File download = new File(FileUtils.getDownloadFileDir() + File.separator + IdUtils.getUuidByJdk(true) + ".tmp");
                        	try {
	                        	OssUtils.checkPointDownload(templateId, storagePath, download);
	                        	baseFile.setPath(download.getCanonicalPath());
														logger.debug("1.4 download File,OssUtils.checkPointDownload incloudStream "+incloudStream+",mediaId:"+mediaId);
	                        	// 新设置的path可以被删除，和之前的附件关联性已经解除，可以加缓存
	                        	CommonCacheUtils.makeCache(CommonCacheModule.BASE_FILE, baseFile.getId(), baseFile);
	                        	return baseFile;
                        	}catch(Throwable t) {
                        		// Any download failure, including Errors, is rethrown wrapped in a
                        		// checked Exception.
                        		throw new Exception(t);
                        	}
                        }
                    	}
                    }
            }
		}

		return baseFile;
	}

	/**
	 * 检查是否允许转发/下载
	 * @param baseFile 文件信息
	 */
	private boolean isAllowFileDownload(SysBaseFileEntity baseFile, SysBaseUserEntity baseUser, int clientType) throws Exception {
		// Delegates the download rule to the message-setting service for this file, user and
		// client type.
		return msgSettingService.getIsAllowFileDownloadForClient(baseFile, baseUser, clientType);
	}

	@Override
	public String createPreviewBase64(SysBaseFileEntity baseFile, MediaType mediaType) throws Exception {
		// The temp file is named by the file name up to its first dot, e.g. "photo.large.png"
		// gives "photo".
		String name = baseFile.getName();
		if(name.contains(".")){
			name = name.substring(0, name.indexOf("."));
		}
		// 创建临时文件
		File file = FileUtils.getTempFileByName(name);

		Thumbnails.Builder<File> builder = null;
		BufferedImage image = null;
		// Pictures get a Thumbnails builder and videos an extracted frame; any other media type
		// returns null.
		if (mediaType == MediaType.IMAGE) {
			builder = MediaUtils.createPictureThumbnail(new File(baseFile.getPath()));
		} else if (mediaType == MediaType.VIDEO) {
			image = MediaUtils.createVideoThumbnail(new File(baseFile.getPath()));
		}

		if ((builder == null) && (image == null)) {
			return null;
		}

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		if (builder != null) {
			builder.toFile(file);
		}

		if (image != null) {
			ImageIO.write(image, THUMBNAIL_FORMAT_NAME, file);
		}

		String base64File = "";
		if (mediaType == MediaType.IMAGE) {
			// For pictures the builder's output is read from the temp path with ".JPEG" appended,
			// while video frames are read from the temp path itself.
			base64File = FileUtils.getFileBase64(new File(file.getPath() + "." + THUMBNAIL_FORMAT_NAME));
		} else {
			base64File = FileUtils.getFileBase64(file);
		}
		// 删除临时目录
		org.apache.commons.io.FileUtils.forceDelete(file.getParentFile());
		return base64File;
	}

	@Override
	public SysBaseFileEntity createPreview(SysBaseFileEntity baseFile, boolean isOpen, MediaType mediaType) {
		try {
			// The thumbnail is written at a fresh upload path from FileUtils, not beside the
			// original.
			File file = new File(FileUtils.getUploadFilePath());

			Thumbnails.Builder<File> builder = null;
			BufferedImage image = null;
			// Missing path or missing original file returns null without creating anything.
			if (StringUtils.isBlank(baseFile.getPath())) {
				return null;
			}
			File thumbnail = new File(baseFile.getPath());
			if (!thumbnail.exists())
				return null;

			if (mediaType == MediaType.IMAGE) {
				builder = MediaUtils.createPictureThumbnail(thumbnail);
			} else if (mediaType == MediaType.VIDEO) {
				image = MediaUtils.createVideoThumbnail(thumbnail);
			}
			if (builder==null && image==null) {
				return null;
			}

			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (builder != null) {
				builder.toFile(file);
				// If the builder did not write to the exact path, the same path with ".JPEG"
				// appended is used for the record.
				if (!file.exists()) {
					file = new File(file.getCanonicalPath() + "." + THUMBNAIL_FORMAT_NAME);
				}
			}

			if (image != null) {
				ImageIO.write(image, THUMBNAIL_FORMAT_NAME, file);
			}

			// Name and extension come from the file actually written, e.g. a name ending ".JPEG"
			// gives extension "JPEG".
			String fileName = file.getName();
			String extension = fileName.indexOf(".") > -1 ? fileName.substring(
					fileName.lastIndexOf(".") + 1, fileName.length()) : null;
			SysBaseFileEntity thumbnailFile = new SysBaseFileEntity();
			thumbnailFile.setName(fileName);
			thumbnailFile.setExtension(extension);
			thumbnailFile.setContentType(THUMBNAIL_CONTENT_TYPE);
			thumbnailFile.setSize(file.length());
			thumbnailFile.setPath(file.getCanonicalPath());
			if (isOpen) {
				thumbnailFile.setOpen(1);
			}

			thumbnailFile.setMediaType(mediaType.mediaType());
			// Linking to the original's id makes save() put the thumbnail in the parent's table
			// and lets queryByMap find it by parentId.
			thumbnailFile.setParentId(baseFile.getId());
			thumbnailFile.setThumbnail(1);

			this.save(thumbnailFile);

			return thumbnailFile;
		} catch (Exception e) {
			// Any failure is logged and reported as null, so callers just see no thumbnail.
			logger.error("创建缩略图失败,"+e.getMessage(), e);
			return null;
		}
	}

	@Override
	public R updateGroupAvatar(String groupId, String userIds, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception {

		// Group id and user ids are both required, with errors 5027 and 5024.
		if (StringUtils.isBlank(groupId))
			return ErrcodeUtil.getR(5027);

		if (StringUtils.isBlank(userIds))
			return ErrcodeUtil.getR(5024);

		R r = R.ok();
		// 群组
		StringBuilder groupIconUserIds = new StringBuilder();
		// 用户
		String[] arrayUserId = userIds.split(",");
		int userLength = arrayUserId.length;
		// Only the first four ids are used, both for tiles and for the member list sent with the
		// icon change.
		if(userLength>4)
			userLength = 4;
		AvatarParam avatarParam = new AvatarParam();
		avatarParam.setWidth(100);
		avatarParam.setHeight(100);
		avatarParam.setCount(userLength);
		avatarParam.setAvatarBackgroundShape(BaseSettingUtils.getAvatarBackgroundShape());
		List<AvatarModel> listAvatarModel = new ArrayList<AvatarModel>();

		String fileType = "png";

		File tempFile = FileUtils.getTempFile(fileType);

		for (int i = 0; i < userLength; i++) {
			String userId = arrayUserId[i];
			// Collected as ",id1,id2,..."; the leading comma is cut off when the list is sent.
			groupIconUserIds.append(","+userId);

			// Unlike createGroupAvatar, users always come from the cache here and "local:" avatars
			// get no special handling.
			SysBaseUserEntity sysBaseUserEntity = BaseUserCacheUtil.getBaseUserCache(userId,true);
			String avatar = "";
			if (null != sysBaseUserEntity)
				avatar = sysBaseUserEntity.getAvatar();

			AvatarModel avatarModel = new AvatarModel();
			// An avatar id that no longer resolves gets a name tile as if the user had none.
			SysBaseFileEntity baseFile = StringUtils.isBlank(avatar) ? null : this.getFile(request, baseUser, avatar, null, false, "");
			if (baseFile == null) {
				avatarModel.setType(1);
				String avatarName = "";
				String userName = "";
				if (null != sysBaseUserEntity)
					userName = sysBaseUserEntity.getUserName();
				if (StringUtils.isNotBlank(userName))
					avatarName = userName.substring(userName.length()-1);
				avatarModel.setContent(avatarName);
				listAvatarModel.add(avatarModel);
			} else {
				File tempFile2 = null;

				// Same content order as createGroupAvatar: storage stream copied to a temp file,
				// else the record's path, else the backup path.
				if (baseFile.getOssContent() != null) {
					tempFile2 = FileUtils.getTempFile();
					org.apache.commons.io.FileUtils.copyInputStreamToFile(baseFile.getOssContent(), tempFile2);
				}

				if (tempFile2 == null) {
					tempFile2 = new File(baseFile.getPath());
				}

				if (!tempFile2.exists() && new Integer(1).equals(baseFile.getBackupStatus())
						&& StringUtils.isNotBlank(baseFile.getBackupPath())) {
					tempFile2 = new File(baseFile.getBackupPath());
				}

				avatarModel.setType(2);
				avatarModel.setFile(tempFile2);
				avatarModel.setFileType(CommUtils.getFileSuffix(baseFile.getName()));
				listAvatarModel.add(avatarModel);
			}
		}

			AvatarGenerator avatarGenerator = new AvatarGenerator(avatarParam, listAvatarModel);
			tempFile = avatarGenerator.generateAvatar(tempFile, fileType);

		// 处理文件是否保存到ec
		SysMsgSettingEntity msgSettingEntity = SysCacheUtils.getMsgSetting();

		SysBaseFileEntity sysBaseFileEntity = null;
		// Either the remote document system or local storage is used, never both; the remote
		// result replaces r directly.
		if (msgSettingEntity.getFileSaveType() == 2 || "2".equals(BaseSettingUtils.getCreateECDocStatus())
				|| "3".equals(BaseSettingUtils.getCreateECDocStatus())) {
			// 上传ec
			r = EcologyUtils.uploadFile(baseUser, tempFile, request, BaseSettingUtils.getCreateECDocEcid(),
					true, "group","","");
		}else{
			sysBaseFileEntity = this.saveFile(tempFile, null, false, MediaType.IMAGE, null, 3, null);
			if (null == sysBaseFileEntity) {
				return ErrcodeUtil.getR(5026);
			}
			r.put("media_id", sysBaseFileEntity.getId());
		}

		// The group icon is changed only on success with a media_id; for ids "a,b,c,d,e" the
		// member list sent is "a,b,c,d".
		if (r.getErrorCode() == 0 && null!=r.get("media_id")) {
				Map<String, Object> mapMsg = MsgApiUtils.changeGroupIcon(groupId, "1", r.get("media_id").toString(), groupIconUserIds.toString().substring(1));
				// An empty response map means error 5001 and a null response means 5028; both
				// return before the temp file is removed.
				if (mapMsg != null && mapMsg.isEmpty()) {
					return ErrcodeUtil.getR(5001);
				}else if(null==mapMsg) {
					return ErrcodeUtil.getR(5028);
				}
		}


		try {
			if(null!=tempFile&&tempFile.exists()){
				tempFile.delete();
			}
		} catch (Exception e) {
		}

		return r;
	}

	@Override
	public R shareFile(SysBaseUserEntity baseUser, List<String> fileids, String groupid, String touserids, String togroupids)
			throws Exception {
		// Sharing is done only by a custom service; without one, or when it declines, the call
		// just returns ok.
		if (getCustomBaseFileService() != null) {
			boolean keepService = false;
			R r = null;
			try {
				r = getCustomBaseFileService().shareFile(baseUser, fileids, groupid, touserids, togroupids);
			} catch (UnsupportedOperationException e) {
				keepService = true;
			}
			if (!keepService) {
				return r;
			}
		}
		return R.ok();
	}

	@Override
	public R preview(SysBaseUserEntity baseUser, HttpServletRequest request, String mediaId, Integer clientType, String groupid, String edit_online) throws Exception {

		// A missing client type is derived from the user's client type and the request.
		clientType = clientType == null ? WebUtils.getClientTypeByExist(baseUser.getClientType(), request) : clientType;

		if (getCustomBaseFileService() != null) {
			boolean keepService = false;
			R r = null;
			try {
				r = getCustomBaseFileService().preview(baseUser, clientType, request,
						mediaId, groupid);
			} catch (UnsupportedOperationException e) {
				keepService = true;
			}
			if (!keepService) {
				return r;
			}
		}

		// 判断是否开启文件预览
		SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
		// Client types 4 and 1 need the PC preview switch; all others need the general preview
		// switch. Either off gives 7027.
		if(clientType == 4 || clientType == 1) {
			// pc 支持
			if(msgSetting.getFilePreviewPc()==null||msgSetting.getFilePreviewPc().intValue()!=1){
				return ErrcodeUtil.getR(7027);
			}
		} else if (msgSetting.getFilePreview()==null||msgSetting.getFilePreview().intValue()!=1){
			return ErrcodeUtil.getR(7027);
		}

		SysBaseFileEntity fileInfo = null;
		// Remote ids go straight to EcologyUtils with no local record.
		if(RegexUtil.isNumeric(mediaId) || mediaId.startsWith("/")) {
			return EcologyUtils.getPreviewFile(fileInfo, mediaId, clientType, baseUser, request, edit_online,msgSetting.getFilePreviewOutsysid());
		} else {
			fileInfo = FileUtils.getFileInfo(mediaId);
			if(fileInfo == null) {
				return ErrcodeUtil.getR(7028);
			}

			// A record marked deleted whose storage status is set and not 1 returns error 21, so
			// deleted files already in storage can still be previewed.
			if (new Integer(1).equals(fileInfo.getFileDelete())
					&& fileInfo.getStorageStatus() != null && fileInfo.getStorageStatus() != 1) {
				return ErrcodeUtil.getR(21);
			}

			//判断文件是否被同步到ec，如果有以文件的数据为准
			if(BaseSettingUtils.enableEditFile()) {
				SysFileEcRelateEntity relate = sysFileEcRelateService.queryRelate(fileInfo.getId());
				if(relate != null && relate.getStatus() == 1) {
					return EcologyUtils.getPreviewFile(fileInfo, relate.getEcId(), clientType, baseUser, request, edit_online, msgSetting.getFilePreviewOutsysid());
				}
			}

			return EcologyUtils.getPreviewFile(fileInfo, null, clientType, baseUser, request, edit_online, msgSetting.getFilePreviewOutsysid());
		}
	}

	@Override
	public R editFile(SysBaseUserEntity baseUser, HttpServletRequest request, String mediaId, Integer clientType, String groupid) throws Exception {
		// The client type fallback here comes from the request alone, unlike preview.
		clientType = clientType == null ? WebUtils.getClientType(request,null) : clientType;

		if (getCustomBaseFileService() != null) {
			boolean keepService = false;
			R r = null;
			try {
				r = getCustomBaseFileService().editFile(baseUser,clientType,request,mediaId,groupid);
			} catch (UnsupportedOperationException e) {
				keepService = true;
			}
			if (!keepService) {
				return r;
			}
		}

		String ecFileId = mediaId;
		// Numeric ids are already remote ids; local ids are mapped through their link record or
		// uploaded first.
		if(!RegexUtil.isNumeric(mediaId)) {
			SysFileEcRelateEntity relate = sysFileEcRelateService.queryRelate(mediaId);
			if(relate == null) {
				// 上传文件到ec
				SysBaseFileEntity baseFile = FileUtils.getFileInfo(mediaId);
				if(baseFile == null) {
					return ErrcodeUtil.getR(7028);
				}
				// With no link yet, the local file is uploaded and the returned media_id becomes
				// the id to edit; an upload error is returned as is.
				R r = EcologyUtils.uploadFileFromInterface(baseUser.getId(),baseFile.getName(), null, null,false, "file","", groupid,baseFile.getId());
				if(r.getErrorCode() == 0) {
					ecFileId = ObjectUtils.toString(r.get("media_id"));
				} else {
					return r;
				}
			} else {
				//关联状态不为1时直接返回文件已经撤回
				if(relate.getStatus() != 1) {
					return R.error("文件被撤回");
				}
				ecFileId = relate.getEcId();
			}
		}
		return EcologyUtils.getEditFile(ecFileId, clientType, baseUser, request);
	}

	@Override
	public R checkbill(SysBaseUserEntity baseUser, HttpServletRequest request, String mediaIds, String url, Integer clientType, String groupid) throws Exception {
		SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();

		// Invoice recognition must be switched on (flag 1).
		if (msgSetting.getCheckbill() == null || msgSetting.getCheckbill().intValue()!=1) {
			return R.error("发票识别功能未开启");
        }

		// At least one of media ids or URL is needed; with only a URL, the id list is empty.
		if(StringUtils.isBlank(mediaIds) && StringUtils.isBlank(url)) {
			return ErrcodeUtil.getR(7028);
		}

		String[] mediaIdArry = StringUtils.defaultIfBlank(mediaIds, "").split(",");

		List<String> oaFileIdList = new ArrayList<>();
		List<SysBaseFileEntity> emFileList = new ArrayList<>();
		// Blank entries (e.g. from "a,,b") are skipped; remote ids are passed on as they are and
		// local ids are resolved with their content.
		for (String mid : mediaIdArry) {
			if(StringUtils.isBlank(mid)) {
				continue;
			}
			SysBaseFileEntity fileInfo = null;
			if(RegexUtil.isNumeric(mid) || mid.startsWith("/")) {
				oaFileIdList.add(mid);
			} else {
				fileInfo = this.getFile(request, baseUser, mid, "", false, "", true);

				if(fileInfo == null) {
					// Stops at the first local id that cannot be resolved and names it in the
					// message.
					return R.error(7028, ErrcodeUtil.getR(7028).getErrorMsg() + "(" + mid + ")");
				}

				emFileList.add(fileInfo);
			}
		}
		return EcologyUtils.checkbillFile(emFileList, oaFileIdList, url, baseUser, clientType, request);
	}

	@Override
	public R saveFileToCloudDisk(SysBaseUserEntity baseUser, String tenantId, HttpServletRequest request, String mediaId) throws Exception {
		IntegrateOutsysInfoEntity integrateOutsysInfoCache = IntegrateCacheUtil.getIntegrateOutsysInfoCache(null,true);
		SysBaseFileEntity fileInfo = null;
		// Remote ids go to EcologyUtils.getPreviewFile with the outside system's uuid; local ids
		// are saved to the cloud disk with its id.
		if(RegexUtil.isNumeric(mediaId) || mediaId.startsWith("/")) {
			return EcologyUtils.getPreviewFile(fileInfo, mediaId, null, baseUser, request, null, integrateOutsysInfoCache.getSysUuid());
		} else {
			fileInfo = FileUtils.getFileInfo(mediaId);

			if(fileInfo == null) {
				return ErrcodeUtil.getR(7028);
			}
			return EcologyUtils.saveFileToCloudDisk(baseUser, tenantId, fileInfo, null, integrateOutsysInfoCache.getId());
		}
	}

    @Override
    @Transactional
    public void cleanHasDeleteFile(Date dateBefore) throws Exception {
        // Runs the clean-up on the main table and every active shard in one transaction.
        for (String table : SysBaseFileShardingUtil.getActiveTableNames()) {
            if ("em_sys_base_file".equals(table)) {
                sysBaseFileDao.cleanHasDeleteFile(dateBefore);
            } else {
                sysBaseFileDao.cleanHasDeleteFileShard(dateBefore, table);
            }
        }
    }

    /**
     * 用于对文件的路径判断，是否包含 上传文件时需要限制的特殊字符
     */
	public static boolean isContainsSpecialChar(String text) {
    	if(StringUtils.isBlank(text)) {
    		return false;
    	}
    	// Any one of these characters, ASCII or full-width, makes the text invalid; "." is
    	// included, so "D:\data\v1.0" is rejected. Blank text returns false.
    	String[] specialCharList = new String[]{
                "`", "~", "!", "@", "#", "$", "%", "^", "&", "*", "+", "=", "|", "'", ";", ",", ".", "<", ">", "?",
                "！", "￥", "…", "‘", "；", "：", "”", "“", "’", "。", "，", "、", "？", ".", "{", "}"
                };
        for (String specialChar : specialCharList) {
            if (text.contains(specialChar)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * 校验路径迁移，返回受影响的文件数量及路径检测提示
	 */
    @Override
	public R checkmove(String oldPath,String newPath) throws Exception {
		// replaceStr keeps the path as typed for the string replacement below, while oldPath gets
		// each backslash doubled before it is passed to the DAO.
		String replaceStr = new String(oldPath);
		if(oldPath.contains("\\")){
			oldPath = oldPath.replaceAll("\\\\", "\\\\\\\\");
		}
		// Both paths are checked after oldPath's backslashes are doubled.
		if(isContainsSpecialChar(oldPath) || isContainsSpecialChar(newPath)) {
			return R.error("输入路径存在非法字符");
		}
		// 新路径必须是文件夹
		File newDir = new File(newPath);
		// The new path must be an existing directory; a file or a missing path is refused.
		if(!newDir.isDirectory()) {
			return R.error("路径只能到文件夹层级");
		}
		// 查询需要转移的文件信息
		int total = 0;
		SysBaseFileEntity file = null;
		// Totals the matching records over all tables and keeps one sample record from the first
		// table that has any.
		for (String table : SysBaseFileShardingUtil.getActiveTableNames()) {
			int subTotal;
			if ("em_sys_base_file".equals(table)) {
				subTotal = sysBaseFileDao.countTotalStartWithPath(oldPath);
			} else {
				subTotal = sysBaseFileDao.countTotalStartWithPathShard(oldPath, table);
			}
			total += subTotal;
			if (file == null && subTotal > 0) {
				if ("em_sys_base_file".equals(table)) {
					file = sysBaseFileDao.findFirstFileStartWithPath(oldPath);
				} else {
					file = sysBaseFileDao.findFirstFileStartWithPathShard(oldPath, table);
				}
			}
		}
		// The tip always starts with the affected-record count (message 22).
		StringBuilder tip = new StringBuilder(ErrcodeUtil.getJoinR(22, total).getErrorMsg());
		if(total>0 && file != null){
			String replacePre = file.getPath();
			// The sample path is rewritten by plain text replacement, e.g. "D:\em\file\a.dat" with
			// old "D:\em" and new "E:\store" becomes "E:\store\file\a.dat", then its separators
			// are set to the new path's style.
			String replaceNext = file.getPath().replace(replaceStr, newPath);
			if(newPath.contains("\\")){
				replaceNext = replaceNext.replaceAll("\\\\","\\\\\\\\");
				replaceNext = replaceNext.replaceAll("/","\\\\\\\\");
			}else if(newPath.contains("/")){
				replaceNext = replaceNext.replaceAll("\\\\","/");
			}
			replacePre = replacePre.replaceAll("\\\\", "\\\\\\\\");
			// 检查文件是否存在
			boolean t1 = false;
			File replacePreFile = new File(replacePre);
			if(replacePreFile.exists()) {
				t1 = true;
			}
			boolean t2 = false;
			File replaceNextFile = new File(replaceNext);
			if(replaceNextFile.exists()) {
				t2 = true;
			}
			String confiemstr ="";
			// Result text: the file already at the new location is normal; only at the old
			// location means it must be moved by hand; at neither location means the paths should
			// be rechecked.
			if(t2){
				confiemstr = "<p style='color:green;'>检测正常.</p>";
			}else{
				if(t1) {
					confiemstr="<p style='color:green;'>检测正常，<span style='color:red;'>需手动将文件从["+replaceStr+"]迁移到："+"["+newPath+"]</span>.</p>";
				}else{
					confiemstr="<p style='color:red;'>检测异常，请确认迁移前后路径!</p>";
				}
			}
			String exstr="<p style='color:green;'>磁盘路径存在</p>";
			String unexstr="<p style='color:red;'>磁盘路径不存在</p>";
			String displayPre = replaceStr.replaceAll("\\\\", "\\\\\\\\");
			String displayNext = newPath.replaceAll("\\\\", "\\\\\\\\");

			tip.append(ErrcodeUtil.getJoinR(23,displayPre+(t1?exstr:unexstr) , displayNext+(t2?exstr:unexstr)).getErrorMsg()+"<br>"+confiemstr);
		}
		// checkmove only reads; tip and count go back for confirmation before domove.
		return R.ok().put("tip", tip).put("total", total);
	}

    @Override
    @Transactional
	public R domove(String oldPath,String newPath) throws Exception {
		// Same input handling and checks as checkmove, so both accept and reject the same paths.
		String replaceStr = new String(oldPath);
		if(oldPath.contains("\\")){
			oldPath = oldPath.replaceAll("\\\\", "\\\\\\\\");
		}
		if(isContainsSpecialChar(oldPath) || isContainsSpecialChar(newPath)) {
			return R.error("输入路径存在非法字符");
		}
		// 新路径必须是文件夹
		File newDir = new File(newPath);
		if(!newDir.isDirectory()) {
			return R.error("路径只能到文件夹层级");
		}
		// 执行路径迁移
		int total = 0;
        // Path rewrite runs on every active table; total is the sum of the rows the DAO reports.
        for (String table : SysBaseFileShardingUtil.getActiveTableNames()) {
            if ("em_sys_base_file".equals(table)) {
                total += sysBaseFileDao.replaceFilePath(replaceStr, newPath, oldPath);
            } else {
                total += sysBaseFileDao.replaceFilePathShard(replaceStr, newPath, oldPath, table);
            }
        }

		// 特殊化层级结构，某些情况下，需要调整 /层级格式，或者\格式
		if (!((replaceStr.contains("\\") && newPath.contains("\\")) || (replaceStr.contains("/") && newPath.contains("/")))) {
            if (newPath.contains("\\")) {
                for (String table : SysBaseFileShardingUtil.getActiveTableNames()) {
                    if ("em_sys_base_file".equals(table)) {
                        sysBaseFileDao.replaceFilePath("/", "\\", "");
                    } else {
                        sysBaseFileDao.replaceFilePathShard("/", "\\", "", table);
                    }
                }
            } else if (newPath.contains("/")) {
                for (String table : SysBaseFileShardingUtil.getActiveTableNames()) {
                    if ("em_sys_base_file".equals(table)) {
                        sysBaseFileDao.replaceFilePath("\\", "/", "");
                    } else {
                        sysBaseFileDao.replaceFilePathShard("\\", "/", "", table);
                    }
                }
            }
        }
		// Every cached file record is dropped, since cached paths would now be stale.
		CommonCacheUtils.removeAllCache(CommonCacheModule.BASE_FILE);
		return R.ok().put("total", total);
	}

	@Override
	public R revokeFileForMsg(String mediaId, String userid, HttpServletRequest request) throws Exception {
		// A custom service handles withdrawal first; falling through needs
		// UnsupportedOperationException.
		if (getCustomBaseFileService() != null) {
			boolean keepService = false;
			R r = null;
			try {
				r = getCustomBaseFileService().deleteFile(mediaId, userid, request);
			} catch (UnsupportedOperationException e) {
				keepService = true;
			}
			if (!keepService) {
				return r;
			}
		}
		//id为数字则为由ec服务返回的文件id
		if (RegexUtil.isNumeric(mediaId)) {
			return EcologyUtils.doDeleteFile(mediaId, userid, request);
		}

		SysBaseFileEntity baseFile = this.queryObject(mediaId);
		// 判断是否文件已被删除
		if(baseFile == null || baseFile.getStatus() == 3 || !userid.equals(baseFile.getCreateUserId())) {
			return R.ok();// 即使都没找到 也直接返回ok就好了
		}

		// 先删除云存储里面的文件
		SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
		boolean isOssOpen = false;
		if (new Integer(1).equals(baseSetting.getEnableFileStorage())
				&& baseSetting.getOssTemplate() != null) {
			isOssOpen = true;
		}
		// Stored content is deleted only when storage is enabled, the record has template and
		// path, and its storage status is 1; a failure stops here before local or database
		// changes.
		if (isOssOpen
				&& StringUtils.isNotBlank(baseFile.getStorageTemplateId())
				&& StringUtils.isNotBlank(baseFile.getStoragePath())) {
			if(baseFile.getStorageStatus() != null && baseFile.getStorageStatus().intValue() == 1) {
				// 如果已经上传到OSS
				try {
					OssUtils.delete(baseFile.getStorageTemplateId(), baseFile.getStoragePath());
				} catch (Exception e) {
					logger.error("文件删除失败，文件id：" + baseFile.getId() + "文件云存储id:"
							+ baseFile.getStoragePath() + ",错误信息：" + e.getMessage(), e);
					return R.error("OSS存储文件删除失败");
				}
			}
		}

		// 再删除本地文件
		String path = baseFile.getPath();
		// 路径不为空且删除标志不为1
		if (StringUtils.isNotBlank(path) && baseFile.getFileDelete() != null
				&& baseFile.getFileDelete().intValue() != 1) {
			org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
		}
		// 更新数据库
		Date now = new Date();
        // The withdrawal mark is written to the table derived from the id, like the other routed
        // updates.
        String tableName = SysBaseFileShardingUtil.getTableName(mediaId);
        if ("em_sys_base_file".equals(tableName)) {
            sysBaseFileDao.revokeFileById(mediaId, now);
        } else {
            sysBaseFileDao.revokeFileByIdShard(mediaId, tableName, now);
        }
		// 通知文件丢失
		sysFileEcRelateService.doEcFileDeleteByMediaId(mediaId, userid, request);

		// 添加管理日志
		String name = "";
		SysBaseUserEntity operuser = BaseUserCacheUtil.getBaseUserCache(userid,true);
		if(operuser != null) {
			name = operuser.getUserName();
		}
		// Evicts the cached record so later reads see the withdrawal.
		CommonCacheUtils.removeCache(CommonCacheModule.BASE_FILE, mediaId);

		// Logs the withdrawal under the system admin with the user's name, id and the file name.
		ManageLogEntity manageLog = new ManageLogEntity("-1", "sysadmin", "1", "sysadmin", 9, 91, 913,
				"系统检测到用户[" + name + " id: "+ userid + "]撤回了文件[" + baseFile.getName() + "(文件id:" + mediaId + ")]", "POST", mediaId,
				WebUtils.getIpAddr(request), "1");

		LogUtils.doManageLog(manageLog);

		return R.ok();
	}

	@Override
	public R deleteFileForMonitor(String mediaId, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception {
		// Same flow as revokeFileForMsg, but meant for an admin: no creator check, and failures
		// return errors.
		String userid = baseUser.getId();

		if (getCustomBaseFileService() != null) {
			boolean keepService = false;
			R r = null;
			try {
				r = getCustomBaseFileService().deleteFile(mediaId, userid, request);
			} catch (UnsupportedOperationException e) {
				keepService = true;
			}
			if (!keepService) {
				return r;
			}
		}
		//id为数字则为由ec服务返回的文件id
		if (RegexUtil.isNumeric(mediaId)) {
			return EcologyUtils.doDeleteFile(mediaId, userid, request);
		}

		SysBaseFileEntity baseFile = this.queryObject(mediaId);
		// 判断是否文件已被删除
		if(baseFile == null || baseFile.getStatus() == 3) {
			return R.error("文件已经删除");
		}

		// 来源不为1的文件不予删除
		if(baseFile.getFileFrom() == null || baseFile.getFileFrom().intValue() != 1) {
			return R.error("文件已经删除");
		}

		// 先删除云存储里面的文件
		SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
		boolean isOssOpen = false;
		if (new Integer(1).equals(baseSetting.getEnableFileStorage())
				&& baseSetting.getOssTemplate() != null) {
			isOssOpen = true;
		}
		if (isOssOpen
				&& StringUtils.isNotBlank(baseFile.getStorageTemplateId())
				&& StringUtils.isNotBlank(baseFile.getStoragePath())) {
			// Stored content is removed first; a failure returns an error before the local file or
			// database is touched.
			if(baseFile.getStorageStatus() != null && baseFile.getStorageStatus().intValue() == 1) {
				// 如果已经上传到OSS
				try {
					OssUtils.delete(baseFile.getStorageTemplateId(), baseFile.getStoragePath());
				} catch (Exception e) {
					logger.error("文件删除失败，文件id：" + baseFile.getId() + "文件云存储id:"
							+ baseFile.getStoragePath() + ",错误信息：" + e.getMessage(), e);
					return R.error("OSS存储文件删除失败");
				}
			}
		}

		// 再删除本地文件
		String path = baseFile.getPath();
		// 路径不为空且删除标志不为1
		if (StringUtils.isNotBlank(path) && baseFile.getFileDelete() != null
				&& baseFile.getFileDelete().intValue() != 1) {
			org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
		}
		// 更新数据库
		Date now = new Date();
        // The database change is routed to the main table or the year shard derived from the id.
        String tableName = SysBaseFileShardingUtil.getTableName(mediaId);
        if ("em_sys_base_file".equals(tableName)) {
            sysBaseFileDao.deleteFileForMonitor(mediaId, now);
        } else {
            sysBaseFileDao.deleteFileForMonitorShard(mediaId, tableName, now);
        }
		// 通知文件丢失
		sysFileEcRelateService.doEcFileDeleteByMediaId(mediaId, userid, request);

		CommonCacheUtils.removeCache(CommonCacheModule.BASE_FILE, mediaId);
		// 添加管理日志
		ManageLogEntity manageLog = new ManageLogEntity("-1", "sysadmin", "1", "sysadmin", 9, 91, 916,
				"管理员[" + baseUser.getUserName() + "]通过数据运维菜单操作删除文件["+baseFile.getName() + "(文件id:" + mediaId + ")]", "GET", mediaId,
				WebUtils.getIpAddr(request), "1");
		LogUtils.doManageLog(manageLog);
		return R.ok();
	}
}
