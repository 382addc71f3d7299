/*
 * Deletes old chat files in batches once message settings enable automatic deletion. It computes a
 * cutoff date from the configured retention days and queries at most BATCH_SIZE rows at a time
 * until the daily limit is reached. Each file's object-storage copy and local copy are deleted on
 * a best-effort basis. Every identified row in the batch is then marked deleted, whatever those
 * deletes returned. A per-run CleanResult carries the counters through cleanInBatches,
 * deletePhysicalFile and logDetail. Its totals build the summary written to the manage log.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.oss.util.OssUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.plugin.quartz.entity.TaskEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 聊天文件定时清理任务
 * 分批查询待清理的聊天文件，删除物理文件（oss+本地磁盘）后批量标记为已删除
 */
public class SysBaseFileCleanJob implements Job {

	/**
	 * 定时删除周期的最小天数，小于此天数不执行清理
	 */
	private static final int FILE_DEL_DAYS_THRESHOLD = 7;

	/**
	 * 每批次查询条数上限（内存防护）
	 */
	private static final int BATCH_SIZE = 10000;

	/**
	 * 连续失败的最大批次数，达到后提前结束本次清理
	 */
	private static final int MAX_CONTINUOUS_FAIL = 3;

	/**
	 * 详细错误日志最大条数，超过后不再记录详细日志（只记录数量）
	 */
	private static final int MAX_DETAIL_ERROR_LOG = 20;
	
	private static Logger logger = LoggerFactory.getLogger(SysBaseFileCleanJob.class);
	/**
	 * Set only if the scheduler's job factory applies Spring autowiring to job instances.
	 */
	@Autowired
	private SysBaseFileService baseFileService;


	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			SysMsgSettingEntity baseSetting = SysCacheUtils.getMsgSetting();


			logger.info("do SysBaseFileCleanJob....");

