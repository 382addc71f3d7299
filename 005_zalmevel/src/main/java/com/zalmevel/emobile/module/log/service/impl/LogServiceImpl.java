/*
 * Writes each log entity synchronously to the store for its concrete class, reads logs back by
 * class or through paged searches built from view objects, computes online-user counts and per-day
 * or per-hour maxima, keeps one online record per access token, and deletes logs older than a
 * cutoff. send is the main write path: it fills a missing id and creation time and then dispatches
 * by instanceof. The searches share searchParams, page and pageResult, so each paged result is a
 * map with "list" and "total_count".
 */
package com.zalmevel.emobile.module.log.service.impl;

import com.zalmevel.emobile.api.generator.IdGenerator;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.module.integrate.vo.OnlineCountQueryVo;
import com.zalmevel.emobile.module.log.dao.LogDao;
import com.zalmevel.emobile.module.log.dao.LogOnlineRecordDao;
import com.zalmevel.emobile.module.log.entity.AccessLogEntity;
import com.zalmevel.emobile.module.log.entity.BaseLogEntity;
import com.zalmevel.emobile.module.log.entity.ErrorLogEntity;
import com.zalmevel.emobile.module.log.entity.FileDownloadLogEntity;
import com.zalmevel.emobile.module.log.entity.LogOnlineUserAccessEntity;
import com.zalmevel.emobile.module.log.entity.LogOnlineUserChartEntity;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.entity.OnlineRecordLogEntity;
import com.zalmevel.emobile.module.log.entity.OperationLogEntity;
import com.zalmevel.emobile.module.log.service.LogService;
import com.zalmevel.emobile.module.log.vo.AccessLogSerachVo;
import com.zalmevel.emobile.module.log.vo.AgentAccessVo;
import com.zalmevel.emobile.module.log.vo.InlineUserQueryVo;
import com.zalmevel.emobile.module.log.vo.ManageLogSerachVo;
import com.zalmevel.emobile.module.log.vo.OnlineRecordVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.stereotype.Service;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 日志服务：各类日志按类型写入各自的表（同步写入）
 */
@Service("logService")
public class LogServiceImpl implements LogService {

	/**
	 * Every time string this class parses must use this layout; any other layout makes
	 * SimpleDateFormat.parse throw ParseException.
	 */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Shared across calls; toMaps uses it only for convertValue, and Jackson's ObjectMapper is
	 * thread-safe once it is configured.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	@Resource
	private LogDao logDao;

	@Resource
	private LogOnlineRecordDao logOnlineRecordDao;

	/**
	 * The result of generateId() is cast to String, so a generator that produces anything else
	 * fails with ClassCastException.
	 */
	@Resource
	private IdGenerator<?> idGenerator;

	/**
	 * Mutates the caller's entity before the insert. An unknown subclass already has its id and
	 * time set when the IllegalArgumentException is thrown. Each shown log class extends
	 * BaseLogEntity directly, so no shown entity matches two branches, but a subclass of one of
	 * them would be saved as its parent type. A null log throws NullPointerException on the first
	 * check.
	 */
	@Override
	public void send(BaseLogEntity log) throws Exception {
		if (StringUtils.isBlank(log.getId())) {
			log.setId((String) idGenerator.generateId());
		}
		if (log.getCreateTime() == null) {
			log.setCreateTime(new Date());
		}
		if (log instanceof OperationLogEntity) {
			logDao.saveOperationLog((OperationLogEntity) log);
		} else if (log instanceof ManageLogEntity) {
			logDao.saveManageLog((ManageLogEntity) log);
		} else if (log instanceof AccessLogEntity) {
			logDao.saveAccessLog((AccessLogEntity) log);
		} else if (log instanceof ErrorLogEntity) {
			logDao.saveErrorLog((ErrorLogEntity) log);
		} else if (log instanceof FileDownloadLogEntity) {
			logDao.saveFileDownloadLog((FileDownloadLogEntity) log);
		} else if (log instanceof LogOnlineUserAccessEntity) {
			logDao.saveOnlineUserAccess((LogOnlineUserAccessEntity) log);
		} else if (log instanceof OnlineRecordLogEntity) {
			logOnlineRecordDao.saveRecord((OnlineRecordLogEntity) log);
		} else {
			throw new IllegalArgumentException("unknown log type: " + log.getClass().getName());
		}
	}

	/**
	 * Always returns 1, because send either writes the one entity or throws.
	 */
	@Override
	public int save(BaseLogEntity t) throws Exception {
		send(t);
		return 1;
	}

