/*
 * Manages chat groups by keeping local groups, memberships, notices and share tokens in step with
 * the message server. Every change the server also tracks (create, rename, add or remove members,
 * disband) is sent through toServer or failed first, and local rows are written only when that
 * call returns null, so a server error leaves the database untouched. Each group operation loads
 * the group with getGroup, which hides dissolved groups, and then gates the caller by memberType.
 * Share tokens live in the default cache and tie a group to the member who shared it until they
 * expire.
 */
package com.zalmevel.emobile.module.msg.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.msg.dao.MsgGroupDao;
import com.zalmevel.emobile.module.msg.entity.MsgGroupEntity;
import com.zalmevel.emobile.module.msg.entity.MsgGroupMemberEntity;
import com.zalmevel.emobile.module.msg.entity.MsgGroupNoticeEntity;
import com.zalmevel.emobile.module.msg.service.MsgGroupService;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;
import com.zalmevel.emobile.module.msg.vo.ClientCreateWxGroupVo;
import com.zalmevel.emobile.module.msg.vo.MembersVo;
import com.zalmevel.emobile.module.msg.vo.NoticeVo;
import com.zalmevel.emobile.module.msg.vo.SetMembersVo;
import com.zalmevel.emobile.module.msg.vo.UpdateGroupVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.ArrayList;
import java.util.Collections;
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
import org.springframework.stereotype.Service;

/**
 * 群组：成员类型 1群主 2管理员 3成员；系统管理员(id=1)可操作任意群组
 */
@Service
public class MsgGroupServiceImpl implements MsgGroupService {

	private static Logger logger = LoggerFactory.getLogger(MsgGroupServiceImpl.class);

	/**
	 * Cache key prefix; the full key is this prefix followed by the token, and the cached value is
	 * groupid|sharer id.
	 */
	private static final String SHARE_TK_KEY = "msg_group_sharetk_";

	/** 分享链接有效期（秒） */
	private static final int SHARE_TK_TIMEOUT = 7 * 24 * 3600;

	@Resource
	private MsgGroupDao msgGroupDao;

	/**
	 * Returns null for a blank id without querying, and also for rows whose delStatus is 1, so
	 * every caller treats a dissolved group exactly like a missing one.
	 */
	private MsgGroupEntity getGroup(String groupid) {
		MsgGroupEntity group = StringUtils.isBlank(groupid) ? null : msgGroupDao.queryObject(groupid);
		if (group == null || Integer.valueOf(1).equals(group.getDelStatus())) {
			return null;
		}
		return group;
	}

	/**
	 * 成员类型，非成员为0，系统管理员视为群主
	 */
	private int memberType(String groupid, String baseUserId) {
		// The system administrator counts as leader in every group even without a member row, so
		// checks for type 1 or 2 pass for them.
		if ("1".equals(baseUserId)) {
			return 1;
		}
		MsgGroupMemberEntity member = msgGroupDao.queryMember(groupid, baseUserId);
		// A missing row and a null type both give 0, which callers read as not a member.
		return member == null || member.getMemberType() == null ? 0 : member.getMemberType();
	}

	private static R noGroup() {
		return R.error(40003, "群组不存在或已解散");
	}

	private static R noRight() {
		return R.error(50002, "无权限操作该群组");
	}

	/**
	 * Inserts one membership row with a fresh id; the tenant comes from the group and the operator
	 * is recorded as creator of the row.
	 */
	private void addMember(MsgGroupEntity group, String baseUserId, int memberType, String operator) {
		MsgGroupMemberEntity member = new MsgGroupMemberEntity();
		member.setId(IdUtils.getUuidByJdk(true));
		member.setGroupId(group.getId());
		member.setBaseUserId(baseUserId);
		member.setMemberType(memberType);
		member.setTenantId(group.getTenantId());
		member.setStatus(1);
		member.setCreateTime(new Date());
		member.setCreateUserId(operator);
		msgGroupDao.saveMember(member);
	}