			// Both fileSaveType and fileAutoDel must equal 1. Null or any other value returns
			// early, and no manage log is written.
			if(baseSetting.getFileSaveType() == null || baseSetting.getFileSaveType().intValue() != 1){

				//不执行
				return;

			} else {
				if(baseSetting.getFileAutoDel() == null || baseSetting.getFileAutoDel().intValue() != 1){

					//不执行
					return;

				} else {


					// A null setting becomes 0, which falls below the threshold, so nothing is
					// cleaned and only the explanatory log is written.
					int fileDelDays = baseSetting.getFileDelDays() == null ? 0 : baseSetting.getFileDelDays().intValue();

					String datainfo = "";
					if(fileDelDays < FILE_DEL_DAYS_THRESHOLD){
						
						datainfo  = "由于定时删除聊天文件周期小于"+FILE_DEL_DAYS_THRESHOLD+"，本次聊天文件的清理任务未执行";
						
					} else {

						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						// Subtracts the retention days from the current time. With 30 days, the
						// cutoff is exactly 30 days before now, and files dated earlier become
						// candidates.
						calendar.add(Calendar.DATE, fileDelDays * -1);
						Date dateBefore = calendar.getTime();

						long cleanLimit = BaseSettingUtils.getChatFileCleanLimit();
						// Passed unchanged to every batch query as its onlyUnDownload argument.
						boolean onlyUnDownload = BaseSettingUtils.isForbitDelHasDownLoadFile();

						//判断是否开启oss
						boolean isOssOpen = false;
						SysBaseSettingEntity baseSettingTemp = SysCacheUtils.getBaseSetting();
						if (baseSettingTemp != null) {
							// Object-storage deletion is attempted only when file storage is
							// enabled and a template is configured. Otherwise only local files are
							// removed.
							if (new Integer(1).equals(baseSettingTemp.getEnableFileStorage()) && baseSettingTemp.getOssTemplate() != null) {
								isOssOpen = true;
								logger.info("do SysBaseFileCleanJob Of OSS File....");
							}
						}

						//分批次清理聊天文件
						CleanResult result = cleanInBatches(dateBefore, cleanLimit, onlyUnDownload, isOssOpen);
						datainfo  = String.format("清理%s日期之前的%s条聊天文件数据（每天上限%s条，本次执行%s个批次，云存储删除失败%s条，本地文件不存在或删除失败%s条）",
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dateBefore),result.cleanedCount,cleanLimit,
								result.batchCount,result.ossFailCount,result.localFailCount);
						
						logger.info("do SysBaseFileCleanJob:"+datainfo);

					}


					// The tenant for the log comes from the TaskEntity stored under
					// "emobile_job_data" in the merged job data map, so every schedule of this job
					// must supply that entry.
					TaskEntity taskEntity = (TaskEntity)context.getMergedJobDataMap().get("emobile_job_data");
					ManageLogEntity log = new ManageLogEntity("-1", "sysadmin(定时清理助手)", null, null, 9, 91, 912, datainfo, "POST", null, "127.0.0.1", taskEntity.getTenantId());
					LogUtils.doManageLog(log);


				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}


	}

	/**
	 * 分批次清理聊天文件，控制内存
	 * @param dateBefore 清理日期之前的文件
	 * @param cleanLimit 每天清理上限
	 * @param onlyUnDownload 是否只清理未下载文件
	 * @param isOssOpen 是否开启oss
	 * @return 清理结果
	 */
	private CleanResult cleanInBatches(Date dateBefore, long cleanLimit, 
			boolean onlyUnDownload, boolean isOssOpen) {
		CleanResult result = new CleanResult();
		// A zero or negative limit returns an empty result, so the summary reports 0 files cleaned
		// in 0 batches.
		if (cleanLimit <= 0) {
			logger.info("do SysBaseFileCleanJob:每天清理上限配置为" + cleanLimit + "，本次不执行清理");
			return result;
		}

		// 删除时间记录（统一时间，避免跨批次时间不一致）
		java.util.Date now = new java.util.Date();
		// Counts failed batches in a row. Any successful batch resets it to 0.
		int continuousFail = 0;

		// Ends when cleanedCount reaches the limit, when a batch comes back empty or short, or
		// after MAX_CONTINUOUS_FAIL failures in a row.
		while (result.cleanedCount < cleanLimit) {
			// 计算当前批次查询条数（不超过 BATCH_SIZE 和剩余限额）
			long remainLimit = cleanLimit - result.cleanedCount;
			// With a limit of 25000, the batches ask for 10000, then 10000, then 5000, because
			// only 5000 remain after two full batches.
			int queryLimit = (int) Math.min(BATCH_SIZE, remainLimit);

			try {
				// 分库分表查询批次
				List<SysBaseFileEntity> baseFiles = baseFileService.queryChatFileByDateBeforeAllTables(
						dateBefore, queryLimit, onlyUnDownload);
				// Incremented before the empty check, so a final empty query still counts as a
				// batch.
				result.batchCount++;

				if (baseFiles == null || baseFiles.isEmpty()) {
					logger.info("do SysBaseFileCleanJob:第" + result.batchCount + "批次未查询到待清理的聊天文件，本次清理结束");
					break;
				}

				int size = baseFiles.size();

				// 收集本批次可删除的文件id
				List<String> ids = new ArrayList<>(size);
				for (SysBaseFileEntity file : baseFiles) {
					// Rows without an id are skipped completely: their files are not deleted and
					// they are not counted.
					if (file == null || StringUtils.isBlank(file.getId())) {
						continue;
					}
					// 物理删除：失败只记录，不决定是否标记已删除
					deletePhysicalFile(file, isOssOpen, result);
					// The id is collected whether physical deletion succeeded or not, so the row
					// is marked deleted even if files remain.
					ids.add(file.getId());
				}

				// 释放本批次文件entity引用，帮助GC
				baseFiles.clear();

				if (ids.isEmpty()) {
					logger.info("do SysBaseFileCleanJob:第" + result.batchCount + "批次无可识别的文件id，本次清理结束");
					break;
				}

				// 批量标记逻辑删除
				baseFileService.updateFileDeleteBatchSharded(ids, now);
				// cleanedCount grows only after the batch update returns. If the update throws,
				// the catch counts a failure, and the files already deleted from this batch are
				// not added.
				result.cleanedCount += ids.size();

				logger.info("do SysBaseFileCleanJob:第" + result.batchCount + "批次，查询" + size
						+ "条，标记删除" + ids.size() + "条，累计清理" + result.cleanedCount + "条");

				// 显式释放，帮助GC
				ids.clear();

				// 本批次成功，连续失败计数重置
				continuousFail = 0;

				// A full batch means more rows may match, so the loop queries again. A short batch
				// ends the loop.
				if (size >= queryLimit) {
					// 达到批次上限才继续查询下一批
				} else {
					// 未达到上限，说明已无更多数据，结束
					break;
				}
			} catch (Exception e) {
				// 查询/处理异常，跳过本批次继续，连续失败达到上限则提前结束
				continuousFail++;
				logger.error("do SysBaseFileCleanJob:第" + (result.batchCount + 1) + "批次处理异常，本次已跳过，未处理的数据下次任务继续清理，错误信息：" + e.getMessage(), e);
				// The next pass repeats the query with the same size, since cleanedCount did not
				// change. Three failures in a row end the run.
				if (continuousFail < MAX_CONTINUOUS_FAIL) {
					continue;
				}

				logger.error("do SysBaseFileCleanJob:连续" + continuousFail + "个批次处理异常，提前结束本次清理");
				break;
			}
		}

		logger.info("do SysBaseFileCleanJob:本次清理成功删除的文件总数：" + result.cleanedCount);
		return result;
	}

	/**
	 * 删除物理文件（oss + 本地磁盘），失败只记录日志，不影响后续文件识别与逻辑标记
	 */
	private void deletePhysicalFile(SysBaseFileEntity file, boolean isOssOpen, CleanResult result) {
		String fileId = file.getId();
		// 判断oss是否开启，文件是否云存储，云存储状态是否为1（上传成功），尝试删除oss文件
		if (isOssOpen && StringUtils.isNotBlank(file.getStorageTemplateId())
				&& StringUtils.isNotBlank(file.getStoragePath())
				&& file.getStorageStatus() != null
				&& file.getStorageStatus().intValue() == 1) {
			try {
				int ret = OssUtils.delete(file.getStorageTemplateId(), file.getStoragePath());
				// Any return value other than 1 counts as an object-storage failure.
				if (ret != 1) {
					// oss返回失败，记录详细错误日志（受上限控制），继续执行（逻辑标记不受影响）
					result.ossFailCount++;
					logDetail(result, "定时清理任务：云存储文件删除失败，文件id："
							+ fileId + "，云存储路径：" + file.getStoragePath() + "，返回码：" + ret);
				}
			} catch (Exception e) {
				// oss异常，记录详细错误日志（受上限控制），继续执行（逻辑标记不受影响）
				result.ossFailCount++;
				logDetail(result, "定时清理任务：云存储文件删除异常，文件id："
						+ fileId + "，云存储路径：" + file.getStoragePath() + "，错误信息：" + e.getMessage(), e);
			}
		}

		// 本地磁盘文件删除，失败只计数并记录日志
		String path = file.getPath();
		// Skipped when the path is blank or the row already has fileDelete 1, such as rows whose
		// local copy the upload job removed.
		if (StringUtils.isNotBlank(path) && (file.getFileDelete() == null || file.getFileDelete().intValue() != 1)) {
			try {
				// deleteQuietly returns false both for a missing file and for a failed delete, so
				// both cases raise localFailCount.
				if (!org.apache.commons.io.FileUtils.deleteQuietly(new File(path))) {
					// 本地文件不存在也标记为已删除，记录详细错误日志（受上限控制）
					result.localFailCount++;
					logDetail(result, "定时清理任务：本地文件不存在或删除失败，文件id："
							+ fileId + "，路径：" + path + "，记录仍标记为已删除");
				}
			} catch (Exception e) {
				result.localFailCount++;
				logDetail(result, "定时清理任务：本地文件删除异常，文件id："
						+ fileId + "，路径：" + path + "，错误信息：" + e.getMessage(), e);
			}
		}
	}

	/**
	 * 记录详细错误日志，受MAX_DETAIL_ERROR_LOG限制，超过后不再记录（只靠最终统计了解总数）
	 */
	private void logDetail(CleanResult result, String message) {
		logDetail(result, message, null);
	}

	private void logDetail(CleanResult result, String message, Throwable e) {
		// After 20 detailed messages, later failures are only counted. The cap resets each run
		// because detailLogCount lives in the per-run CleanResult.
		if (result.detailLogCount >= MAX_DETAIL_ERROR_LOG) {
			return;
		}
		result.detailLogCount++;
		// Messages without an exception are logged as warnings; those with one are logged as
		// errors with the stack trace.
		if (e == null) {
			logger.warn(message);
		} else {
			logger.error(message, e);
		}
	}

	/**
	 * 清理结果内部类（每次清理独立实例）
	 */
	private static class CleanResult {
		/** 成功删除并标记的文件数 */
		private long cleanedCount = 0;
		/** 批次数 */
		private int batchCount = 0;
		/** oss删除失败数（只记录日志+数量，不影响后续） */
		private int ossFailCount = 0;
		/** 本地文件不存在或删除失败数（仍标记已删除，只记录） */
		private int localFailCount = 0;
		/** 已记录的详细错误日志条数 */
		private int detailLogCount = 0;
	}

}
