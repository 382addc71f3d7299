/*
 * Contract for group operations: editing groups, adding, removing and setting members, reading one
 * group or a user's groups, publishing and paging notices, disbanding, share links and joining by
 * share token, and creating a group from the client. Each method returns R and declares throws
 * Exception. The acting user is passed either as an id or as a SysBaseUserEntity.
 */
package com.zalmevel.emobile.module.msg.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.msg.vo.ClientCreateWxGroupVo;
import com.zalmevel.emobile.module.msg.vo.MembersVo;
import com.zalmevel.emobile.module.msg.vo.NoticeVo;
import com.zalmevel.emobile.module.msg.vo.SetMembersVo;
import com.zalmevel.emobile.module.msg.vo.UpdateGroupVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import javax.servlet.http.HttpServletRequest;

/**
 * 群组
 */
public interface MsgGroupService {

	R update(UpdateGroupVo updateVo, String baseUserId) throws Exception;

	R addmembers(MembersVo membersVo, SysBaseUserEntity baseUser) throws Exception;

	R delmembers(MembersVo membersVo, SysBaseUserEntity baseUser) throws Exception;

	R setmembers(SetMembersVo setMembersVo, String baseUserId) throws Exception;

	R get(String groupid, SysBaseUserEntity baseUser) throws Exception;

	R listByBaseUserId(String keyword, String baseUserId) throws Exception;

	R noticePublish(NoticeVo noticeVo, SysBaseUserEntity baseUser) throws Exception;

	/**
	 * pagenum and pagesize are boxed, so callers may pass null, whereas MsgGroupDao.queryNotices
	 * takes plain int offset and limit.
	 */
	R noticeList(String groupid, Integer pagenum, Integer pagesize, String baseUserId) throws Exception;

	R disband(String groupid, String baseUserId) throws Exception;

	R getShareurl(String groupid, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception;

	R getShareinfo(String sharetk, String baseUserId) throws Exception;

	R joinBySharetk(String sharetk, String baseUserId) throws Exception;

	/**
	 * tenantId is passed separately from baseUser.
	 */
	R clientCreateWxGroup(ClientCreateWxGroupVo clientCreateWxGroupVo, SysBaseUserEntity baseUser, String tenantId) throws Exception;
}