	/**
	 * 群组变更交给消息服务器（群组id为XMPP群组名，成员为消息服务器用户名）：成功为null，消息服务返回错误或不可用时为错误结果
	 */
	private static R toServer(String method, String groupid, String description, List<String> userids) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupName", groupid);
		params.put("description", description);
		List<String> users = new ArrayList<String>();
		// Blank ids are dropped and the rest trimmed and mapped to server user names; an empty
		// list still sends the users parameter, with an empty value.
		for (String userid : userids) {
			if (StringUtils.isNotBlank(userid)) {
				users.add(MsgApiUtils.userName(userid.trim()));
			}
		}
		params.put("users", users);
		return failed(MsgApiUtils.call(MsgApiUtils.SERVER, method, params));
	}

	/**
	 * 消息服务返回错误或不可用时为错误结果，否则为null
	 */
	static R failed(JsonNode result) {
		// Returns null only when the converted result has error code 0; any other code is passed
		// back for the caller to return.
		R r = MsgBaseServiceImpl.toR(result, "data");
		return r.getErrorCode() == 0 ? null : r;
	}

	/**
	 * Registers the group on the server before saving anything, using a freshly generated id as
	 * its name, then stores the group and one member row per user: the creator as type 1, everyone
	 * else as type 3. Example: creator c with userids [a, "", c] gives the list [c, a]; c gets
	 * type 1 and a gets type 3.
	 */
	@Override
	public R clientCreateWxGroup(ClientCreateWxGroupVo vo, SysBaseUserEntity baseUser, String tenantId) throws Exception {
		// 群主在前：消息服务器以第一个用户为群管理员
		List<String> userids = new ArrayList<String>(Collections.singletonList(baseUser.getId()));
		if (vo.getUserids() != null) {
			for (String userid : vo.getUserids()) {
				if (StringUtils.isNotBlank(userid) && !userid.equals(baseUser.getId())) {
					userids.add(userid.trim());
				}
			}
		}
		MsgGroupEntity group = new MsgGroupEntity();
		group.setId(IdUtils.getUuidByJdk(true));
		// On failure the generated id is discarded and nothing is written.
		R error = toServer("createGroup", group.getId(), vo.getGroup_name(), userids);
		if (error != null) {
			return error;
		}
		group.setGroupName(vo.getGroup_name());
		group.setLeaderUserId(baseUser.getId());
		group.setDelStatus(0);
		group.setIsTop(0);
		group.setTenantId(tenantId);
		group.setStatus(1);
		group.setCreateTime(new Date());
		group.setCreateUserId(baseUser.getId());
		msgGroupDao.save(group);
		for (String userid : userids) {
			addMember(group, userid, userid.equals(baseUser.getId()) ? 1 : 3, baseUser.getId());
		}
		return R.ok().put("groupid", group.getId()).put("group_name", group.getGroupName());
	}

	/**
	 * Leader or admin only. A blank group_name leaves the name unchanged; a non-null group_desc,
	 * even an empty one, replaces the description and is stored only locally.
	 */
	@Override
	public R update(UpdateGroupVo updateVo, String baseUserId) throws Exception {
		MsgGroupEntity group = getGroup(updateVo.getGroupid());
		if (group == null) {
			return noGroup();
		}
		int type = memberType(group.getId(), baseUserId);
		if (type != 1 && type != 2) {
			return noRight();
		}
		if (StringUtils.isNotBlank(updateVo.getGroup_name())) {
			// The new name travels as the description parameter with no users; the local name
			// changes only if the server accepts it.
			R error = toServer("changeGroupName", group.getId(), updateVo.getGroup_name(), Collections.<String>emptyList());
			if (error != null) {
				return error;
			}
			group.setGroupName(updateVo.getGroup_name());
		}
		if (updateVo.getGroup_desc() != null) {
			group.setGroupDesc(updateVo.getGroup_desc());
		}
		group.setUpdateTime(new Date());
		group.setUpdateUserId(baseUserId);
		msgGroupDao.update(group);
		return R.ok().put("groupid", group.getId());
	}

	/**
	 * Any member may add users. All ids go to the server in one call; afterwards each non-blank id
	 * is trimmed and gets a type 3 row, and member_size is recounted from the database.
	 */
	@Override
	public R addmembers(MembersVo membersVo, SysBaseUserEntity baseUser) throws Exception {
		MsgGroupEntity group = getGroup(membersVo.getGroupid());
		if (group == null) {
			return noGroup();
		}
		if (memberType(group.getId(), baseUser.getId()) == 0) {
			return noRight();
		}
		R error = toServer("addGroupUsers", group.getId(), null, membersVo.getUserids());
		if (error != null) {
			return error;
		}
		for (String userid : membersVo.getUserids()) {
			if (StringUtils.isNotBlank(userid)) {
				addMember(group, userid.trim(), 3, baseUser.getId());
			}
		}
		return R.ok().put("member_size", msgGroupDao.queryMembers(group.getId()).size());
	}

	/**
	 * Every id is checked before anything is sent, so one forbidden id rejects the whole request.
	 * The leader can never be removed, not even by themselves; a member may remove only
	 * themselves, while leader or admin may remove others. Example: an admin (type 2) removing
	 * member x passes; a plain member (type 3) removing x fails because self is false.
	 */
	@Override
	public R delmembers(MembersVo membersVo, SysBaseUserEntity baseUser) throws Exception {
		MsgGroupEntity group = getGroup(membersVo.getGroupid());
		if (group == null) {
			return noGroup();
		}
		int type = memberType(group.getId(), baseUser.getId());
		for (String userid : membersVo.getUserids()) {
			// 群主、管理员可移除他人（群主除外），成员只能移除自己（退群）
			boolean self = baseUser.getId().equals(userid);
			if (userid.equals(group.getLeaderUserId()) || !(self ? type != 0 : (type == 1 || type == 2))) {
				return noRight();
			}
		}
		// Local rows are deleted only after the server accepts the removal.
		R error = toServer("deleteGroupUsers", group.getId(), null, membersVo.getUserids());
		if (error != null) {
			return error;
		}
		for (String userid : membersVo.getUserids()) {
			msgGroupDao.deleteMember(group.getId(), userid);
		}
		return R.ok().put("member_size", msgGroupDao.queryMembers(group.getId()).size());
	}

	/**
	 * Only the leader or the system administrator may change roles, and member_type must be 1 to
	 * 3. Every id must already be a member, and the current leader cannot be given type 2 or 3
	 * directly; leadership moves only through type 1.
	 */
	@Override
	public R setmembers(SetMembersVo setMembersVo, String baseUserId) throws Exception {
		MsgGroupEntity group = getGroup(setMembersVo.getGroupid());
		if (group == null) {
			return noGroup();
		}
		if (memberType(group.getId(), baseUserId) != 1) {
			return noRight();
		}
		int type = setMembersVo.getMember_type();
		if (type < 1 || type > 3 || setMembersVo.getUserids() == null) {
			return R.error("member_type错误");
		}
		for (String userid : setMembersVo.getUserids()) {
			if (msgGroupDao.queryMember(group.getId(), userid) == null) {
				return R.error("用户" + userid + "不是群成员");
			}
			if (type != 1 && userid.equals(group.getLeaderUserId())) {
				return noRight();
			}
		}
		// This pass runs only after every id has passed validation, so invalid input makes no
		// partial change.
		for (String userid : setMembersVo.getUserids()) {
			if (type == 1) {
				// 转让群主：原群主成为成员
				msgGroupDao.updateMemberType(group.getId(), group.getLeaderUserId(), 3);
				group.setLeaderUserId(userid);
				group.setUpdateTime(new Date());
				group.setUpdateUserId(baseUserId);
				msgGroupDao.update(group);
			}
			// For type 1 this runs after the old leader is demoted, so the new leader ends at type
			// 1 whatever role they held before.
			msgGroupDao.updateMemberType(group.getId(), userid, type);
		}
		return R.ok();
	}

	/**
	 * Falls back to the raw id when the user is not cached or the lookup throws, so listings never
	 * fail on a name.
	 */
	private String userName(String baseUserId) {
		try {
			SysBaseUserEntity user = BaseUserCacheUtil.getBaseUserCache(baseUserId, true);
			return user == null ? baseUserId : user.getUserName();
		} catch (Exception e) {
			logger.warn("获取用户{}失败：{}", baseUserId, e.getMessage());
			return baseUserId;
		}
	}

	private Map<String, Object> groupInfo(MsgGroupEntity group) {
		// Insertion order fixes the key order of the returned data.
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("groupid", group.getId());
		data.put("group_name", group.getGroupName());
		data.put("group_desc", group.getGroupDesc());
		data.put("leader_user_id", group.getLeaderUserId());
		data.put("create_user_id", group.getCreateUserId());
		data.put("create_time", group.getCreateTime());
		data.put("is_top", group.getIsTop());
		return data;
	}

	/**
	 * Any member may read the group; each member's name is looked up separately through userName.
	 */
	@Override
	public R get(String groupid, SysBaseUserEntity baseUser) throws Exception {
		MsgGroupEntity group = getGroup(groupid);
		if (group == null) {
			return noGroup();
		}
		if (memberType(group.getId(), baseUser.getId()) == 0) {
			return noRight();
		}
		List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
		for (MsgGroupMemberEntity m : msgGroupDao.queryMembers(group.getId())) {
			Map<String, Object> member = new LinkedHashMap<String, Object>();
			member.put("userid", m.getBaseUserId());
			member.put("name", userName(m.getBaseUserId()));
			member.put("member_type", m.getMemberType());
			members.add(member);
		}
		return R.ok(groupInfo(group)).put("members", members);
	}

	@Override
	public R listByBaseUserId(String keyword, String baseUserId) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (MsgGroupEntity group : msgGroupDao.queryByMember(baseUserId, keyword)) {
			list.add(groupInfo(group));
		}
		return R.ok().put("list", list);
	}

	@Override
	public R noticePublish(NoticeVo noticeVo, SysBaseUserEntity baseUser) throws Exception {
		MsgGroupEntity group = getGroup(noticeVo.getGroupid());
		if (group == null) {
			return noGroup();
		}
		int type = memberType(group.getId(), baseUser.getId());
		if (type != 1 && type != 2) {
			return noRight();
		}
		MsgGroupNoticeEntity notice = new MsgGroupNoticeEntity();
		notice.setId(IdUtils.getUuidByJdk(true));
		notice.setGroupId(group.getId());
		notice.setTitle(noticeVo.getTitle());
		notice.setContent(noticeVo.getContent());
		notice.setTenantId(group.getTenantId());
		notice.setStatus(1);
		notice.setCreateTime(new Date());
		notice.setCreateUserId(baseUser.getId());
		msgGroupDao.saveNotice(notice);
		return R.ok().put("noticeid", notice.getId());
	}

	@Override
	public R noticeList(String groupid, Integer pagenum, Integer pagesize, String baseUserId) throws Exception {
		MsgGroupEntity group = getGroup(groupid);
		if (group == null) {
			return noGroup();
		}
		if (memberType(group.getId(), baseUserId) == 0) {
			return noRight();
		}
		// Null or values below 1 fall back to 10 per page and page 1. Example: pagenum 3 and
		// pagesize 20 give offset 40 and limit 20.
		int size = pagesize == null || pagesize < 1 ? 10 : pagesize;
		int num = pagenum == null || pagenum < 1 ? 1 : pagenum;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (MsgGroupNoticeEntity n : msgGroupDao.queryNotices(group.getId(), (num - 1) * size, size)) {
			Map<String, Object> notice = new LinkedHashMap<String, Object>();
			notice.put("noticeid", n.getId());
			notice.put("title", n.getTitle());
			notice.put("content", n.getContent());
			notice.put("create_user_id", n.getCreateUserId());
			notice.put("create_user_name", userName(n.getCreateUserId()));
			notice.put("create_time", n.getCreateTime());
			list.add(notice);
		}
		// total counts all notices of the group, not just this page.
		return R.ok().put("list", list).put("total", msgGroupDao.countNotices(group.getId()));
	}

	@Override
	public R disband(String groupid, String baseUserId) throws Exception {
		MsgGroupEntity group = getGroup(groupid);
		if (group == null) {
			return noGroup();
		}
		if (memberType(group.getId(), baseUserId) != 1) {
			return noRight();
		}
		R error = failed(MsgApiUtils.deleteGroup(group.getId(), baseUserId));
		if (error != null) {
			return error;
		}
		group.setDelStatus(1);
		group.setDissolutionTime(new Date());
		// Reusing the dissolution time keeps both timestamps identical.
		group.setUpdateTime(group.getDissolutionTime());
		group.setUpdateUserId(baseUserId);
		msgGroupDao.update(group);
		return R.ok();
	}

	/**
	 * Any member can share. A random token maps to groupid|sharer in the default cache for
	 * 7*24*3600 = 604800 seconds, i.e. seven days; the returned URL is built on the domain of the
	 * current request.
	 */
	@Override
	public R getShareurl(String groupid, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception {
		MsgGroupEntity group = getGroup(groupid);
		if (group == null) {
			return noGroup();
		}
		if (memberType(group.getId(), baseUser.getId()) == 0) {
			return noRight();
		}
		String sharetk = IdUtils.getUuidByJdk(true);
		CommonCacheUtils.makeCacheWithTimeout(CommonCacheModule.DEFAULTCACHE, SHARE_TK_KEY + sharetk,
				group.getId() + "|" + baseUser.getId(), SHARE_TK_TIMEOUT);
		String shareurl = BaseSettingUtils.getRequestDomain(request) + "/emp/api/msg/group/shareinfo/get?sharetk=" + sharetk;
		return R.ok().put("sharetk", sharetk).put("shareurl", shareurl);
	}

	/**
	 * 分享令牌对应的[群组id, 分享人id]，失效时为null
	 */
	private String[] shareOf(String sharetk) {
		String value = CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, SHARE_TK_KEY + sharetk);
		// Splitting with limit 2 means only the first bar separates the group id; everything after
		// it, bars included, is the sharer id.
		return value == null ? null : value.split("\\|", 2);
	}

	@Override
	public R getShareinfo(String sharetk, String baseUserId) throws Exception {
		String[] share = shareOf(sharetk);
		MsgGroupEntity group = share == null ? null : getGroup(share[0]);
		if (group == null) {
			return R.error(40004, "分享链接已失效");
		}
		return R.ok(groupInfo(group)).put("share_userid", share[1]).put("share_user_name", userName(share[1]))
				.put("member_size", msgGroupDao.queryMembers(group.getId()).size())
				.put("is_member", msgGroupDao.queryMember(group.getId(), baseUserId) != null ? 1 : 0);
	}

	@Override
	public R joinBySharetk(String sharetk, String baseUserId) throws Exception {
		String[] share = shareOf(sharetk);
		MsgGroupEntity group = share == null ? null : getGroup(share[0]);
		if (group == null) {
			return R.error(40004, "分享链接已失效");
		}
		if (msgGroupDao.queryMember(group.getId(), baseUserId) == null) {
			R error = toServer("addGroupUsers", group.getId(), null, Collections.singletonList(baseUserId));
			if (error != null) {
				return error;
			}
			addMember(group, baseUserId, 3, share[1]);
		}
		return R.ok().put("groupid", group.getId());
	}
}