	/**
	 * Entries are sent one at a time. If one throws, the exception propagates and the entries
	 * before it have already reached their DAO calls. The return value is the list size, or 0 for
	 * null, rather than a count from the DAO.
	 */
	@Override
	public int saveBatch(List<BaseLogEntity> list) throws Exception {
		doMqLogSave(list);
		return list == null ? 0 : list.size();
	}

	/**
	 * Both update and delete throw UnsupportedOperationException; logs are removed only through
	 * the clear methods, by cutoff time.
	 */
	@Override
	public int update(BaseLogEntity t) throws Exception {
		throw new UnsupportedOperationException("日志不可修改");
	}

	@Override
	public int delete(Object id) throws Exception {
		throw new UnsupportedOperationException("日志不可删除，请按时间清理");
	}

	/**
	 * Searches only the operation-log store, passing the id as the "id" filter of a list query and
	 * returning the first match, so an id from another log type gives null.
	 */
	@Override
	public BaseLogEntity queryObject(Object id) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		List<OperationLogEntity> list = logDao.queryOperationLogList(params);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The new ArrayList widens the element type from OperationLogEntity to BaseLogEntity.
	 */
	@Override
	public List<BaseLogEntity> queryByMap(Map<String, Object> map) throws Exception {
		return new ArrayList<BaseLogEntity>(logDao.queryOperationLogList(map));
	}

	/**
	 * Asks for offset 0 and limit 1, so "first" means the first row in whatever order the
	 * operation-log query returns.
	 */
	@Override
	public BaseLogEntity queryFirst() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("offset", 0);
		params.put("limit", 1);
		List<OperationLogEntity> list = logDao.queryOperationLogList(params);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Matches by exact class equality, unlike send's instanceof, so a subclass of a known type
	 * falls through to IllegalArgumentException, and so does a null class.
	 */
	@Override
	public List<?> queryList(Map<String, Object> params, Class<? extends BaseLogEntity> logClazz) throws Exception {
		if (OperationLogEntity.class.equals(logClazz)) {
			return logDao.queryOperationLogList(params);
		} else if (ManageLogEntity.class.equals(logClazz)) {
			return logDao.queryManageLogList(params);
		} else if (AccessLogEntity.class.equals(logClazz)) {
			return logDao.queryAccessLogList(params);
		} else if (ErrorLogEntity.class.equals(logClazz)) {
			return logDao.queryErrorLogList(params);
		} else if (FileDownloadLogEntity.class.equals(logClazz)) {
			return logDao.queryFileDownloadLogList(params);
		} else if (LogOnlineUserAccessEntity.class.equals(logClazz)) {
			return logDao.queryOnlineUserAccessList(params);
		} else if (OnlineRecordLogEntity.class.equals(logClazz)) {
			return logOnlineRecordDao.queryLogList(params);
		}
		throw new IllegalArgumentException("unknown log type: " + logClazz);
	}

	/**
	 * The same map, already holding offset and limit, feeds both the page query and the count, so
	 * both receive identical filters.
	 */
	@Override
	public Map<String, Object> queryManageLoglist(ManageLogSerachVo vo, String token) throws Exception {
		Map<String, Object> params = searchParams(vo.getStart_time(), vo.getEnd_time(), vo.getKeyword());
		params.put("logModule", vo.getLog_module());
		page(params, vo.getPagenum(), vo.getPagesize());
		return pageResult(logDao.queryManageLogList(params), logDao.countManageLog(params));
	}

	@Override
	public Map<String, Object> queryAccessLogList(AccessLogSerachVo vo, String token) throws Exception {
		Map<String, Object> params = searchParams(vo.getStart_time(), vo.getEnd_time(), vo.getKeyword());
		params.put("clientType", vo.getClient_type());
		page(params, vo.getPagenum(), vo.getPagesize());
		return pageResult(logDao.queryAccessLogList(params), logDao.countAccessLog(params));
	}

	/**
	 * Uses the same filters as queryAccessLogList but does not call page, so every matching row
	 * comes back.
	 */
	@Override
	public List<AccessLogEntity> queryAllAccessLogList(AccessLogSerachVo vo, String token) throws Exception {
		Map<String, Object> params = searchParams(vo.getStart_time(), vo.getEnd_time(), vo.getKeyword());
		params.put("clientType", vo.getClient_type());
		return logDao.queryAccessLogList(params);
	}

