/*
 * A nightly job that moves chat files older than 14 days into the configured directory, then
 * updates each record and evicts its cache entry. It first takes a cluster-wide lock, checks that
 * the target path is set, and checks that the directory exists. It then pages through records by
 * lastId and gives each page to domove. domove moves files one by one, collects failures, and
 * writes one manage-log entry per batch.
 */
package com.zalmevel.emobile.module.csdev.kmyl2744799.scheduling;

import com.zalmevel.emobile.common.util.PropertiesUtils;
import com.zalmevel.emobile.core.util.cache.BaseCacheUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.csdev.kmyl2744799.dao.KMChatBaseFileDao;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.util.SysBaseFileShardingUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时任务
 * 迁移消息文件到新路径
 */
@Component
public class KMChatBaseFileTask {
	//迁移后的新路径，配在kmyl2744799.properties中
	private static final String PATH = PropertiesUtils.getProperty("csdev/kmyl2744799/kmyl2744799.properties",
			"emobile.kmyl2744799.newpath");
	private Logger logger = LoggerFactory.getLogger(KMChatBaseFileTask.class);

	@Autowired
	private KMChatBaseFileDao kMChatBaseFileDao;

	/**
	 * Runs every day at 22:00 server time.
	 */
	@Scheduled(cron = "0 0 22 * * ?")	//每日22:00执行
	public void doBaseFileTask() {
		logger.info("do KMChatBaseFileTask... ,path:"+PATH);
		// True means this node got the lock; false means another node holds it.
		boolean isblick = BaseCacheUtils.getDuplicateLock("KMChatBaseFileTask");//lock true，正常执行
		if(!isblick){ //集群并发时，只有一台服务器可以执行任务  
			logger.info("do KMChatBaseFileTask,并发请求，当前设备任务停止");
			ManageLogEntity manageLog = new ManageLogEntity("-1", "sysadmin", "-1", "sysadmin",
					9, 91, 914, "任务并发进行，当前设备任务终止，任务在另外一台进行", "AUTO", "", "127.0.0.1", "1");
			LogUtils.doManageLog(manageLog);
			return;
		}
		if(StringUtils.isBlank(PATH)) {
			logger.info("do KMChatBaseFileTask,迁移后存储路径未配置，emobile.kmyl2744799.newpath");
			ManageLogEntity manageLog = new ManageLogEntity("-1", "sysadmin", "-1", "sysadmin",
					9, 91, 914, "迁移后存储路径未配置", "AUTO", "", "127.0.0.1", "1");
			LogUtils.doManageLog(manageLog);
			return;
		}
		logger.info("do KMChatBaseFileTask... ,do start move");
		try {
			File backDir = new File(PATH);
			// The target directory is never created here; it must already exist.
			if(backDir.exists()){
				long count = 0l;
				for (String tableName : SysBaseFileShardingUtil.getActiveTableNames()) {//基础表及各年分表
				String lastId = null;
				while(true) {
					// Keyset paging: lastId is null on the first page and then becomes the last id
					// of the previous page. The 14-day cutoff is recomputed on every page.
					List<SysBaseFileEntity> fileList = kMChatBaseFileDao.getUnMoveBaseFileShard(this.getDateBefore(14), lastId, tableName);
					if(fileList==null||fileList.size()<1){break;}
					// count counts batches, not files, so a count of zero means the first query
					// came back empty.
					count++;
					lastId = fileList.get(fileList.size()-1).getId();
					//批量处理
					domove(fileList,count,tableName);
				}
				}
				if(count==0) {
					ManageLogEntity manageLog = new ManageLogEntity("-1", "sysadmin", "-1", "sysadmin",
							9, 91, 914, "迁移文件路径到新文件路径,没有文件需要迁移", "AUTO", "0条文件需要迁移", "127.0.0.1", "1");
					LogUtils.doManageLog(manageLog);
				}
			} else {
				String msg = "迁移文件路径到新文件路径："+PATH+",文件路径不存在";
				ManageLogEntity manageLog = new ManageLogEntity("-1", "sysadmin", "-1", "sysadmin",
						9, 91, 914, "迁移文件路径到新文件路径,新路径" + PATH +"不存在，任务终止", "AUTO", msg, "127.0.0.1", "1");
				LogUtils.doManageLog(manageLog);
			}
		}finally {
			// The lock is released even when a batch throws. The earlier returns after a failed
			// lock check skip this block.
			BaseCacheUtils.clearDuplicateLock("KMChatBaseFileTask");
		}
	}

