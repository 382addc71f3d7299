/*
 * Reads and stores the single security-setting record and keeps its cache, audit trail and
 * optional signature in step with each save. save decodes the record-information text, validates
 * when access restrictions are on, inserts or updates the row that queryFirst returns, clears the
 * cache, then writes an audit entry and a manage-log entry. When signing is enabled, save calls
 * get with a non-blank sign argument, so the newly stored settings are signed without get running
 * its own signature comparison.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.common.util.CommUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysSecuritySettingEntity;
import com.zalmevel.emobile.module.sys.service.SysSecuritySettingService;
import com.zalmevel.emobile.module.sys.vo.SysSecuritySettingVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统安全设置
 */
@RestController
@RequestMapping("/emp/admin/securitysetting")
@Api(tags="/emp/admin/securitysetting" , description = "系统安全设置api")
public class SysSecuritySettingController extends AbstractController {

	@Autowired
	private SysSecuritySettingService securitySettingService;

	/**
	 * 保存系统安全设置信息
	 */
	@PostMapping("/save")
	@ApiOperation(
            value = "系统安全设置信息保存接口",
            notes = "系统安全设置信息保存接口"
    )
	@SysLog("系统安全设置信息修改")
	public synchronized R save(@RequestBody SysSecuritySettingVo securitySettingVo, HttpServletRequest request)throws Exception{
			//数据校验
			String recordInformation =  securitySettingVo.getRecordInformation();
			// The client sends this text URL-encoded and then Base64-encoded, so it is decoded in
			// reverse order: Base64 first, then URL. For example, the Base64 form of "a%20b"
			// becomes "a%20b", then "a b". A blank value skips decoding and is stored as received.
			if(StringUtils.isNotBlank(recordInformation)) {
				//base64解码
			    recordInformation = new String(Base64.decodeBase64(recordInformation), "utf-8");
			    recordInformation = URLDecoder.decode(recordInformation,"utf-8");

				// Filtering runs after both decodes so it sees the plain text that will be
				// persisted and logged, not an encoded form.
				recordInformation = CommUtils.replaceAllDangerousJavaScript(recordInformation,"");
				
			    securitySettingVo.setRecordInformation(recordInformation);

			}
						
		    // The AddGroup constraints are checked only when the flag is exactly 1; a null or 0
		    // flag saves the VO without those checks.
		    if(securitySettingVo.getEnableAccessRestrictions() != null && securitySettingVo.getEnableAccessRestrictions().intValue() == 1){
		    	ValidatorUtils.validateEntity(securitySettingVo, AddGroup.class);
		    }
		    
			// The existing row only decides between insert and update; in both branches the entity
			// stored is built entirely from the VO.
			SysSecuritySettingEntity securitySetting = securitySettingService.queryFirst();
			if(securitySetting == null){
				securitySetting = securitySettingVo.toEntity();
				securitySettingService.save(securitySetting);
			}else{
				securitySetting = securitySettingVo.toEntity();
				securitySettingService.update(securitySetting);			
			}
			// Clearing the cache after the write makes later reads load the new values instead of
			// the cached ones.
			SysCacheUtils.removeSecuritySettingCache();
		
			SysBaseUserEntity baseUser  = this.getBaseUser();
			// The audit entry is written with a success result built here, not with the outcome of
			// the persistence calls above.
			AuditLogUtil.saveSecuritySetting(baseUser, securitySettingVo, R.ok(), request);
			
			String msg = getOpertion(securitySettingVo);
			// The message text joins the labelled fields from getOpertion, and the VO is also
			// serialized to JSON as the request body.
			ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 8, 86, 0,"设置数据："+ msg, "POST", new ObjectMapper().writeValueAsString(securitySettingVo).toString(),  WebUtils.getIpAddr(request),"1");
			LogUtils.doManageLog(manageLog);
			
			// Any exception from re-reading or signing is caught and dropped, so save still
			// returns success after the data is stored.
			if(AuditLogUtil.enableSgin()) {
				try {
					R cr = this.get("sign");
					AuditLogUtil.addSginForSetting(cr, "securitySetting");
					
				}catch (Exception e) {
					// 签名异常被忽略
				}
			}
		
		return R.ok();
	}
	
	/**
	 * Each getter value is concatenated after its label and separated by commas; a null field
	 * appears as the text "null".
	 */
	private String getOpertion(SysSecuritySettingVo vo) {
		StringBuilder msg = new StringBuilder("");
		msg.append("是否启动登录图片验证码(1-是，0-否):"+vo.getEnableLoginCaptcha());
		msg.append(",是否启动注册图片验证码(1-是，0-否):"+vo.getEnableRegisterCaptcha());
		msg.append(",登录操作最大尝试次数:"+vo.getMaximumLoginAttempts());
		msg.append(",最小密码长度:"+vo.getMinimumPasswordLength());
		msg.append(",是否必须大小写及特殊字符(1-是，0-否):"+vo.getEnableSpecialPassword());
		msg.append(",是否启动后台访问限制(1-是，0-否):"+vo.getEnableAccessRestrictions());
		msg.append(",IP白名单:"+vo.getIpWhitelists());
		msg.append(",recordInformation:" + vo.getRecordInformation());
		return msg.toString();
	}
	
	/**
	 * 获得安全设置信息
	 */
	@GetMapping("/get")
	@ApiOperation(
            value = "系统安全设置信息查询接口",
            notes = "系统安全设置信息查询接口"
    )
	public R get(String sign)throws Exception{
			SysSecuritySettingEntity securitySetting = securitySettingService.queryFirst(); 
			R r = R.ok().put("securitySetting", securitySetting).put("recordInfomationShow", BaseSettingUtils.getRecordInfomationShow());
			
			// A missing request parameter arrives as null and counts as blank, so ordinary GET
			// calls compare the result against its signature, while the internal call from save
			// passes "sign" to skip that check.
			if(StringUtils.isBlank(sign)) {
				AuditLogUtil.isSginDiffForSetting(r, "securitySetting");
			}
			
			return r;
	}

}