	@Override
	public Map<String, Object> queryAuditLoglist(ManageLogSerachVo vo, SysBaseUserEntity user) throws Exception {
		Map<String, Object> params = searchParams(vo.getStart_time(), vo.getEnd_time(), vo.getKeyword());
		page(params, vo.getPagenum(), vo.getPagesize());
		return pageResult(logDao.queryOperationLogList(params), logDao.countOperationLog(params));
	}

	/**
	 * Unpaged; each operation log is converted by toMaps into a map keyed by bean property names.
	 */
	@Override
	public List<Map<String, Object>> exportAuditLoglist(String startTime, String endTime, String token,
			Integer departmenId, Integer userId, Integer operationType, SysBaseUserEntity user, String keyword) throws Exception {
		Map<String, Object> params = searchParams(startTime, endTime, keyword);
		return toMaps(logDao.queryOperationLogList(params));
	}

	/**
	 * The Integer parameter named keyword is the module filter stored under "logModule", and the
	 * String keywords is the text search.
	 */
	@Override
	public List<Map<String, Object>> exportManageLoglist(String startTime, String endTime, String token,
			Integer departmenId, Integer userId, Integer keyword, String keywords) throws Exception {
		Map<String, Object> params = searchParams(startTime, endTime, keywords);
		params.put("logModule", keyword);
		return toMaps(logDao.queryManageLogList(params));
	}

	@Override
	public List<AccessLogEntity> queryAccessLogByTokens(List<String> needClearLoginTokens) throws Exception {
		// A null or empty list returns a fresh empty list without a DAO call, so the mapper always
		// receives at least one token.
		if (needClearLoginTokens == null || needClearLoginTokens.isEmpty()) {
			return new ArrayList<AccessLogEntity>();
		}
		return logDao.queryAccessLogByTokens(needClearLoginTokens);
	}

	@Override
	public void saveLogOnlineUserAccessEntity(LogOnlineUserAccessEntity entity) throws Exception {
		send(entity);
	}

	/**
	 * Fills ids and creation times the way send does, then writes every entry in one DAO call;
	 * null or empty input returns before any work.
	 */
	@Override
	public void batchSaveOnlineUserAccessEntity(List<LogOnlineUserAccessEntity> list) throws Exception {
		if (list == null || list.isEmpty()) {
			return;
		}
		for (LogOnlineUserAccessEntity entity : list) {
			if (StringUtils.isBlank(entity.getId())) {
				entity.setId((String) idGenerator.generateId());
			}
			if (entity.getCreateTime() == null) {
				entity.setCreateTime(new Date());
			}
		}
		logDao.saveOnlineUserAccessBatch(list);
	}

	@Override
	public void doMqLogSave(List<BaseLogEntity> logEntityList) throws Exception {
		// A null list is a no-op. Otherwise each entry goes through send in order, so mixed log
		// types in one list each reach their own store.
		if (logEntityList == null) {
			return;
		}
		for (BaseLogEntity log : logEntityList) {
			send(log);
		}
	}

