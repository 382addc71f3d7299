/*
 * Exposes REST endpoints under /emp/api/msg/group for group chats: updating a group, managing
 * members, posting and listing notices, disbanding, avatars, share links and joining by share
 * token. Each handler validates its request body with ValidatorUtils against a validation group
 * where one applies. It then resolves the caller from AbstractController and delegates to
 * MsgGroupService or SysBaseFileService, returning that service's R unchanged. Some calls pass
 * only the caller's id and others the full SysBaseUserEntity, depending on what the service method
 * takes. The share-link endpoint is the only one that can act on behalf of a user other than the
 * caller.
 */
package com.zalmevel.emobile.module.msg.controller;

import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.module.msg.models.GroupAvatarVo;
import com.zalmevel.emobile.module.msg.service.MsgGroupService;
import com.zalmevel.emobile.module.msg.vo.ClientCreateWxGroupVo;
import com.zalmevel.emobile.module.msg.vo.MembersVo;
import com.zalmevel.emobile.module.msg.vo.NoticeVo;
import com.zalmevel.emobile.module.msg.vo.SetMembersVo;
import com.zalmevel.emobile.module.msg.vo.UpdateGroupVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.net.URLDecoder;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 群消息
 */
@RestController
@RequestMapping("/emp/api/msg/group")
@Api(tags = "/emp/api/msg/group", description = "群组消息 api")
public class MsgGroupController extends AbstractController {
	/**
	 * Performs all group, member, notice and share operations.
	 */
	@Resource
	private MsgGroupService groupService;

	/**
	 * Used only by the avatar endpoints, which build group avatar images from member ids.
	 */
	@Autowired
	private SysBaseFileService sysBaseFileService;
	
	/**
	 * 更新群
	 * @param updateVo
	 * @return
	 */
	@PostMapping("/update")
	@ApiOperation(value = "更新群", notes="更新群")
	public R update(@RequestBody UpdateGroupVo updateVo) throws Exception {

		// Checks the body against the UpdateGroup constraint group before the service sees it. A
		// violation is raised from here, so the service is never called.
		ValidatorUtils.validateEntity(updateVo, UpdateGroup.class);		  
		return  groupService.update(updateVo, getUserId());
	}
	
	
	/**
	 * 添加群组成员
	 * @param membersVo
	 * @return
	 */
	@PostMapping("/addmembers")
	@ApiOperation(value = "添加群组成员", notes="添加群组成员")
	public R addmembers(@RequestBody MembersVo membersVo) throws Exception {

		// Adding members uses the AddGroup constraints, while deleting members uses UpdateGroup.
		// The same MembersVo is therefore checked by different rules on each endpoint.
		ValidatorUtils.validateEntity(membersVo, AddGroup.class);		  
		return  groupService.addmembers(membersVo, getBaseUser());
	}
	
	/**
	 * 删除群组成员
	 * @param membersVo
	 * @return
	 */
	@PostMapping("/delmembers")
	@ApiOperation(value = "删除群组成员", notes="删除群组成员")
	public R delmembers(@RequestBody MembersVo membersVo) throws Exception {

		ValidatorUtils.validateEntity(membersVo, UpdateGroup.class);		  
		return  groupService.delmembers(membersVo, getBaseUser());
	}
	
	/**
	 * 设置群成员类型
	 * @param setMembersVo
	 * @return
	 */
	@PostMapping("/setmembers")
	@ApiOperation(value = "设置群成员类型", notes="设置群成员类型")
	public R setmembers(@RequestBody SetMembersVo setMembersVo) throws Exception {

		ValidatorUtils.validateEntity(setMembersVo, AddGroup.class);		  
		return  groupService.setmembers(setMembersVo, getUserId());
	}
	
	
	
	/**
	 * 获取群组详细信息
	 * @param groupid
	 * @return
	 */
	@GetMapping("/get")
	@ApiOperation(value = "获取群组详细信息", notes="获取群组详细信息")
	public R get(@RequestParam(required = true) String groupid) throws Exception {
	 
		return groupService.get(groupid, getBaseUser());
	}
	
	/**
	 * 获取用户所属群组列表
	 * @return
	 */
	@GetMapping("/mylist")
	@ApiOperation(value = "获取用户所属群组列表", notes="获取用户所属群组列表")
	public R mylist(String keyword) throws Exception {
		// A null or blank keyword becomes "", and the service is still called, with an empty
		// filter.
		keyword = StringUtils.defaultIfBlank(keyword, "").trim();
		if(StringUtils.isNotEmpty(keyword)) {
			// The keyword is URL-decoded after trimming and then lowercased. For example, "
			// Team%20A " becomes "Team%20A", then "Team A", then "team a". URLDecoder also turns
			// "+" into a space, and it throws IllegalArgumentException on a malformed "%"
			// sequence.
			keyword = URLDecoder.decode(keyword, "utf-8");
			keyword = StringUtils.lowerCase(keyword);	
		}
		return groupService.listByBaseUserId(keyword, getUserId());
	}
	
	/**
	 * 发布群组公告
	 * @param noticeVo
	 * @return
	 * @throws Exception
	 */
	@PostMapping("/notice/publish")
	@ApiOperation(value = "发布群组公告", notes="发布群组公告")
	public R noticePublish(@RequestBody NoticeVo noticeVo) throws Exception {
		ValidatorUtils.validateEntity(noticeVo, AddGroup.class);		  
		return  groupService.noticePublish(noticeVo, getBaseUser());
	}
	