	private void domove(List<SysBaseFileEntity> fileList,long count,String tableName) {
		StringBuffer record = new StringBuffer("迁移文件路径到新文件路径：当天第"+count+"次迁移，");
		int totalCount = 0;
		List<String> failList = new ArrayList<String>();
		if(fileList!=null && fileList.size()>0){
			totalCount = fileList.size();
			for (SysBaseFileEntity fileInfo : fileList) {
				try {
					SysBaseFileEntity updateEntity = new SysBaseFileEntity(); //用于保存到数据库中的bean，只需更改几个必要属性即可
					String oldpath = fileInfo.getPath();//当前文件路径
					// Paths that are blank or lack "chat" are not moved. They are still marked
					// with status 4 and keep their old path, since the update entity's path stays
					// unset.
					if(StringUtils.isNotBlank(oldpath) && oldpath.contains("chat")){
						// The suffix is taken from the first "chat". For example,
						// "/data/chat/x/a.png" gives "/x/a.png", so the new path is PATH plus
						// "/x/a.png". A path ending in "chat" gives an empty suffix and is
						// rejected.
						String suffix = oldpath.substring(oldpath.indexOf("chat")+"chat".length());
						if(StringUtils.isBlank(suffix)) {
							failList.add("文件id："+fileInfo.getId()+"路径异常（以chat结尾），未标记迁移，path:"+oldpath);
							continue;
						}
						File oldFile = new File(oldpath);
						File newFile = new File(PATH+suffix);
						if(oldFile.exists() && oldFile.isFile()) {
							// Creates any missing parent folders so the move has a place to land.
							if(!newFile.getParentFile().exists()) {
								newFile.getParentFile().mkdirs();
							}
							// Commons IO moveFile throws if the destination already exists. The
							// catch then records the file as failed.
							FileUtils.moveFile(oldFile, newFile);
							fileInfo.setPath(newFile.getCanonicalPath());
							updateEntity.setPath(newFile.getCanonicalPath());
						}else if(newFile.exists() && newFile.isFile()) {
							fileInfo.setPath(newFile.getCanonicalPath());
							updateEntity.setPath(newFile.getCanonicalPath());
						}else {
							failList.add("文件id："+fileInfo.getId()+"新旧路径均不存在文件，未标记迁移，path:"+oldpath);
							continue;
						}
					}
					//其他没必要的属性省略，以免数据污染
					fileInfo.setUpdateTime(new Date());
					fileInfo.setUpdateUserId("-1");
					// The in-memory entity is updated alongside the update entity. Only the update
					// entity is written to the database.
					fileInfo.setStorageStatus(4);
					updateEntity.setUpdateTime(new Date());
					updateEntity.setUpdateUserId("-1");
					updateEntity.setStorageStatus(4);
					//必要条件
					updateEntity.setId(fileInfo.getId());
					updateEntity.setTableName(tableName);
					kMChatBaseFileDao.doHasMoveShard(updateEntity);
					// Evicts the cached file entry so later reads load the new path and status.
					CommonCacheUtils.removeCache(CommonCacheModule.BASE_FILE, fileInfo.getId());
				} catch (Exception e) {
					logger.error(e.getMessage(),e);
					// A failure affects only this file; the batch goes on.
					failList.add("文件id："+fileInfo.getId()+"移动失败，原因："+e.getMessage());
				}
			}
		}
		// msg is captured before the failure reasons are added, so the summary column shows counts
		// only and the detail column holds the reasons.
		record.append("本次需要迁移"+totalCount+",其中失败"+failList.size()+".");
		String msg = record.toString();
		if(failList.size()>0){
			// More than ten failures are written only to the application log, which keeps the
			// manage-log detail short.
			if(failList.size()>10){
				logger.info("迁移文件路径到新文件路径----失败数据："+StringUtils.join(failList,";"));
				record.append("失败原因：因失败数据大于10条，请参考日志文件");
			}else {
				record.append("失败原因："+StringUtils.join(failList,";"));
			}
		}

		ManageLogEntity manageLog = new ManageLogEntity("-1", "sysadmin", "-1", "sysadmin",
				9, 91, 914, msg, "AUTO", record.toString(), "127.0.0.1", "1");
		LogUtils.doManageLog(manageLog);
	}

	/**
	 * Returns the current time minus the given number of days, keeping the time of day; for
	 * example, 14 gives a timestamp exactly two weeks earlier.
	 */
	private Date getDateBefore(int day) {
		Date dt = new Date();
		Calendar cd = Calendar.getInstance();
		cd.setTime(dt);
		cd.add(Calendar.DATE, -day);//向前n天
		dt = cd.getTime();
		return dt;
	}
}