	/**
	 * 某天在线（有在线记录覆盖该天）的人数
	 */
	@Override
	public Integer onlineUserCount(Integer deptId, Date selectDate) throws Exception {
		// The window runs from midnight of selectDate to the next midnight. A single deptId is
		// wrapped in a one-element list under "deptid".
		Date start = DateUtils.truncate(selectDate, Calendar.DATE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activeStart", start);
		params.put("activeEnd", DateUtils.addDays(start, 1));
		if (deptId != null) {
			List<Integer> depts = new ArrayList<Integer>();
			depts.add(deptId);
			params.put("deptid", depts);
		}
		params.put("distinctUser", true);
		return logOnlineRecordDao.countLog(params);
	}

	@Override
	public Integer onlineUserCountToday(Integer deptId) throws Exception {
		// Today and yesterday pass now and now minus one day; truncation in onlineUserCount turns
		// either into a whole calendar day.
		return onlineUserCount(deptId, new Date());
	}

	@Override
	public Integer onlineUserCountYesterday(Integer deptId) throws Exception {
		return onlineUserCount(deptId, DateUtils.addDays(new Date(), -1));
	}

	/**
	 * 某天各模块记录的最大在线人数
	 */
	@Override
	public Integer onlineUserMaxCount(String token, Date selectDate) throws Exception {
		// Uses the same whole-day window as onlineUserCount, applied to the maximum-number query,
		// and turns a null result into 0.
		Date start = DateUtils.truncate(selectDate, Calendar.DATE);
		Integer max = logDao.maxOnlineUserNumber(start, DateUtils.addDays(start, 1));
		return max == null ? 0 : max;
	}

	@Override
	public Integer onlineUserMaxCountToday(String orgId) throws Exception {
		return onlineUserMaxCount(null, new Date());
	}

	@Override
	public Integer onlineUserMaxCountYesterday(String token) throws Exception {
		return onlineUserMaxCount(token, DateUtils.addDays(new Date(), -1));
	}

	/**
	 * 按天的最大在线人数
	 */
	@Override
	public List<LogOnlineUserChartEntity> getOnlineUserChart(String token, Integer deptId, Date startDate, Date endDate) throws Exception {
		// Both ends are cut to midnight and the end day is included, so a range from mid-morning
		// on one day to any time two days later yields three daily points.
		return chart(DateUtils.truncate(startDate, Calendar.DATE), DateUtils.truncate(endDate, Calendar.DATE), Calendar.DATE, "yyyy-MM-dd");
	}

	/**
	 * 按小时的最大在线人数
	 */
	@Override
	public List<LogOnlineUserChartEntity> getOnlineUserChartToday(String token, Integer deptId, Date startTime, Date endTime) throws Exception {
		// Both ends are cut to the start of their hour and the end hour is included; 10:30 to
		// 13:05 gives four points, for hours 10, 11, 12 and 13.
		return chart(DateUtils.truncate(startTime, Calendar.HOUR_OF_DAY), DateUtils.truncate(endTime, Calendar.HOUR_OF_DAY), Calendar.HOUR_OF_DAY, "yyyy-MM-dd HH");
	}

	/**
	 * Walks bucket starts from `from` while they are not after `to`, querying the maximum over [t,
	 * t + 1 field) once per bucket, so n buckets cost n DAO calls. If `from` is after `to`, the
	 * list is empty. Labels use the given pattern, and a null maximum is recorded as 0.
	 */
	private List<LogOnlineUserChartEntity> chart(Date from, Date to, int field, String pattern) {
		List<LogOnlineUserChartEntity> list = new ArrayList<LogOnlineUserChartEntity>();
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		for (Date t = from; !t.after(to); t = addField(t, field)) {
			Integer max = logDao.maxOnlineUserNumber(t, addField(t, field));
			LogOnlineUserChartEntity point = new LogOnlineUserChartEntity();
			point.setOnlineuserTime(format.format(t));
			point.setOnlineuserNumber(max == null ? 0 : max);
			list.add(point);
		}
		return list;
	}

	/**
	 * Uses a new Calendar in the default time zone. Adding one DATE keeps local midnight across a
	 * daylight-saving shift, where adding 24 hours would not.
	 */
	private static Date addField(Date date, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, 1);
		return c.getTime();
	}

