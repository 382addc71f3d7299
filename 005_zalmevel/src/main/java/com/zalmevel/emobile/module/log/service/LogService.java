/*
 * Service contract for the log module, typed on BaseLogEntity through BaseService. It covers
 * writing log entries, querying and exporting management, access, audit and online-user logs,
 * chart and count queries, and purging by a cutoff date. Callers identify the requester either by
 * a token string or by a SysBaseUserEntity. Nearly every method declares Exception, so callers
 * must handle or propagate failures.
 */
package com.zalmevel.emobile.module.log.service;

import com.zalmevel.emobile.api.service.BaseService;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.integrate.vo.OnlineCountQueryVo;
import com.zalmevel.emobile.module.log.entity.AccessLogEntity;
import com.zalmevel.emobile.module.log.entity.BaseLogEntity;
import com.zalmevel.emobile.module.log.entity.LogOnlineUserAccessEntity;
import com.zalmevel.emobile.module.log.entity.LogOnlineUserChartEntity;
import com.zalmevel.emobile.module.log.vo.AccessLogSerachVo;
import com.zalmevel.emobile.module.log.vo.AgentAccessVo;
import com.zalmevel.emobile.module.log.vo.InlineUserQueryVo;
import com.zalmevel.emobile.module.log.vo.ManageLogSerachVo;
import com.zalmevel.emobile.module.log.vo.OnlineRecordVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface LogService extends BaseService<BaseLogEntity> {

	/**
	 * OperationLogAspect calls this with a fully built and signed OperationLogEntity; the aspect
	 * catches any exception, so a failed send drops that entry without affecting the intercepted
	 * method.
	 */
	public void send(BaseLogEntity log) throws Exception;

	/**
	 * The class argument selects which concrete log kind is queried; the wildcard list must be
	 * cast by the caller.
	 */
	public List<?> queryList(Map<String, Object> params, Class<? extends BaseLogEntity> logClazz) throws Exception;

	public Map<String, Object> queryManageLoglist(ManageLogSerachVo manageLogSerachVo, String token) throws Exception;
	
	public Map<String, Object> queryAccessLogList(AccessLogSerachVo accessLogSerachVo, String token) throws Exception;
	
	public List<AccessLogEntity> queryAllAccessLogList(AccessLogSerachVo accessLogSerachVo, String token) throws Exception;
	
	public R countLoginOfChart(int type, Date startTime, Date endTime) throws Exception;
	
	/**
	 * Paged detail query; pageNum is mandatory while pageSize and the three Integer filters are
	 * nullable.
	 */
	public R countLoginOfQueryDetail(Date startTime, Date endTime, int type, int pageNum, Integer pageSize, Integer departmenId, Integer managerName, Integer urnName) throws Exception;
	
	/**
	 * Same filters as countLoginOfQueryDetail without paging, returning rows as maps for export.
	 */
	public List<Map<String,Object>> countLoginOfQueryDetailForExport(Date startTime, Date endTime, int type, Integer departmenId, Integer managerName, Integer urnName) throws Exception;
	
	public R inlineUser(InlineUserQueryVo inlineUserQueryVo, String token) throws Exception;

	public R countAgentOfChart(Date startTime, Date endTime, Integer departmentId, String agentId) throws Exception;

	public R doClientUseLog(String dateStr, int pageSize, int offSet, String loginToken);
	
	public R accessAgent(AgentAccessVo agentAccessVo, String appId, String appIdStr, String token, String businessId) throws Exception;
	
	public R countAgentOfList(String appIdStr, String token) throws Exception;
	
	public List<Map<String, Object>> exportInlineUser(InlineUserQueryVo inlineUserQueryVo, String loginToken) throws Exception;

	/**
	 * Unlike most queries here, the time range is passed as strings rather than Dates.
	 */
	public List<Map<String, Object>> exportManageLoglist(String startTime, String endTime, String token,
			Integer departmenId, Integer userId, Integer keyword, String keywords) throws Exception;

	List<Map<String, Object>> showDeptNameList(String searchTxt,String token) throws Exception;

	List<Map<String, Object>> showDeptNameListForCp(String departmentId) throws Exception;
	
	public List<AccessLogEntity> queryAccessLogByTokens(List<String> needClearLoginTokens) throws Exception;

	public void saveLogOnlineUserAccessEntity(LogOnlineUserAccessEntity logOnlineUserAccessEntity)throws Exception;

	/**
	 * The today and yesterday variants fix the day; onlineUserCount and onlineUserMaxCount below
	 * take it explicitly. Plain counts filter by department id, while the maximum counts take an
	 * org id or a token.
	 */
	public Integer onlineUserCountToday(Integer deptId)throws Exception;

	public Integer onlineUserMaxCountToday(String orgId)throws Exception;

	public Integer onlineUserCountYesterday(Integer deptId)throws Exception;

	Integer onlineUserMaxCountYesterday(String token) throws Exception;

	Integer onlineUserCount(Integer deptId, Date selectDate) throws Exception;

	Integer onlineUserMaxCount(String token, Date selectDate) throws Exception;

	List<LogOnlineUserChartEntity> getOnlineUserChart(String token, Integer deptId,Date startDate ,Date endDate)throws Exception;

	List<LogOnlineUserChartEntity> getOnlineUserChartToday(String token, Integer deptId,Date startTime, Date endTime)throws Exception;

	/**
	 * Each clear method takes a cutoff Date for one log kind: manage, access, client use and
	 * online user.
	 */
	void clearManageLog(Date deleteTime) throws Exception;

	void clearAccessLog(Date deleteTime) throws Exception;

	void clearClientUseLog(Date deleteTime) throws Exception;

	void clearOnlineuserLog(Date deleteTime) throws Exception;

	int isFirstLogin() throws Exception;

	/**
	 * Batch form of saveLogOnlineUserAccessEntity.
	 */
	void batchSaveOnlineUserAccessEntity(List<LogOnlineUserAccessEntity> onlineUserAccessEntities) throws Exception;

	/**
	 * Persists a batch of log entries typed only as BaseLogEntity, so one call can mix concrete
	 * log kinds.
	 */
	public void doMqLogSave(List<BaseLogEntity> logEntityList) throws Exception;
	
	/**
	 * Takes the raw request and response together with the query object.
	 */
	public R onlineMaxCountQuery(OnlineCountQueryVo onlineCountQueryVo, HttpServletRequest request, HttpServletResponse response) throws Exception;
	
	/**
	 * Audit queries take the resolved user object, while queryManageLoglist takes only a token.
	 */
	public Map<String, Object> queryAuditLoglist(ManageLogSerachVo manageLogSerachVo, SysBaseUserEntity user) throws Exception;
	
	public List<Map<String, Object>> exportAuditLoglist(String startTime, String endTime, String token,
			Integer departmenId, Integer userId, Integer operationType, SysBaseUserEntity user, String keyword) throws Exception;
	
	/**
	 * Records a file download from the file entity, the acting user and the current request.
	 */
	public void doFileDownloadLog(SysBaseFileEntity fileInfoEntity, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception;

	public R queryDownloadfile(String businessId, String loginToken, int type) throws Exception;

	/**
	 * Map result for a single query, while queryOnlineRecordList returns a plain list of rows for
	 * the same filters.
	 */
	public Map<String, Object> queryOnlineRecord(OnlineRecordVo onlineRecordVo, SysBaseUserEntity user) throws Exception;
	
	public List<Map<String, Object>> queryOnlineRecordList(OnlineRecordVo onlineRecordVo, SysBaseUserEntity user) throws Exception;
	
	public void doOnlineRecord(SysBaseUserEntity user, HttpServletRequest request) throws Exception;
}