	/**
	 * 获取某群组的公告数据列表
	 * @param groupid
	 * @return
	 * @throws Exception
	 */
	@GetMapping("/notice/list")
	@ApiOperation(value = "获取某群组的公告数据列表", notes="获取某群组的公告数据列表")
	public R noticeList(@RequestParam(required = true) String groupid, Integer pagenum, Integer pagesize) throws Exception {
		// pagenum and pagesize are optional and may reach the service as null.
		return  groupService.noticeList(groupid, pagenum, pagesize, getUserId());
	}
	
	/**
	 * 解散群
	 * @param groupid
	 * @return
	 */
	@GetMapping("/disband")
	@ApiOperation(value = "解散群", notes="解散群")
	public R disband(@RequestParam(required = true) String groupid) throws Exception{	
		return groupService.disband(groupid, getUserId()); 
	}
	
	/**
	 * mobile端创建群头像接口
	 * @param request
	 * @param response
	 * @param groupAvatarVo
	 * @return
	 * @throws Exception
	 */
	@PostMapping("/avatar/create")
	@ApiOperation(value = "创建群组头像", notes="创建群组头像")
	public R createGroupAvatar(HttpServletRequest request, HttpServletResponse response, @RequestBody GroupAvatarVo  groupAvatarVo) throws Exception{
		// Only the member ids from the body are used; the group id is not needed until an avatar
		// is updated.
		return sysBaseFileService.createGroupAvatar(groupAvatarVo.getMemberids(), getBaseUser(), request);
	}
	
	/**
	 * mobile端更新群头像接口
	 * @param request
	 * @param response
	 * @param groupAvatarVo
	 * @return
	 * @throws Exception
	 */
	@PostMapping("/avatar/update")
	@ApiOperation(value = "更新群组头像", notes="更新群组头像")
	public R updateGroupAvatar(HttpServletRequest request, HttpServletResponse response, @RequestBody GroupAvatarVo  groupAvatarVo) throws Exception{
		return sysBaseFileService.updateGroupAvatar(groupAvatarVo.getGroupid(), groupAvatarVo.getMemberids(), getBaseUser(), request);
	}
	
	/**
	 * 获取群组分享链接
	 * @param request
	 * @param groupid
	 * @return
	 * @throws Exception
	 */
	@GetMapping("/shareurl/get")
	@ApiOperation(value = "获取群组分享链接", notes="获取群组分享链接，系统管理员(id=1)支持传share_userid指定分享人")
	@ApiImplicitParams({
        @ApiImplicitParam(name = "groupid", required = true, value = "群组id", dataType = "string", paramType = "query"),
        @ApiImplicitParam(name = "share_userid", required = false, value = "指定分享人id（基础用户id），仅系统管理员(id=1)调用时生效", dataType = "string", paramType = "query"),
	})
	public R shareurlGet(HttpServletRequest request, @RequestParam(required = true) String groupid, @RequestParam(required = false) String share_userid) throws Exception {
		SysBaseUserEntity baseUser = getBaseUser();
		// Only the base user with id "1" may name another sharer. For anyone else, share_userid is
		// ignored and the link is made for the caller.
		if ("1".equals(baseUser.getId()) && StringUtils.isNotBlank(share_userid)) {
			// The id is trimmed before the cache lookup. An unknown id ends the request with an
			// error, and no link is generated.
			SysBaseUserEntity shareUser = BaseUserCacheUtil.getBaseUserCache(share_userid.trim(), true);
			if (shareUser == null) {
				return R.error("指定的分享人不存在");
			}
			baseUser = shareUser;
		}		
		return groupService.getShareurl(groupid, baseUser, request);
	}
	
	/**
	 * 通过share_tk获取群聊信息
	 * @param sharetk
	 * @return
	 * @throws Exception
	 */
	@GetMapping("/shareinfo/get")
	@ApiOperation(value = "通过sharetk获取群组信息", notes="通过sharetk获取群组信息")
	public R shareinfoGet(@RequestParam(required = true) String sharetk) throws Exception{	
		// The caller's id goes with the token so that the service can relate the shared group to
		// this user.
		return groupService.getShareinfo(sharetk, getUserId()); 
	}
	
	/**
	 * 通过share_tk加入群组
	 * @param sharetk
	 * @return
	 * @throws Exception
	 */
	@GetMapping("/sharetk/join")
	@ApiOperation(value = "通过sharetk加入群组", notes="通过sharetk加入群组")
	public R sharetkJoin(@RequestParam(required = true) String sharetk) throws Exception{	
		// Joins the caller, not any user carried in the token, to the group the token refers to.
		return groupService.joinBySharetk(sharetk, getUserId()); 
	}

	/**
	 * Validates the body with AddGroup, then passes the caller and the current tenant id to the
	 * service, which creates the group.
	 */
	@PostMapping(value = "/client/wxgroup/create")
	public R clientCreateWxGroup(@RequestBody ClientCreateWxGroupVo clientCreateWxGroupVo) throws Exception {
	    	ValidatorUtils.validateEntity(clientCreateWxGroupVo, AddGroup.class);
		SysBaseUserEntity currentBaseUser = getBaseUser();
		String tenantId =getTenantId();
	 	return groupService.clientCreateWxGroup(clientCreateWxGroupVo,currentBaseUser,tenantId);

	}
}
