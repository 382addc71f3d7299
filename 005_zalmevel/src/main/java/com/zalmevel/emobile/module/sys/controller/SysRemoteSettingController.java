/*
 * Saves and reads the remote-assistance settings. save validates the request against the AddGroup
 * rules only when the feature is being enabled, then rejects anyone who is not a system admin. It
 * then lets the service apply the settings and logs only a successful change. get returns the
 * service's result unchanged.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysRemoteSettingService;
import com.zalmevel.emobile.module.sys.vo.SysRemoteSettingVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统远程协助设置api
 */
@RestController
@RequestMapping("/emp/admin/remotesetting")
@Api(tags = "/emp/admin/remotesetting", description = "系统远程协助设置api")
public class SysRemoteSettingController extends AbstractController{
	
	/**
	 * This service applies and returns the remote-assistance settings.
	 */
	@Autowired
	private SysRemoteSettingService remoteSettingService;
	
	/**
	 * Synchronized on the controller instance, so concurrent saves through it run one at a time.
	 */
	@PostMapping("/save")
	@ApiOperation(value = "系统远程协助设置信息保存接口", notes = "系统远程协助设置信息保存接口")
	@SysLog("系统远程协助设置信息修改")
	public synchronized R save(@RequestBody SysRemoteSettingVo remoteSettingVo, HttpServletRequest request) throws Exception {
		// Validation runs only when enabled equals 1, and it runs before the admin check; the null
		// test keeps the comparison from unboxing null. With enabled 0 or absent, no fields are
		// validated.
		if(remoteSettingVo.getEnabled()!=null && remoteSettingVo.getEnabled()==1) {
			ValidatorUtils.validateEntity(remoteSettingVo, AddGroup.class);
		}
		SysBaseUserEntity user = getBaseUser();
		// A missing user, a null issysadmin or any value other than 1 is rejected before the
		// service is called.
		if(user==null || user.getIssysadmin()==null || user.getIssysadmin()!=1) {
			return ErrcodeUtil.getR(50002);//只有sysadmin可访问该接口
		}
		R r = remoteSettingService.doSet(remoteSettingVo);
		// Error code 0 from doSet means success; any other R is returned without logging.
		if(r.getErrorCode()==0) {
			ManageLogEntity manageLog = new ManageLogEntity(user.getId(), user.getUserName(), user.getHrmUserId(), user.getHrmUserName(),
					8, 89, 0,
					"系统远程协助设置-设置数据："+new ObjectMapper().writeValueAsString(remoteSettingVo).toString(), "POST", new ObjectMapper().writeValueAsString(remoteSettingVo).toString(), WebUtils.getIpAddr(request), "1");
			LogUtils.doManageLog(manageLog);
		}
		return r;
	}
	
	@GetMapping("/get")
	@ApiOperation(value = "系统远程协助设置信息查询接口", notes = "系统远程协助设置信息查询接口")
	public R get() throws Exception {
		// Returns doGet's R unchanged, and no user check is made here.
		return remoteSettingService.doGet();
	}
	
}
