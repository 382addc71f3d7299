/*
 * Pulls departments and then users from an external system's paged HTTP interface and writes them
 * into the HRM tables, on a background thread started by execSyncSet. doSync saves departments
 * first and links parents afterwards, then syncs each user and links managers afterwards, because
 * a parent or manager can appear later in the feed than the row pointing to it. Per-tenant
 * progress lives in the default cache as a map with progress and msg; getProgress reads it and
 * execSyncSet checks it so a tenant has one run at a time. The other methods maintain sync
 * settings and the links between external user ids and base users.
 */
package com.zalmevel.emobile.module.hrm.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.api.generator.IdGenerator;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.threadpool.TaskThreadPool;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.hrm.dao.HrmUserSyncDao;
import com.zalmevel.emobile.module.hrm.entity.HrmDeptEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmSyncSetEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserAccountEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmUserSyncService;
import com.zalmevel.emobile.module.hrm.vo.HrmSyncSetVo;
import com.zalmevel.emobile.module.hrm.vo.HrmUserAccountVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 第三方人员同步：从集成系统的人员接口分页读取部门（GET {sync_url}/depts）和人员（GET {sync_url}/users），
 * 请求头 sync-secret 为同步密钥，返回 {code:0, has_more, data:[...]}。
 * 部门按外部id写入em_hrm_dept，人员写入em_hrm_user并关联（或新建）基础用户，进度保存在缓存中。
 */
@Service("hrmUserSyncService")
public class HrmUserSyncServiceImpl implements HrmUserSyncService {

	private static Logger logger = LoggerFactory.getLogger(HrmUserSyncServiceImpl.class);

	/**
	 * Suffixed with the tenant id, so each tenant has its own progress entry.
	 */
	private static final String PROGRESS_KEY = "user_sync_progress_";

	/**
	 * Rows requested per page in fetchAll.
	 */
	private static final int PAGE_SIZE = 100;

	@Resource
	private HrmUserSyncDao hrmUserSyncDao;

	@Resource
	private IdGenerator<?> idGenerator;

