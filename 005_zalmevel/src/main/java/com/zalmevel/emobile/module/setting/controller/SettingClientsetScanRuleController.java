/*
 * Serves the scan-rule REST endpoints: admins add, update and delete rules, any caller can read
 * one rule or list them, and clients post a scan action to /client/action/convert. Admin and read
 * calls require a non-blank tenant id and return error code 60017 without one. Successful changes
 * are recorded through LogUtils.doManageLog with the caller's identity, request IP and tenant.
 * After add and update, the rule is also read back to write an audit signature when
 * AuditLogUtil.enableSgin() is on.
 */
package com.zalmevel.emobile.module.setting.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.setting.service.SettingClientsetScanRuleService;
import com.zalmevel.emobile.module.setting.vo.SettingClientsetScanRuleDoScanActionVo;
import com.zalmevel.emobile.module.setting.vo.SettingClientsetScanRuleVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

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

/**
 * 扫码规则
 */
@RestController
@RequestMapping("/emp/api/scan")
@Api(tags = "/emp/api/scan",description = "扫码规则")
public class SettingClientsetScanRuleController extends AbstractController {

    @Resource
    private SettingClientsetScanRuleService settingClientsetScanRuleService;
    

    /**
     * 添加扫码规则
     *
     * @param scanRuleVo
     * @return com.zalmevel.emobile.common.util.R
     */
    @PostMapping("/add")
    @ApiOperation(value = "添加规则",notes = "添加规则")
    @SysLog(value = "添加规则",expression = "#scanRuleVo.rule_name")
    @AdminAuth
    public R addClientsetScanRule(@RequestBody SettingClientsetScanRuleVo scanRuleVo, HttpServletRequest request) throws Exception{
        //校验
        ValidatorUtils.validateEntity(scanRuleVo,AddGroup.class);
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        R r = settingClientsetScanRuleService.addClientsetScanRule(scanRuleVo,getUserId(),tenantId);
        // The manage log is written only when the service returns error code 0. The rule name
        // comes from the submitted object, and the whole object is serialized to JSON as the log
        // body.
        if(r.getErrorCode() == 0){
            SysBaseUserEntity baseUser = getBaseUser();
            // Every operation logs with 4 and 45 plus a third code that differs per action: 451
            // here, 452 on update and 453 on delete.
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 4, 45, 451, scanRuleVo.getRule_name(), "POST", new ObjectMapper().writeValueAsString(scanRuleVo), WebUtils.getIpAddr(request), tenantId);
            LogUtils.doManageLog(manageLog);
        }
        // Signing runs whether or not the add succeeded and reads the rule as the caller in the
        // caller's tenant. Exceptions are caught and dropped, so r is still returned.
        if (AuditLogUtil.enableSgin()) {
            try {
                R themer = settingClientsetScanRuleService.getClientsetScanRule(scanRuleVo.getId(), getUserId(), tenantId);
                AuditLogUtil.addSginForSetting(themer, scanRuleVo.getId());
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * 修改规则
     *
     * @param scanRuleVo
     * @return com.zalmevel.emobile.common.util.R
     */
    @PostMapping("/update")
    @ApiOperation(value = "修改规则",notes = "修改规则")
    @SysLog(value = "修改规则",expression = "#scanRuleVo.id")
    @AdminAuth
    public R updateClientsetScanRule(@RequestBody SettingClientsetScanRuleVo scanRuleVo,HttpServletRequest request) throws Exception{
        //校验
        ValidatorUtils.validateEntity(scanRuleVo,UpdateGroup.class);
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        R r = settingClientsetScanRuleService.updateClientsetScanRule(scanRuleVo,getUserId(),tenantId);
        if(r.getErrorCode() == 0){
            SysBaseUserEntity baseUser = getBaseUser();
            // Here the logged rule name comes from the service response, not the submitted object;
            // ObjectUtils.toString turns a missing value into an empty string.
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 4, 45, 452, ObjectUtils.toString(r.get("rule_name")), "POST", new ObjectMapper().writeValueAsString(scanRuleVo), WebUtils.getIpAddr(request), tenantId);
            LogUtils.doManageLog(manageLog);
        }
        if (AuditLogUtil.enableSgin()) {
            
            try {
                // This repeats the read-back and signing done in add, keyed by the id in the
                // request body.
                R themer = settingClientsetScanRuleService.getClientsetScanRule(scanRuleVo.getId(), getUserId(), tenantId);
                AuditLogUtil.addSginForSetting(themer, scanRuleVo.getId());
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * 获取规则
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/get")
    @ApiOperation(value = "获取规则",notes = "获取规则")
    public R getClientsetScanRule(@RequestParam(required = true) String id) throws Exception{
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        R r = settingClientsetScanRuleService.getClientsetScanRule(id,getUserId(),tenantId);
		// Every read of a rule goes to isSginDiffForSetting with the requested id, whatever its
		// error code.
		AuditLogUtil.isSginDiffForSetting(r,id);
		return r;
    }

     /**
     * 获取规则列表
     *
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/list")
    @ApiOperation(value = "获取规则列表",notes = "获取规则列表")
    public R listClientsetScanRule() throws Exception{
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        return settingClientsetScanRuleService.listClientsetScanRule(getUserId(),tenantId);
    }

    /**
     * 删除扫码规则
     *
     * @param id
     * @return com.zalmevel.emobile.common.util.R
     */
    @GetMapping("/delete")
    @ApiOperation(value = "删除扫码规则",notes = "删除扫码规则")
    @SysLog(value = "删除扫码规则",expression = "#id")
    @AdminAuth
    public R deleteClientsetScanRule(@RequestParam(required = true) String id,HttpServletRequest request) throws Exception{
        String tenantId = getTenantId();
        if (StringUtils.isBlank(tenantId)){return ErrcodeUtil.getR(60017);}
        R r = settingClientsetScanRuleService.deleteClientsetScanRule(id,getUserId(),tenantId);
        // Deletion is logged only on error code 0, with method "GET" and the raw id as the body,
        // and no audit signature is written afterwards.
        if(r.getErrorCode() == 0){
            SysBaseUserEntity baseUser = getBaseUser();
            ManageLogEntity manageLog = new ManageLogEntity(baseUser.getId(), baseUser.getUserName(), baseUser.getHrmUserId(), baseUser.getHrmUserName(), 4, 45, 453, ObjectUtils.toString(r.get("rule_name")), "GET", id, WebUtils.getIpAddr(request), tenantId);
            LogUtils.doManageLog(manageLog);
        }
        return r;
    }
    
    /**
     * 执行扫码规则
     *
     * @param scanActionVo
     * @return com.zalmevel.emobile.common.util.R
     */
    @PostMapping("/client/action/convert")
    @ApiOperation(value = "获取规则",notes = "获取规则")
    public R doScanForClient(@RequestBody SettingClientsetScanRuleDoScanActionVo scanActionVo, HttpServletRequest request) throws Exception{
       // The client conversion skips the tenant check and passes the base user and the raw request
       // to the service, whose result is returned as is.
       return settingClientsetScanRuleService.doScanForClient(scanActionVo,getBaseUser(),request);
    }

}