	/**
	 * A blank end_time means now, and a blank start_time means midnight of the end's day, so with
	 * neither set the range covers today up to the current moment. A null maximum is returned as
	 * max_count 0.
	 */
	@Override
	public R onlineMaxCountQuery(OnlineCountQueryVo vo, HttpServletRequest request, HttpServletResponse response) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME);
		Date end = StringUtils.isNotBlank(vo.getEnd_time()) ? format.parse(vo.getEnd_time()) : new Date();
		Date start = StringUtils.isNotBlank(vo.getStart_time()) ? format.parse(vo.getStart_time()) : DateUtils.truncate(end, Calendar.DATE);
		Integer max = logDao.maxOnlineUserNumber(start, end);
		return R.ok().put("max_count", max == null ? 0 : max);
	}

	@Override
	public void clearManageLog(Date deleteTime) throws Exception {
		// Each clear method passes the cutoff straight to the DAO and discards the returned count.
		logDao.clearManageLog(deleteTime);
	}

	@Override
	public void clearAccessLog(Date deleteTime) throws Exception {
		logDao.clearAccessLog(deleteTime);
	}

	@Override
	public void clearClientUseLog(Date deleteTime) throws Exception {
		logDao.clearClientUseLog(deleteTime);
	}

	@Override
	public void clearOnlineuserLog(Date deleteTime) throws Exception {
		logDao.clearOnlineuserLog(deleteTime);
	}

	/**
	 * 管理员登录日志（模块1）不多于一条时为首次登录
	 */
	@Override
	public int isFirstLogin() throws Exception {
		// Returns 1 when at most one management log has module 1, otherwise 0; for example, one
		// row gives 1 and two rows give 0.
		return logDao.countManageLogOfType(1) <= 1 ? 1 : 0;
	}

	/**
	 * Copies the file id, name and path, the user identities and tenant when a user is given, and
	 * the client IP when a request is given, then saves through send. A null fileInfoEntity throws
	 * NullPointerException at the first copy.
	 */
	@Override
	public void doFileDownloadLog(SysBaseFileEntity fileInfoEntity, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception {
		FileDownloadLogEntity log = new FileDownloadLogEntity();
		log.setFileId(fileInfoEntity.getId());
		log.setFileName(fileInfoEntity.getName());
		log.setFilePath(fileInfoEntity.getPath());
		if (baseUser != null) {
			log.setBaseUserId(baseUser.getId());
			log.setBaseUserName(baseUser.getUserName());
			log.setHrmUserId(baseUser.getHrmUserId());
			log.setHrmUserName(baseUser.getHrmUserName());
			log.setTenantId(baseUser.getTenantId());
		}
		if (request != null) {
			log.setIp(WebUtils.getIpAddr(request));
		}
		send(log);
	}

	@Override
	public R queryDownloadfile(String businessId, String loginToken, int type) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fileId", businessId);
		// businessId is used as the "fileId" filter, and the matching download logs are returned
		// in an R under "list".
		return R.ok().put("list", logDao.queryFileDownloadLogList(params));
	}

	@Override
	public Map<String, Object> queryOnlineRecord(OnlineRecordVo vo, SysBaseUserEntity user) throws Exception {
		Map<String, Object> params = onlineRecordParams(vo);
		page(params, vo.getPagenum(), vo.getPagesize());
		// The same map, with offset and limit added, goes to both the list query and the count.
		return pageResult(logOnlineRecordDao.queryLogList(params), logOnlineRecordDao.countLog(params));
	}

	@Override
	public List<Map<String, Object>> queryOnlineRecordList(OnlineRecordVo vo, SysBaseUserEntity user) throws Exception {
		// Unpaged version of queryOnlineRecord that converts each record to a property-name map.
		return toMaps(logOnlineRecordDao.queryLogList(onlineRecordParams(vo)));
	}

	/**
	 * 每个访问令牌一条在线记录：首次访问新增，之后更新最近访问时间
	 */
	@Override
	public void doOnlineRecord(SysBaseUserEntity user, HttpServletRequest request) throws Exception {
		// Without a user or a non-blank access token there is nothing to key the record on, so the
		// method returns without writing.
		if (user == null || StringUtils.isBlank(user.getAccessToken())) {
			return;
		}
		Date now = new Date();
		OnlineRecordLogEntity record = logOnlineRecordDao.queryOnlineRecordByDataId(user.getAccessToken());
		// For an existing record only endTime and, when a request is present, the IP change;
		// startTime and createTime keep the first visit.
		if (record != null) {
			record.setEndTime(now);
			if (request != null) {
				record.setIp(WebUtils.getIpAddr(request));
			}
			logOnlineRecordDao.updateRecord(record);
			return;
		}
		record = new OnlineRecordLogEntity();
		record.setId((String) idGenerator.generateId());
		record.setDataId(user.getAccessToken());
		record.setBaseUserId(user.getId());
		record.setBaseUserName(user.getUserName());
		record.setHrmUserId(user.getHrmUserId());
		record.setHrmUserName(user.getHrmUserName());
		record.setLoginid(user.getLoginId());
		record.setTenantId(user.getTenantId());
		record.setClientType(user.getClientType());
		record.setLoginMode(user.getLoginType());
		if (request != null) {
			record.setIp(WebUtils.getIpAddr(request));
			// The client version is read from the User-Agent together with the client type that
			// WebUtils resolves from the user and the request.
			record.setClientVersion(WebUtils.getClientVersion(WebUtils.getUserAgent(request), WebUtils.getClientTypeByExist(user.getClientType(), request)));
		}
		// Start, end and creation time share one instant, so a new record begins with a
		// zero-length span that later visits extend.
		record.setStartTime(now);
		record.setEndTime(now);
		record.setCreateTime(now);
		logOnlineRecordDao.saveRecord(record);
	}

	// 以下统计/导出接口在本代码中没有调用方，其统计口径无从得知

	@Override
	public R countLoginOfChart(int type, Date startTime, Date endTime) throws Exception {
		// This method and every one below it through showDeptNameListForCp throw
		// UnsupportedOperationException carrying the method's own name.
		throw new UnsupportedOperationException("countLoginOfChart");
	}

	@Override
	public R countLoginOfQueryDetail(Date startTime, Date endTime, int type, int pageNum, Integer pageSize,
			Integer departmenId, Integer managerName, Integer urnName) throws Exception {
		throw new UnsupportedOperationException("countLoginOfQueryDetail");
	}

	@Override
	public List<Map<String, Object>> countLoginOfQueryDetailForExport(Date startTime, Date endTime, int type,
			Integer departmenId, Integer managerName, Integer urnName) throws Exception {
		throw new UnsupportedOperationException("countLoginOfQueryDetailForExport");
	}

	@Override
	public R inlineUser(InlineUserQueryVo inlineUserQueryVo, String token) throws Exception {
		throw new UnsupportedOperationException("inlineUser");
	}

	@Override
	public R countAgentOfChart(Date startTime, Date endTime, Integer departmentId, String agentId) throws Exception {
		throw new UnsupportedOperationException("countAgentOfChart");
	}

	@Override
	public R doClientUseLog(String dateStr, int pageSize, int offSet, String loginToken) {
		throw new UnsupportedOperationException("doClientUseLog");
	}

	@Override
	public R accessAgent(AgentAccessVo agentAccessVo, String appId, String appIdStr, String token, String businessId) throws Exception {
		throw new UnsupportedOperationException("accessAgent");
	}

	@Override
	public R countAgentOfList(String appIdStr, String token) throws Exception {
		throw new UnsupportedOperationException("countAgentOfList");
	}

	@Override
	public List<Map<String, Object>> exportInlineUser(InlineUserQueryVo inlineUserQueryVo, String loginToken) throws Exception {
		throw new UnsupportedOperationException("exportInlineUser");
	}

	@Override
	public List<Map<String, Object>> showDeptNameList(String searchTxt, String token) throws Exception {
		throw new UnsupportedOperationException("showDeptNameList");
	}

	@Override
	public List<Map<String, Object>> showDeptNameListForCp(String departmentId) throws Exception {
		throw new UnsupportedOperationException("showDeptNameListForCp");
	}

	private Map<String, Object> searchParams(String startTime, String endTime, String keyword) throws Exception {
		// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
		// thread-safe, across requests to this singleton service. Only non-blank values are added,
		// and the keyword is trimmed, so "  admin " becomes "admin".
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME);
		Map<String, Object> params = new HashMap<String, Object>();
		if (StringUtils.isNotBlank(startTime)) {
			params.put("startTime", format.parse(startTime));
		}
		if (StringUtils.isNotBlank(endTime)) {
			params.put("endTime", format.parse(endTime));
		}
		if (StringUtils.isNotBlank(keyword)) {
			params.put("keyword", keyword.trim());
		}
		return params;
	}

	private Map<String, Object> onlineRecordParams(OnlineRecordVo vo) {
		// Unlike searchParams, every field is added even when null, under snake-case keys, and the
		// times are passed unparsed, as the view object holds them.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginid", vo.getLoginid());
		params.put("base_user_name", vo.getBase_user_name());
		params.put("deptid", vo.getDeptid());
		params.put("client_type", vo.getClient_type());
		params.put("client_version", vo.getClient_version());
		params.put("ip", vo.getIp());
		params.put("login_mode", vo.getLogin_mode());
		params.put("device_id", vo.getDevice_id());
		params.put("client_model", vo.getClient_model());
		params.put("start_time", vo.getStart_time());
		params.put("end_time", vo.getEnd_time());
		return params;
	}

	private void page(Map<String, Object> params, Integer pagenum, Integer pagesize) {
		// Null or non-positive values fall back to size 10 and page 1. The offset is (page - 1) *
		// size, so page 3 with size 20 gives offset 40 and limit 20.
		int size = pagesize == null || pagesize < 1 ? 10 : pagesize;
		int num = pagenum == null || pagenum < 1 ? 1 : pagenum;
		params.put("offset", (num - 1) * size);
		params.put("limit", size);
	}

	private Map<String, Object> pageResult(List<?> list, int total) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("list", list);
		result.put("total_count", total);
		return result;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> toMaps(List<?> list) {
		// Jackson turns each entity into a map keyed by its bean property names, so
		// getBaseUserName becomes "baseUserName". The raw Map.class target causes the unchecked
		// warning, and a null list throws NullPointerException.
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		for (Object o : list) {
			maps.add(mapper.convertValue(o, Map.class));
		}
		return maps;
	}
}
