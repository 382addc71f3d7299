/*
 * Implements MsgBaseService by answering user and group questions locally and sending
 * message-history, token and plugin calls to the message server. Local work goes through
 * MsgGroupDao, BaseUserCacheUtil and AgentBaseService. Remote calls go through MsgApiUtils.call,
 * and toR turns each JsonNode reply into R, so errcode handling and data unpacking live in one
 * place. The one mutable shared field, noConverApplication, is volatile: setNoConverApplication
 * replaces it and getToken reads it on each request. doVoiceToText reads an audio file's bytes
 * through SysBaseFileService and posts them to a configured recognition URL.
 */
package com.zalmevel.emobile.module.msg.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.common.util.HttpContextUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.TimeUtils;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.module.agent.service.AgentBaseService;
import com.zalmevel.emobile.module.msg.dao.MsgGroupDao;
import com.zalmevel.emobile.module.msg.entity.MsgGroupEntity;
import com.zalmevel.emobile.module.msg.entity.MsgGroupMemberEntity;
import com.zalmevel.emobile.module.msg.service.MsgBaseService;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;
import com.zalmevel.emobile.module.msg.vo.AudioToTextVo;
import com.zalmevel.emobile.module.msg.vo.DisMsgGroupVo;
import com.zalmevel.emobile.module.msg.vo.MsgDeleteDesignVo;
import com.zalmevel.emobile.module.msg.vo.MsgDeleteVo;
import com.zalmevel.emobile.module.msg.vo.MsgDoServerVo;
import com.zalmevel.emobile.module.msg.vo.MsgSearchVo;
import com.zalmevel.emobile.module.msg.vo.MsgUserInfoIdsVo;
import com.zalmevel.emobile.module.msg.vo.SearchMsgGroupVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * 消息基础服务：人员、群组数据取自本系统，历史消息、令牌及服务接口调用转到消息服务器的插件接口
 */
@Service
public class MsgBaseServiceImpl implements MsgBaseService {

	private static Logger logger = LoggerFactory.getLogger(MsgBaseServiceImpl.class);

	/**
	 * One shared mapper: toR converts reply data with it and doVoiceToText parses error bodies
	 * with it; Jackson allows concurrent use once it is configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Resource
	private MsgGroupDao msgGroupDao;

	@Resource
	private AgentBaseService agentBaseService;

	@Resource
	private SysBaseFileService sysBaseFileService;

	/** 不转换的应用（系统配置数据） */
	private volatile String noConverApplication = "";

	@Override
	public void setNoConverApplication(String noConverApplication) throws Exception {
		// defaultString maps null to an empty string, so getToken never adds a null
		// noconver_application. Because the field is volatile, the new value is visible to request
		// threads that read it later.
		this.noConverApplication = StringUtils.defaultString(noConverApplication);
	}

	/**
	 * 消息服务结果转为R：服务不可用为-1，消息服务的错误码原样返回；返回的对象字段放入R，其他值放在key下
	 */
	@SuppressWarnings("unchecked")
	static R toR(JsonNode result, String key) {
		// A null reply from MsgApiUtils.call is reported as code -1.
		if (result == null) {
			return R.error(-1, "消息服务不可用");
		}
		// A missing errcode reads as 0 and counts as success; for example
		// {"errcode":40001,"errmsg":"x"} becomes R.error(40001, "x").
		int errcode = result.path("errcode").asInt(0);
		if (errcode != 0) {
			return R.error(errcode, result.path("errmsg").asText(""));
		}
		// Object data is spread into R as top-level keys. Any other data goes under key: with key
		// "token", data "abc" gives token="abc", an array becomes a list, and absent data gives
		// token=null.
		JsonNode data = result.get("data");
		if (data != null && data.isObject()) {
			return R.ok(MAPPER.convertValue(data, Map.class));
		}
		return R.ok().put(key, data == null ? null : MAPPER.convertValue(data, Object.class));
	}