	/**
	 * A blank outsysId lists every setting of the tenant; otherwise one setting is returned, or
	 * 404.
	 */
	@Override
	public R getSyncSet(String outsysId, SysBaseUserEntity loginer) throws Exception {
		if (StringUtils.isBlank(outsysId)) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (HrmSyncSetEntity set : hrmUserSyncDao.getSyncSetList(loginer.getTenantId())) {
				list.add(toMap(set));
			}
			return R.ok().put("list", list);
		}
		HrmSyncSetEntity set = hrmUserSyncDao.getSyncSet(outsysId, loginer.getTenantId());
		if (set == null) {
			return R.error(404, "同步设置不存在");
		}
		return R.ok(toMap(set));
	}

	@Override
	public R deleteSyncSet(String outsysId, SysBaseUserEntity loginer) throws Exception {
		int count = hrmUserSyncDao.deleteSyncSet(outsysId, loginer.getTenantId());
		return count > 0 ? R.ok() : R.error(404, "同步设置不存在");
	}

	/**
	 * Inserts or updates by outsys_id within the tenant. An update overwrites both url and secret
	 * with the values in vo, including a null secret.
	 */
	@Override
	public R saveSyncSet(SysBaseUserEntity loginer, HrmSyncSetVo vo, String ip) throws Exception {
		if (StringUtils.isBlank(vo.getSync_url())) {
			return R.error(400, "sync_url不能为空");
		}
		Date now = new Date();
		HrmSyncSetEntity set = hrmUserSyncDao.getSyncSet(vo.getOutsys_id(), loginer.getTenantId());
		if (set == null) {
			set = new HrmSyncSetEntity();
			set.setId((String) idGenerator.generateId());
			set.setTenantId(loginer.getTenantId());
			set.setOutsysId(vo.getOutsys_id());
			set.setSyncUrl(vo.getSync_url());
			set.setSyncSecret(vo.getSync_secret());
			set.setStatus(1);
			set.setCreateTime(now);
			set.setCreateUserId(loginer.getId());
			hrmUserSyncDao.saveSyncSet(set);
		} else {
			set.setSyncUrl(vo.getSync_url());
			set.setSyncSecret(vo.getSync_secret());
			set.setUpdateTime(now);
			set.setUpdateUserId(loginer.getId());
			hrmUserSyncDao.updateSyncSet(set);
		}
		return R.ok().put("id", set.getId());
	}

	/**
	 * Returns a copy so callers cannot change the cached map; an empty map means no entry is
	 * cached.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getProgress(SysBaseUserEntity loginer) throws Exception {
		Map<String, Object> progress = (Map<String, Object>) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, PROGRESS_KEY + loginer.getTenantId());
		return progress == null ? new HashMap<String, Object>() : new HashMap<String, Object>(progress);
	}

	/**
	 * 在后台线程执行同步，通过 /progress/get 查看进度；同一租户同时只运行一个同步
	 */
	@Override
	public R execSyncSet(SysBaseUserEntity loginer, HrmSyncSetVo vo, String ip) throws Exception {
		final HrmSyncSetEntity set = hrmUserSyncDao.getSyncSet(vo.getOutsys_id(), loginer.getTenantId());
		if (set == null) {
			return R.error(404, "同步设置不存在");
		}
		final String tenantId = loginer.getTenantId();
		// The class lock makes the check and the write of progress 0 one step within this JVM, so
		// two requests cannot both pass. Progress 0 to 99 means running; 100, -1 or no entry lets
		// a new run start.
		synchronized (HrmUserSyncServiceImpl.class) {
			Map<String, Object> current = getProgress(loginer);
			Object p = current.get("progress");
			if (p instanceof Integer && (Integer) p >= 0 && (Integer) p < 100) {
				return R.error(409, "同步正在进行中");
			}
			setProgress(tenantId, 0, "开始同步");
		}
		TaskThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// On success the result text is stored on the setting and progress becomes
					// 100. lastSyncTime is set only here, so a failed run keeps the previous
					// value.
					String result = doSync(set, tenantId);
					set.setLastSyncTime(new Date());
					set.setLastSyncResult(result);
					hrmUserSyncDao.updateSyncSet(set);
					setProgress(tenantId, 100, result);
				} catch (Exception e) {
					logger.error("人员同步失败：" + e.getMessage(), e);
					// Progress -1 ends the running state, so a failed run does not block the next
					// one.
					setProgress(tenantId, -1, e.getMessage());
				} finally {
					// Runs after success or failure, since either way some rows may already be
					// written.
					HrmCacheUtil.clearHrmCache();
				}
			}
		});
		return R.ok();
	}

	/**
	 * Replaces the whole entry; the LinkedHashMap keeps progress before msg.
	 */
	private void setProgress(String tenantId, int progress, String msg) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("progress", progress);
		map.put("msg", msg);
		CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, PROGRESS_KEY + tenantId, map);
	}

	/**
	 * Progress steps: 10 after departments are read, 30 after they are saved, 30 to 95 across
	 * users, and 100 set by the caller.
	 */
	private String doSync(HrmSyncSetEntity set, String tenantId) throws Exception {
		List<JsonNode> depts = fetchAll(set, "depts");
		setProgress(tenantId, 10, "部门读取完成");
		Map<String, HrmDeptEntity> deptByOutId = new LinkedHashMap<String, HrmDeptEntity>();
		Map<String, String> parentOf = new HashMap<String, String>();
		Date now = new Date();
		for (JsonNode d : depts) {
			String outId = d.path("id").asText();
			HrmDeptEntity dept = hrmUserSyncDao.getDeptByOutsysId(outId, tenantId);
			boolean exists = dept != null;
			if (!exists) {
				dept = new HrmDeptEntity();
				dept.setId((String) idGenerator.generateId());
				dept.setTenantId(tenantId);
				dept.setOutsysDeptId(outId);
				// A new department gets the current maximum open id plus one. The maximum is read
				// again for each new row, so consecutive inserts get consecutive ids; an empty
				// table starts at 1.
				Long max = hrmUserSyncDao.getMaxDeptOpenId();
				dept.setOpenId(max == null ? 1L : max + 1);
				dept.setCreateTime(now);
			}
			dept.setDeptName(d.path("name").asText());
			dept.setShoworder(d.path("showorder").asLong(0));
			dept.setStatus(1);
			dept.setUpdateTime(now);
			if (exists) {
				hrmUserSyncDao.updateDept(dept);
			} else {
				hrmUserSyncDao.saveDept(dept);
			}
			deptByOutId.put(outId, dept);
			// parent_id defaults to an empty string when missing, which finds no department in the
			// second pass.
			parentOf.put(outId, d.path("parent_id").asText(""));
		}
		// 上级部门及全部上级（openId，逗号分隔，含自身）
		for (Map.Entry<String, HrmDeptEntity> e : deptByOutId.entrySet()) {
			HrmDeptEntity dept = e.getValue();
			// A parent outside the fetched set leaves parentId null.
			HrmDeptEntity parent = deptByOutId.get(parentOf.get(e.getKey()));
			dept.setParentId(parent == null ? null : parent.getId());
			List<String> chain = new ArrayList<String>();
			String cur = e.getKey();
			// Walks up the parent links, prepending each open id; the size bound stops a parent
			// cycle. Example: root R with open id 1 and child C with open id 5 give ",1,5," for C
			// and ",1," for R.
			while (cur != null && deptByOutId.containsKey(cur) && chain.size() <= deptByOutId.size()) {
				chain.add(0, String.valueOf(deptByOutId.get(cur).getOpenId()));
				cur = parentOf.get(cur);
			}
			dept.setAllParentIds("," + StringUtils.join(chain, ",") + ",");
			// Second write of each department, now with its parent fields.
			hrmUserSyncDao.updateDept(dept);
		}
		setProgress(tenantId, 30, "部门同步完成");

		List<JsonNode> users = fetchAll(set, "users");
		Map<String, HrmUserEntity> userByOutId = new HashMap<String, HrmUserEntity>();
		int done = 0;
		for (JsonNode u : users) {
			userByOutId.put(u.path("id").asText(), syncUser(set, tenantId, u, deptByOutId, now));
			done++;
			// Integer math: with 200 users, after the 100th, 30 + 100*65/200 = 30 + 32 = 62. The
			// division runs only inside the loop, so users.size() is never 0 here.
			setProgress(tenantId, 30 + done * 65 / users.size(), "人员同步中");
		}
		// 上级
		for (JsonNode u : users) {
			// Managers are resolved only among users in this feed; one not fetched gives a null
			// managerId. Each user is written a second time here.
			HrmUserEntity manager = userByOutId.get(u.path("manager_id").asText(""));
			HrmUserEntity user = userByOutId.get(u.path("id").asText());
			user.setManagerId(manager == null ? null : manager.getId());
			hrmUserSyncDao.updateUser(user);
		}
		return "部门" + depts.size() + "个，人员" + users.size() + "人";
	}

	/**
	 * Links an external user to a base user and makes sure an account link row exists. It then
	 * upserts the HRM user by external id and writes the HRM user id back onto the base user.
	 */
	private HrmUserEntity syncUser(HrmSyncSetEntity set, String tenantId, JsonNode u, Map<String, HrmDeptEntity> deptByOutId, Date now) throws Exception {
		String outId = u.path("id").asText();
		String name = u.path("name").asText();
		// trimToNull turns a blank or missing mobile or email into null, so blanks are neither
		// matched nor stored.
		String mobile = StringUtils.trimToNull(u.path("mobile").asText(null));
		String email = StringUtils.trimToNull(u.path("email").asText(null));

		// 基础用户：已有关联 > 手机号相同 > 新建
		String baseUserId = getBaseUserIdByOutSysUserPrimaryKey(outId, set.getOutsysId());
		if (baseUserId == null && mobile != null) {
			List<SysBaseUserEntity> same = hrmUserSyncDao.getBaseUsersByField("mobile", mobile);
			// A mobile counts only when exactly one base user has it; zero or several matches fall
			// through to a new base user.
			if (same.size() == 1) {
				baseUserId = same.get(0).getId();
			}
		}
		// For an existing base user this entity stays empty until the hrm fields are set below.
		// updateBaseUserHrm then receives only id, hrm user id, hrm user name and update time.
		SysBaseUserEntity baseUser = new SysBaseUserEntity();
		if (baseUserId == null) {
			// 基础用户id为数字（BaseUserCacheUtil只按数字id查库）
			baseUserId = IdUtils.getIdNumberOf19();
			baseUser.setId(baseUserId);
			baseUser.setTenantId(tenantId);
			baseUser.setMainTenantId(tenantId);
			// The external id becomes the login id of a newly created base user.
			baseUser.setLoginId(outId);
			baseUser.setUserName(name);
			baseUser.setMobile(mobile);
			baseUser.setEmail(email);
			baseUser.setUserType(1);
			baseUser.setStatus(1);
			baseUser.setCreateTime(now);
			hrmUserSyncDao.saveBaseUser(baseUser);
		}
		// Creates the link only when none exists; an existing link keeps its base user.
		if (hrmUserSyncDao.getUserAccount(set.getOutsysId(), outId) == null) {
			HrmUserAccountEntity account = new HrmUserAccountEntity();
			account.setId((String) idGenerator.generateId());
			account.setTenantId(tenantId);
			account.setBaseUserId(baseUserId);
			account.setOutsysId(set.getOutsysId());
			account.setOutsysUserId(outId);
			account.setOutsysUserName(name);
			account.setStatus(1);
			account.setCreateTime(now);
			hrmUserSyncDao.saveUserAccount(account);
		}

		HrmUserEntity user = hrmUserSyncDao.getUserByOutsysId(outId, tenantId);
		boolean exists = user != null;
		if (!exists) {
			user = new HrmUserEntity();
			user.setId((String) idGenerator.generateId());
			user.setTenantId(tenantId);
			user.setOutsysUserId(outId);
			// A new HRM user uses the external id as its open id.
			user.setOpenId(outId);
		}
		HrmDeptEntity dept = deptByOutId.get(u.path("dept_id").asText(""));
		user.setBaseUserId(baseUserId);
		user.setUserName(name);
		user.setMobile(mobile);
		user.setEmail(email);
		user.setDeptId(dept == null ? null : dept.getId());
		// Status falls back to 1 when the feed omits it.
		user.setStatus(u.path("status").asInt(1));
		if (exists) {
			hrmUserSyncDao.updateUser(user);
		} else {
			hrmUserSyncDao.saveUser(user);
		}
		baseUser.setId(baseUserId);
		baseUser.setHrmUserId(user.getId());
		baseUser.setHrmUserName(name);
		baseUser.setUpdateTime(now);
		hrmUserSyncDao.updateBaseUserHrm(baseUser);
		// Cleared so the next read loads the updated hrm fields.
		BaseUserCacheUtil.clearBaseUserCache(baseUserId);
		return user;
	}

	/**
	 * Collects every page of one kind into a single list before any row is written. An error on
	 * any page throws, so doSync writes nothing for that kind.
	 */
	private List<JsonNode> fetchAll(HrmSyncSetEntity set, String kind) throws Exception {
		List<JsonNode> all = new ArrayList<JsonNode>();
		// A trailing slash on sync_url is removed, so kind is joined with exactly one slash.
		String url = StringUtils.removeEnd(set.getSyncUrl(), "/") + "/" + kind;
		HttpHeaders headers = HttpClientUtils.getDefaultHeaders();
		headers.set("sync-secret", StringUtils.defaultString(set.getSyncSecret()));
		for (int page = 1;; page++) {
			MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
			params.add("page", String.valueOf(page));
			params.add("size", String.valueOf(PAGE_SIZE));
			JsonNode json = HttpClientUtils.getForJson(url, params, headers);
			// A missing code reads as -1, so a null body or any code other than 0 throws and
			// aborts the whole sync.
			if (json == null || json.path("code").asInt(-1) != 0) {
				throw new IllegalStateException("集成系统返回错误：" + (json == null ? "null" : json.path("msg").asText()));
			}
			// A missing data field yields no items.
			for (JsonNode item : json.path("data")) {
				all.add(item);
			}
			// Stops when has_more is false or missing; otherwise requests the next page.
			if (!json.path("has_more").asBoolean(false)) {
				return all;
			}
		}
	}

	@Override
	public R judgeRelevanceOfUser(String id, String outsysId, SysBaseUserEntity loginer) throws Exception {
		// When a link exists, the result also carries the linked base user id and the link id.
		HrmUserAccountEntity account = hrmUserSyncDao.getUserAccount(outsysId, id);
		if (account == null) {
			return R.ok().put("relevance", 0);
		}
		return R.ok().put("relevance", 1).put("base_user_id", account.getBaseUserId()).put("id", account.getId());
	}

	@Override
	public R addRelevance(HrmUserAccountVo vo, SysBaseUserEntity loginer) throws Exception {
		// Rejects a second link for the same external user and system, then requires the base user
		// to be found through the base user cache.
		if (hrmUserSyncDao.getUserAccount(vo.getOutsys_id(), vo.getId()) != null) {
			return R.error(409, "该人员已关联");
		}
		if (BaseUserCacheUtil.getBaseUserCache(vo.getBase_user_id(), false) == null) {
			return R.error(404, "用户不存在");
		}
		HrmUserAccountEntity account = new HrmUserAccountEntity();
		account.setId((String) idGenerator.generateId());
		account.setTenantId(loginer.getTenantId());
		account.setBaseUserId(vo.getBase_user_id());
		account.setOutsysId(vo.getOutsys_id());
		account.setOutsysUserId(vo.getId());
		account.setOutsysUserName(vo.getName());
		account.setStatus(1);
		account.setCreateTime(new Date());
		hrmUserSyncDao.saveUserAccount(account);
		return R.ok().put("id", account.getId());
	}

	@Override
	public R deleteRelevance(String id, SysBaseUserEntity loginer) throws Exception {
		// Deletes only within the caller's tenant; returns 404 when nothing was deleted.
		int count = hrmUserSyncDao.deleteUserAccount(id, loginer.getTenantId());
		return count > 0 ? R.ok() : R.error(404, "关联不存在");
	}

	@Override
	public String getBaseUserIdByOutSysUserPrimaryKey(String outsysUserId, String outsysId) throws Exception {
		HrmUserAccountEntity account = hrmUserSyncDao.getUserAccount(outsysId, outsysUserId);
		return account == null ? null : account.getBaseUserId();
	}

	@Override
	public R getBaseUserByOaFiled(String field, String value, String langType, HttpServletRequest request) throws Exception {
		// Only these three field names get through to the DAO.
		if (!"mobile".equals(field) && !"email".equals(field) && !"loginid".equals(field)) {
			return R.error(400, "不支持的字段：" + field);
		}
		if (StringUtils.isBlank(value)) {
			return R.error(400, field + "不能为空");
		}
		List<SysBaseUserEntity> users = hrmUserSyncDao.getBaseUsersByField(field, value);
		// Requires exactly one match; none and several both give 404, with different messages.
		if (users.size() != 1) {
			return R.error(404, users.isEmpty() ? "未找到用户" : "找到多个用户");
		}
		return R.ok().put("user", users.get(0));
	}

	/**
	 * Fields returned to clients; the secret and status are left out.
	 */
	private Map<String, Object> toMap(HrmSyncSetEntity set) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("id", set.getId());
		map.put("outsys_id", set.getOutsysId());
		map.put("sync_url", set.getSyncUrl());
		map.put("last_sync_time", set.getLastSyncTime());
		map.put("last_sync_result", set.getLastSyncResult());
		return map;
	}
}
