/*
 * Puts audit log entities into a uniform shape and hands them to a LogService bean that is looked
 * up once, when the class first loads, and then shared by every thread. Each do*Log method fills
 * in a missing creation time, signs the entity with AuditLogUtil and then sends it. File-download
 * and online records go straight to the service, gated by a setting. Every public method catches
 * and logs its own exceptions, so a logging failure never reaches the business code that called
 * it. A per-thread slot carries an operation log id from setLogId to a single later getLogId.
 */
package com.zalmevel.emobile.module.log.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.module.cp.entity.CpCorpEntity;
import com.zalmevel.emobile.module.log.entity.AccessLogEntity;
import com.zalmevel.emobile.module.log.entity.ErrorLogEntity;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.entity.OperationLogEntity;
import com.zalmevel.emobile.module.log.service.LogService;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {

	/**
	 * Holds one id per thread. getLogId clears it, so a value set during one request cannot leak
	 * into the next request served by the same pooled thread.
	 */
	private static final ThreadLocal<String> OPERATION_LOG = new ThreadLocal<String>();
	
	private static Logger logger = LoggerFactory.getLogger(LogUtils.class);
	
	/**
	 * Assigned only by the static block. Every send depends on that lookup having returned a bean.
	 */
	private static volatile LogService logService;
	
	static {
		if (logService == null) {
			logService = SpringApplicationContext.getBean(LogService.class);
		}
	}
	
	public static void doOperationLog(final OperationLogEntity log){
		try {
			// The time is set before the sign is computed, so the signature is built over the
			// entity in its final state.
			if(log.getCreateTime() == null){
				log.setCreateTime(new Date());
			}
			log.setSign(AuditLogUtil.getSign(log));			
			logService.send(log);			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}		
	}
	
	public static void doErrorLog(final ErrorLogEntity log){
		try {
			if(log.getCreateTime() == null){
				log.setCreateTime(new Date());
			}
			log.setSign(AuditLogUtil.getSign(log));			
			logService.send(log);			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}		
	}

	public static void doManageLog(final ManageLogEntity log){
		try {
			if(log.getCreateTime() == null){
				log.setCreateTime(new Date());
			}
			log.setSign(AuditLogUtil.getSign(log));			
			logService.send(log);			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}		
	}
	
	public static void doManageLog(final ManageLogEntity log, CpCorpEntity cpCorpEntity){
		try {
			// Corp fields are copied before delegating, so the sign computed in doManageLog covers
			// them. A null corp leaves the entity as it was.
			if (cpCorpEntity != null) {
				log.setCorpId(cpCorpEntity.getId());
				log.setCorpName(cpCorpEntity.getCorpName());
			}
			doManageLog(log);
		} catch (Exception e) {}		
	}
	
	public static void doAccessLog(final AccessLogEntity log){
		try {		
			if(log.getCreateTime() == null){
				log.setCreateTime(new Date());
			}
			log.setSign(AuditLogUtil.getSign(log));			
			logService.send(log);				
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}	
	}
	
	public static void setLogId(String logId) {
		// Blank ids are ignored, so an id set earlier on this thread survives a later blank call.
		if (StringUtils.isNotBlank(logId)) {
			OPERATION_LOG.set(logId);
		}
	}
	
	public static String getLogId() {
		// Read-and-clear: a second call on the same thread returns null until setLogId runs again.
		String operationLogId = OPERATION_LOG.get();
		OPERATION_LOG.remove();
		return operationLogId;
	}

	public static String getAccessClientType(String userAgent){
		return "";
	}
	
	public static String getAccessClientVersion(String userAgent){
		return "1.0.0.0";
	}

	public static void doFileDownloadLog(SysBaseFileEntity baseFile, SysBaseUserEntity baseUser, HttpServletRequest request) {
		try {
			// When download logging is disabled, the method returns before touching the service.
			if (!BaseSettingUtils.enableRecordFileDownloadLog()) {
				return;
			}
			logService.doFileDownloadLog(baseFile, baseUser, request);			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	public static void doFileDownloadLogForHttp(String mediaId, SysBaseUserEntity baseUser, HttpServletRequest request) {
		try {
			if (!BaseSettingUtils.enableRecordFileDownloadLog()) {
				return;
			}
			// Builds a placeholder file record for a download that has no stored file row: its id
			// is "-1" and its path holds the mediaId.
			SysBaseFileEntity baseFile = new SysBaseFileEntity();
			baseFile.setId("-1");
			baseFile.setName("三方文件");
			baseFile.setPath(mediaId);
			logService.doFileDownloadLog(baseFile, baseUser, request);			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	public static void doOnlineRecord(SysBaseUserEntity user, HttpServletRequest request) {
		try {
			logService.doOnlineRecord(user, request);		
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
}