	@Override
	public R getToken(Integer clientType, SysBaseUserEntity baseUser, String address, String ip, String expressionVersion,
			String sensitiveVersion, HttpServletRequest request) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The message server's username comes from MsgApiUtils.userName, not from the raw user id.
		params.put("username", MsgApiUtils.userName(baseUser.getId()));
		params.put("name", baseUser.getUserName());
		params.put("url", address);
		R r = toR(MsgApiUtils.call(MsgApiUtils.SERVER, "getTokenObj", params), "token");
		// The extra fields are added only on success, so an error R carries just the server's code
		// and message.
		if (r.getErrorCode() == 0) {
			r.put("userid", baseUser.getId()).put("expression_version", expressionVersion)
					.put("sensitive_version", sensitiveVersion).put("noconver_application", noConverApplication);
		}
		return r;
	}

	private Map<String, Object> userInfo(String baseUserId) throws Exception {
		// Returns null when the cache has no such user; simplelist then drops the id and name()
		// falls back to it. The LinkedHashMap keeps the key order fixed in the output.
		SysBaseUserEntity user = BaseUserCacheUtil.getBaseUserCache(baseUserId, true);
		if (user == null) {
			return null;
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("userid", user.getId());
		info.put("name", user.getUserName());
		info.put("avatar", user.getAvatar());
		info.put("user_type", user.getUserType());
		info.put("status", user.getStatus());
		return info;
	}

	@Override
	public R simplelist(MsgUserInfoIdsVo msgUserInfoIdsVo, String ip, SysBaseUserEntity baseUser) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// A null id list yields an empty list. Blank ids are skipped, the other ids are trimmed,
		// and unknown users are dropped, while a repeated id appears twice. Example: [" u1", "",
		// "ghost"] gives one entry for u1 if the cache knows u1.
		if (msgUserInfoIdsVo.getUserids() != null) {
			for (String userid : msgUserInfoIdsVo.getUserids()) {
				Map<String, Object> info = StringUtils.isBlank(userid) ? null : userInfo(userid.trim());
				if (info != null) {
					list.add(info);
				}
			}
		}
		return R.ok().put("list", list);
	}

	@Override
	public R getUserListOfSys(Integer userType, SysBaseUserEntity baseUser) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The tenant comes from the caller, and each entry omits the status field that userInfo
		// includes.
		for (SysBaseUserEntity user : msgGroupDao.queryUsersOfSys(userType, baseUser.getTenantId())) {
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("userid", user.getId());
			info.put("name", user.getUserName());
			info.put("avatar", user.getAvatar());
			info.put("user_type", user.getUserType());
			list.add(info);
		}
		return R.ok().put("list", list);
	}

	@Override
	public R getExtendMsgAgentList(Integer clientType, SysBaseUserEntity baseUser, String version) throws Exception {
		// The whole result comes from agentBaseService.listForExtendmenu for the caller.
		return agentBaseService.listForExtendmenu(baseUser);
	}

	@Override
	public R deleteHistoryMsg(MsgDeleteVo msgDeleteVo, SysBaseUserEntity baseUser) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userIdList", msgDeleteVo.getUserids());
		// The user id list goes to the server as userIdList; if the reply data is not an object,
		// toR places it under task_id.
		return toR(MsgApiUtils.call(MsgApiUtils.MULTIROUTER, "deleteHistoryMsgUtil", params), "task_id");
	}

	@Override
	public R getDeleteMsgTaskProgress(String taskId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskId", taskId);
		return toR(MsgApiUtils.call(MsgApiUtils.MULTIROUTER, "deleteHistoryMsgProgress", params), "progress");
	}

	@Override
	public R deleteDesignateMsg(MsgDeleteDesignVo msgDeleteDesignVo, SysBaseUserEntity baseUser, String ip) throws Exception {
		// A blank msgid is rejected before any remote call.
		if (StringUtils.isBlank(msgDeleteDesignVo.getMsgid())) {
			return R.error("msgid不能为空");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgDeleteDesignVo.getMsgid());
		params.put("operator", baseUser.getId());
		params.put("requestIp", ip);
		// Non-object data lands under deleted. Only an explicit Boolean false becomes an error, so
		// a missing or null value still returns r unchanged.
		R r = toR(MsgApiUtils.call(MsgApiUtils.MULTIROUTER, "deleteHistoryMsg", params), "deleted");
		// 消息服务器未能删除（如会话的用户不存在）
		return Boolean.FALSE.equals(r.get("deleted")) ? R.error("消息删除失败") : r;
	}

	@Override
	public R getSearchHistoryMsg(MsgSearchVo vo, SysBaseUserEntity baseUser) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("searchMsg", vo.getKeyword());
		params.put("fromUserIds", vo.getFrom_userid());
		params.put("toUserIds", vo.getTo_id());
		params.put("startTime", vo.getStart_time());
		params.put("endTime", vo.getEnd_time());
		// Only null is defaulted (page 1, size 10); values such as 0 or negatives are passed on as
		// given.
		params.put("pageNumber", vo.getPage_num() == null ? 1 : vo.getPage_num());
		params.put("pageSize", vo.getPage_size() == null ? 10 : vo.getPage_size());
		return toR(MsgApiUtils.call(MsgApiUtils.MULTIROUTER, "searchHistoryMsg", params), "data");
	}

	@Override
	public R getUniteMsg(MsgSearchVo msgSearchVo, SysBaseUserEntity baseUser) throws Exception {
		// A blank unite_id is rejected before the remote call.
		if (StringUtils.isBlank(msgSearchVo.getUnite_id())) {
			return R.error("unite_id不能为空");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uniteMsgId", msgSearchVo.getUnite_id());
		return toR(MsgApiUtils.call(MsgApiUtils.MULTIROUTER, "searchUniteMsg", params), "data");
	}

	@Override
	public R getSerachGroup(SearchMsgGroupVo vo, SysBaseUserEntity baseUser) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// tenantId comes from the caller's entity, not from the request, so the request cannot
		// choose the tenant.
		params.put("tenantId", baseUser.getTenantId());
		params.put("createTimeStart", vo.getCreate_time_start());
		params.put("createTimeEnd", vo.getCreate_time_end());
		// trimToNull here, and the length checks on the arrays below, pass blank strings and empty
		// arrays as null rather than as empty values.
		params.put("createUserId", StringUtils.trimToNull(vo.getCreate_user_id()));
		params.put("groupName", StringUtils.trimToNull(vo.getGroup_name()));
		params.put("delStatus", StringUtils.trimToNull(vo.getDel_status()));
		params.put("groupStatus", vo.getGroup_status());
		params.put("userIds", vo.getUser_id() == null || vo.getUser_id().length == 0 ? null : Arrays.asList(vo.getUser_id()));
		params.put("leaderUserIds", vo.getLeader_user_id() == null || vo.getLeader_user_id().length == 0 ? null : Arrays.asList(vo.getLeader_user_id()));
		// Counted before offset and limit are added, so total covers every match.
		int total = msgGroupDao.searchGroupsTotal(params);
		// 页码为-1（导出）时不分页
		int pageNum = vo.getPage_num() == null ? 1 : vo.getPage_num();
		if (pageNum != -1) {
			// A null or sub-1 page_size becomes 10, and Math.max turns page 0 or a negative page
			// into 1. Example: page 3, size 20 gives offset 40 and limit 20; page -1 adds neither
			// key.
			int pageSize = vo.getPage_size() == null || vo.getPage_size() < 1 ? 10 : vo.getPage_size();
			params.put("offset", (Math.max(pageNum, 1) - 1) * pageSize);
			params.put("limit", pageSize);
		}
		List<Map<String, Object>> allGroups = new ArrayList<Map<String, Object>>();
		// Each group costs one member query plus one user lookup per member; member_size is the
		// number of member rows.
		for (MsgGroupEntity group : msgGroupDao.searchGroups(params)) {
			List<String> names = new ArrayList<String>();
			for (MsgGroupMemberEntity m : msgGroupDao.queryMembers(group.getId())) {
				names.add(name(m.getBaseUserId()));
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("groupid", group.getId());
			row.put("group_name", group.getGroupName());
			row.put("member_size", names.size());
			// The leader and creator columns hold display names from name(), falling back to the
			// raw id.
			row.put("member_leader", name(group.getLeaderUserId()));
			row.put("group_member", StringUtils.join(names, ","));
			row.put("create_user_id", name(group.getCreateUserId()));
			row.put("del_status", group.getDelStatus());
			// group_status carries the isTop value and del_status the raw delStatus.
			row.put("group_status", group.getIsTop());
			// create_time_start is the group's createTime; null dates become empty strings through
			// format.
			row.put("create_time_start", format(group.getCreateTime()));
			row.put("dissolution_time", format(group.getDissolutionTime()));
			allGroups.add(row);
		}
		Map<String, Object> searchGroups = new HashMap<String, Object>();
		searchGroups.put("allGroups", allGroups);
		searchGroups.put("total", total);
		return R.ok().put("searchGroups", searchGroups);
	}

	private static String format(Date date) {
		// Null becomes "", so every row holds a string for each date column.
		return date == null ? "" : TimeUtils.getFormartString(date, "yyyy-MM-dd HH:mm:ss");
	}

	private String name(String baseUserId) {
		try {
			// A null id returns "", a blank id is returned as given, and an unknown user returns
			// the id itself. Example: unknown "u9" gives "u9".
			Map<String, Object> info = StringUtils.isBlank(baseUserId) ? null : userInfo(baseUserId);
			return info == null ? StringUtils.defaultString(baseUserId) : String.valueOf(info.get("name"));
		} catch (Exception e) {
			// A lookup failure is logged and the id is returned, so one bad user does not fail the
			// whole search.
			logger.warn("获取用户{}失败：{}", baseUserId, e.getMessage());
			return baseUserId;
		}
	}

	@Override
	public R getDisMsgGroup(DisMsgGroupVo disMsgGroupVo, String baseUserId) throws Exception {
		int count = 0;
		if (disMsgGroupVo.getGroupids() != null) {
			for (String groupid : disMsgGroupVo.getGroupids()) {
				MsgGroupEntity group = msgGroupDao.queryObject(groupid);
				// Unknown ids and groups already at delStatus 1 are skipped and are not counted.
				if (group != null && !Integer.valueOf(1).equals(group.getDelStatus())) {
					// The server-side delete comes first. A failure returns at once, so groups
					// dissolved earlier in the loop stay dissolved and no count is returned.
					R error = MsgGroupServiceImpl.failed(MsgApiUtils.deleteGroup(groupid, baseUserId));
					if (error != null) {
						return error;
					}
					// Local state changes only after the server has succeeded. updateTime shares
					// the dissolution Date, so both fields hold the same instant.
					group.setDelStatus(1);
					group.setDissolutionTime(new Date());
					group.setUpdateTime(group.getDissolutionTime());
					group.setUpdateUserId(baseUserId);
					msgGroupDao.update(group);
					count++;
				}
			}
		}
		return R.ok().put("count", count);
	}

	@Override
	public R isUpGroup(String groupId, Integer isTop) {
		// isTop is stored as given, without a range check.
		if (msgGroupDao.updateTop(groupId, isTop) == 0) {
			return R.error(40003, "群组不存在");
		}
		return R.ok();
	}

	/**
	 * 转发到消息服务器插件的接口方法，path为/插件/方法，如/multirouter/searchUniteMsg
	 */
	private static R doServer(MsgDoServerVo vo, String key, String baseUserId) {
		String path = StringUtils.trimToEmpty(vo.getPath());
		// Requires exactly two segments of letters, digits or underscore:
		// "/multirouter/searchUniteMsg" passes, while "/a/b/c" and "/a/../b" are rejected.
		if (!path.matches("/[A-Za-z0-9_]+/[A-Za-z0-9_]+")) {
			return R.error("path错误");
		}
		// Copies the request's map so it is not modified. The put that follows replaces any value
		// the request supplied under key with the caller's id.
		Map<String, Object> params = vo.getParams() == null ? new HashMap<String, Object>() : new HashMap<String, Object>(vo.getParams());
		params.put(key, baseUserId);
		// Dropping the leading slash leaves "plugin/method", and the regex above guarantees two
		// parts.
		String[] pluginAndMethod = path.substring(1).split("/");
		return toR(MsgApiUtils.call(pluginAndMethod[0], pluginAndMethod[1], params), "data");
	}

	@Override
	public R doServerForClient(MsgDoServerVo msgDoServerVo, SysBaseUserEntity baseUser) throws Exception {
		return doServer(msgDoServerVo, "userid", baseUser.getId());
	}

	@Override
	public R doServerForManage(MsgDoServerVo msgDoServerVo, SysBaseUserEntity baseUser) throws Exception {
		return doServer(msgDoServerVo, "operator", baseUser.getId());
	}

	/**
	 * 语音转文字：经文件服务读取语音文件（对象存储、本地文件，本地不存在时取备份），内容发给语音识别服务（emobile.voiceToTextUrl）
	 */
	@Override
	public R doVoiceToText(AudioToTextVo audioToTextVo) throws Exception {
		// A blank URL returns an error before the file is read.
		String url = BaseSettingUtils.getVoiceToTextUrl();
		if (StringUtils.isBlank(url)) {
			return R.error("语音转文字服务未配置");
		}
		SysBaseFileEntity baseFile = sysBaseFileService.getFile(HttpContextUtils.getHttpServletRequest(), BaseUserCacheUtil.getCurrentBaseUser(),
				audioToTextVo.getMedia_id(), null, false, "", true);
		// A file that cannot be found returns ErrcodeUtil.getR(601).
		if (baseFile == null) {
			return ErrcodeUtil.getR(601);
		}
		byte[] audio;
		if (baseFile.getOssContent() != null || StringUtils.isNotBlank(baseFile.getOssDownUrl())) {
			// Object-storage content is preferred over the download URL. try-with-resources closes
			// whichever stream was opened, even if reading fails.
			try (InputStream in = baseFile.getOssContent() != null ? baseFile.getOssContent() : URI.create(baseFile.getOssDownUrl()).toURL().openStream()) {
				audio = in.readAllBytes();
			}
		} else {
			File file = new File(StringUtils.defaultString(baseFile.getPath()));
			// The backup path is used only when the primary file is missing, backupStatus is 1 and
			// a backup path is set; otherwise readAllBytes throws for a missing file.
			if (!file.exists() && Integer.valueOf(1).equals(baseFile.getBackupStatus()) && StringUtils.isNotBlank(baseFile.getBackupPath())) {
				file = new File(baseFile.getBackupPath());
			}
			audio = Files.readAllBytes(file.toPath());
		}
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
		try {
			// Posts the raw bytes and returns the reply's text field; a missing field reads as an
			// empty string.
			return R.ok().put("text", HttpClientUtils.postForJson(url, audio, headers).path("text").asText());
		} catch (HttpStatusCodeException e) {
			// An HTTP error status returns the body's error field. If the body is not JSON,
			// readTree throws and the exception propagates.
			return R.error(MAPPER.readTree(e.getResponseBodyAsString()).path("error").asText());
		}
	}
}
