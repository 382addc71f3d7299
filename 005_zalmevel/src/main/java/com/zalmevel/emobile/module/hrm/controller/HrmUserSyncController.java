/*
 * Exposes admin REST endpoints for syncing third-party staff: read, delete and save sync settings,
 * start a sync run, poll its progress, and check, add or remove the link between an integrated
 * system's user and a local account. Every handler first resolves the logged-in user through
 * getBaseUser() and returns error 60017 when that user's tenant id is blank. Otherwise it hands
 * the request and that user to HrmUserSyncService, which holds all sync state. The save and exec
 * endpoints validate the body against AddGroup before that tenant check and also pass the caller's
 * IP.
 */
package com.zalmevel.emobile.module.hrm.controller;

import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.module.hrm.service.HrmUserSyncService;
import com.zalmevel.emobile.module.hrm.vo.HrmSyncSetVo;
import com.zalmevel.emobile.module.hrm.vo.HrmUserAccountVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/emp/api/user/sync")
@Api(tags ="/emp/api/user/sync",description ="第三方企业人员同步api")
public class HrmUserSyncController extends AbstractController {

	/**
	 * Single collaborator; every endpoint returns the R built by this service unchanged, except
	 * the progress endpoint.
	 */
	@Resource
	private HrmUserSyncService hrmUserSyncService;
	
	@GetMapping("/set/get")
	@ApiOperation(value = "读取同步设置信息", notes = "读取同步设置信息")
	@AdminAuth
	public R getSyncSet(String outsys_id) throws Exception {
		SysBaseUserEntity loginer = getBaseUser();
		if (StringUtils.isBlank(loginer.getTenantId())) {
			return ErrcodeUtil.getR(60017);// 租户id不能为空
		}
		return hrmUserSyncService.getSyncSet(outsys_id, loginer);
	}
	
	@GetMapping("/set/delete")
	@AdminAuth
	@ApiOperation(value = "删除同步设置信息", notes = "删除同步设置信息")
 	public R deleteSyncSet(@RequestParam(required = true) String outsys_id) throws Exception {
		SysBaseUserEntity loginer = getBaseUser();
		if (StringUtils.isBlank(loginer.getTenantId())) {
			return ErrcodeUtil.getR(60017);// 租户id不能为空
		}
		return hrmUserSyncService.deleteSyncSet(outsys_id, loginer);
	}
	
	@GetMapping("/progress/get")
	@ApiOperation(value = "获取同步进度", notes = "获取同步进度")
	@AdminAuth
	public R getProgress() throws Exception {
		SysBaseUserEntity loginer = getBaseUser();
		if (StringUtils.isBlank(loginer.getTenantId())) {
			return ErrcodeUtil.getR(60017);// 租户id不能为空
		}
		Map<String, Object> progress = hrmUserSyncService.getProgress(loginer);
		// ObjectUtils.toString makes the check work whether the service stores the value as a
		// number or a string, and a missing key gives "" and counts as normal. A stored -1 becomes
		// synccode 500 with progress reset to 0, so the client never sees a negative percentage.
		if("-1".equals(ObjectUtils.toString(progress.get("progress")))) {
			return R.ok(progress).put("synccode", 500).put("progress", 0);//例外失败
		}else {
			// Writes into the map the service returned, so the service must hand back a mutable
			// map.
			progress.put("synccode", 0);
			return R.ok(progress);
		}
	}
	
	
	@PostMapping("/set/save")
	@AdminAuth
	@ApiOperation(value = "保存同步设置信息", notes = "保存同步设置信息")
	@SysLog(value = "保存同步设置信息", expression = "#hrmSyncSetVo.outsys_id")
	public R saveSyncSet(@RequestBody HrmSyncSetVo hrmSyncSetVo,	HttpServletRequest request) throws Exception {
		ValidatorUtils.validateEntity(hrmSyncSetVo, AddGroup.class);
		SysBaseUserEntity loginer = getBaseUser();
		if (StringUtils.isBlank(loginer.getTenantId())) {
			return ErrcodeUtil.getR(60017);// 租户id不能为空
		}
		return hrmUserSyncService.saveSyncSet(loginer,hrmSyncSetVo,WebUtils.getIpAddr(request));
	}
	
	@PostMapping("/exec")
	@ApiOperation(value = "执行同步", notes = "执行同步")
	@AdminAuth
	public R execSyncSet(@RequestBody HrmSyncSetVo hrmSyncSetVo, HttpServletRequest request) throws Exception {
		ValidatorUtils.validateEntity(hrmSyncSetVo, AddGroup.class);
		SysBaseUserEntity loginer = getBaseUser();
		if (StringUtils.isBlank(loginer.getTenantId())) {
			return ErrcodeUtil.getR(60017);// 租户id不能为空
		}
		return hrmUserSyncService.execSyncSet(loginer,hrmSyncSetVo,WebUtils.getIpAddr(request));
	}
	
	@GetMapping("/integrate/judgeRelevance")
	@ApiOperation(value="判断集成系统人员是否已经关联", notes = "判断集成系统人员是否已经关联")
	public R judgeRelevance(@RequestParam(required=true) String id, @RequestParam(required=true) String outsys_id,
			HttpServletRequest request) throws Exception {
		SysBaseUserEntity loginer = getBaseUser();
		if(StringUtils.isBlank(loginer.getTenantId())) {
			return ErrcodeUtil.getR(60017);// 租户id不能为空
		}
		return hrmUserSyncService.judgeRelevanceOfUser(id, outsys_id,loginer);
	}
	
	@PostMapping("/integrate/addRelevance")
	@ApiOperation(value="添加集成系统人员关联", notes = "添加集成系统人员关联")
	@SysLog(value = "添加集成系统人员关联", expression = "#hrmUserAccountVo.name")
	public R addRelevance(@RequestBody HrmUserAccountVo hrmUserAccountVo,HttpServletRequest request) throws Exception {
		ValidatorUtils.validateEntity(hrmUserAccountVo, AddGroup.class);//Add校验
		SysBaseUserEntity loginer = getBaseUser();
		if(StringUtils.isBlank(loginer.getTenantId())) {
			return ErrcodeUtil.getR(60017);// 租户id不能为空
		}
		return hrmUserSyncService.addRelevance(hrmUserAccountVo,loginer);
	}

	@GetMapping("/integrate/deleteRelevance")
	@ApiOperation(value = "删除关联", notes = "删除关联")
	@SysLog(value = "删除关联", expression = "#id")
	public R deleteRelevance(@RequestParam(required = true) String id, HttpServletRequest request) throws Exception {
		SysBaseUserEntity loginer = getBaseUser();
		if (StringUtils.isBlank(loginer.getTenantId())) {
			return ErrcodeUtil.getR(60017);// 租户id不能为空
		}
		return hrmUserSyncService.deleteRelevance(id, loginer);
		
	}
	
}
