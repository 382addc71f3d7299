/*
 * Saves and reads the hand-written signing settings of the caller's tenant; the class-level
 * AdminAuth annotation covers both endpoints. Both methods need a base user with a non-blank
 * tenant id and otherwise return ErrcodeUtil.getR(60017) without calling the service. save
 * validates the VO, delegates to the service, writes a manage-log entry only on error code 0, and
 * when signing is enabled signs the settings read back from the service. get reads the same
 * settings and runs the signature comparison on the result each time.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysSignSettingService;
import com.zalmevel.emobile.module.sys.vo.SysSignSettingVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({ "/emp/api/signsetting" })
@Api(tags = { "/emp/api/signsetting" }, description = "手签设置 api")
@AdminAuth
public class SysSignSettingController extends AbstractController {

	@Autowired
	private SysSignSettingService signSettingService;


	@PostMapping(value = { "/save" })
	@ApiOperation(value = "手写签批设置", notes = "手写签批设置")
	@SysLog(value = "手写签批设置")
	public R save(@RequestBody SysSignSettingVo signSettingVo, HttpServletRequest request) throws Exception {

		// Validation runs before the user check, so an invalid body is rejected even for a caller
		// without a tenant.
		ValidatorUtils.validateEntity(signSettingVo, AddGroup.class);

		SysBaseUserEntity baseUser = this.getBaseUser();
		
		if ((baseUser != null) && (!StringUtils.isBlank(baseUser.getTenantId()))) {
			R r = this.signSettingService.save(signSettingVo, baseUser.getId(), baseUser.getTenantId());

			// Only a zero error code from the service counts as success; on any other code no
			// manage-log entry is written, but the service result is still returned.
			if (r.getErrorCode() == 0) {

				ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(),
						8, 89,
						0, "手写签批设置-设置数据：" + new ObjectMapper().writeValueAsString(signSettingVo).toString(),
						"POST", new ObjectMapper().writeValueAsString(signSettingVo).toString(), WebUtils.getIpAddr(request), "1");
				LogUtils.doManageLog(manageLog);

			}
			
			// The signing step runs whatever the save's error code was, and it re-reads the
			// settings from the service rather than signing the submitted VO. Its failures are
			// swallowed so they never change the response.
			if(AuditLogUtil.enableSgin()) {
				try {
					R cr = this.signSettingService.get(baseUser.getId(), baseUser.getTenantId());
					AuditLogUtil.addSginForSetting(cr, "signSetting");
				}catch (Exception e) {
					// 签名异常被忽略
				}
				
			}
			
			return r;
		}

		return ErrcodeUtil.getR(60017);
	}
	


	@GetMapping({ "/get" })
	@ApiOperation(value = "获取手写签批", notes = "获取手写签批")
	public R get() throws Exception {
		SysBaseUserEntity baseUser = this.getBaseUser();
		
		if ((baseUser != null) && (!StringUtils.isBlank(baseUser.getTenantId()))) {
			R r = this.signSettingService.get(baseUser.getId(), baseUser.getTenantId());
			
			// Unlike the security-setting get, this endpoint has no parameter that skips the
			// comparison.
			AuditLogUtil.isSginDiffForSetting(r, "signSetting");
			return r;
		}

		return ErrcodeUtil.getR(60017);
	}
}
