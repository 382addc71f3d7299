/*
 * MyBatis mapper that inserts each log type into its own store, lists and counts logs from a
 * parameter map, and deletes entries older than a cutoff. LogServiceImpl builds the parameter
 * maps, including offset and limit for paging.
 */
package com.zalmevel.emobile.module.log.dao;

import com.zalmevel.emobile.module.log.entity.AccessLogEntity;
import com.zalmevel.emobile.module.log.entity.ErrorLogEntity;
import com.zalmevel.emobile.module.log.entity.FileDownloadLogEntity;
import com.zalmevel.emobile.module.log.entity.LogOnlineUserAccessEntity;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.entity.OperationLogEntity;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 各类日志的保存、查询与清理
 */
@Mapper
public interface LogDao {

	int saveManageLog(ManageLogEntity log);

	int saveOperationLog(OperationLogEntity log);

	int saveAccessLog(AccessLogEntity log);

	int saveErrorLog(ErrorLogEntity log);

	int saveFileDownloadLog(FileDownloadLogEntity log);

	int saveOnlineUserAccess(LogOnlineUserAccessEntity log);

	/**
	 * Takes the whole list in one call; batchSaveOnlineUserAccessEntity fills ids and creation
	 * times before calling it.
	 */
	int saveOnlineUserAccessBatch(List<LogOnlineUserAccessEntity> list);

	List<ManageLogEntity> queryManageLogList(Map<String, Object> params);

	int countManageLog(Map<String, Object> params);

	List<OperationLogEntity> queryOperationLogList(Map<String, Object> params);

	int countOperationLog(Map<String, Object> params);

	List<AccessLogEntity> queryAccessLogList(Map<String, Object> params);

	int countAccessLog(Map<String, Object> params);

	List<ErrorLogEntity> queryErrorLogList(Map<String, Object> params);

	List<FileDownloadLogEntity> queryFileDownloadLogList(Map<String, Object> params);

	List<LogOnlineUserAccessEntity> queryOnlineUserAccessList(Map<String, Object> params);

	List<AccessLogEntity> queryAccessLogByTokens(@Param("tokens") List<String> tokens);

	/**
	 * The result is boxed so it can come back as null, and every caller in LogServiceImpl turns
	 * null into 0.
	 */
	Integer maxOnlineUserNumber(@Param("startTime") Date startTime, @Param("endTime") Date endTime);

	/**
	 * Each clear method takes a cutoff time; LogServiceImpl passes the cutoff through and ignores
	 * the returned count.
	 */
	int clearManageLog(@Param("deleteTime") Date deleteTime);

	int clearAccessLog(@Param("deleteTime") Date deleteTime);

	int clearClientUseLog(@Param("deleteTime") Date deleteTime);

	int clearOnlineuserLog(@Param("deleteTime") Date deleteTime);

	/**
	 * LogServiceImpl.isFirstLogin calls this with module 1.
	 */
	int countManageLogOfType(@Param("logModule") int logModule);
}
