/*
 * REST endpoints for saving and reading the CA integration settings. save checks the settings only
 * when they are switched on and hands them to SysCASettingService. When the service reports error
 * code 0, save writes a manage-log entry, and when audit signing is enabled it re-reads the stored
 * settings and signs them under the key "caSetting". get reads the settings and checks them
 * against that signature under the same key, so the two key strings must stay identical. save is
 * synchronized, so saves through this controller instance run one at a time, each save paired with
 * its own re-read and signing.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysCASettingService;
import com.zalmevel.emobile.module.sys.vo.SysCASettingVo;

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
 * 系统CA集成设置
 *
 */
@RestController
@RequestMapping("/emp/admin/casetting")
@Api(tags = "/emp/admin/casetting", description = "系统CA集成设置api")
public class SysCASettingController extends AbstractController
{
    @Autowired
    private SysCASettingService caSettingService;

    /**
     * 系统CA集成设置信息保存接口
     * @param caSettingVo
     * @param request
     * @return
     * @throws Exception
     */
    @PostMapping("/save")
    @ApiOperation(value = "系统CA集成设置信息保存接口", notes = "系统CA集成设置信息保存接口")
    @SysLog("系统CA集成设置信息修改")
    public synchronized R save(@RequestBody SysCASettingVo caSettingVo,HttpServletRequest request) throws Exception
    {
        // The null check comes first so that a missing enabled flag does not fail on unboxing. Any
        // value other than 1 skips the AddGroup validation rules, so switched-off settings can be
        // saved with incomplete fields.
        if (caSettingVo.getEnabled()!=null&&caSettingVo.getEnabled() == 1) {
            ValidatorUtils.validateEntity(caSettingVo, AddGroup.class);
        }
        R r = caSettingService.save(caSettingVo);
        // Only error code 0 leads to a manage-log entry; any other code is returned to the caller
        // without being logged.
        if(r.getErrorCode() == 0) {
            SysBaseUserEntity user = this.getBaseUser();
            String msg = getOptiong(caSettingVo);
            // The entry records the current admin's ids and names, the readable summary, the full
            // request body serialized to JSON by Jackson, and the client IP from WebUtils.
            ManageLogEntity manageLog = new ManageLogEntity(
                    user.getId(), user.getUserName(), user.getHrmUserId(), user.getHrmUserName(),
                    8, 89,
                    0,"系统CA集成设置-设置数据："+msg, "POST",
                    new ObjectMapper().writeValueAsString(caSettingVo).toString(),
                    WebUtils.getIpAddr(request),"1");
            LogUtils.doManageLog(manageLog);
        }
        // Signing does not depend on r, so it runs even when the save failed. It signs what the
        // service reads back, not the request body. Any exception is swallowed, so a signing
        // failure never changes the response.
        if(AuditLogUtil.enableSgin()){
            try {
                R cr = caSettingService.get();
                AuditLogUtil.addSginForSetting(cr,"caSetting");
            }catch (Exception e){
                //ignore
            }
        }
        return r;
    }

    /**
     * Builds a comma-separated "label:value" summary of eight fields. String concatenation prints
     * absent values as "null", so enabled 1 with no api_url gives "是否开启:1,接口地址:null,...".
     */
    private String getOptiong(SysCASettingVo caSettingVo){
        StringBuffer msg = new StringBuffer("");
        msg.append("是否开启:" + caSettingVo.getEnabled());
        msg.append(",接口地址:" + caSettingVo.getApi_url());
        msg.append(",接入的appId:" + caSettingVo.getApp_id());
        msg.append(",接入的authKeyID:" + caSettingVo.getAuth_key_id());
        msg.append(",看见范围人员数据:" + caSettingVo.getUserlist());
        msg.append(",看见范围部门数据:" + caSettingVo.getDeptlist());
        msg.append(",看见范围部门(含下级)数据:" + caSettingVo.getPartylist());
        msg.append(",看见范围标签数据:" + caSettingVo.getTaglist());
        return msg.toString();
    }

    /**
     * 系统CA集成设置信息查询接口
     * @return
     * @throws Exception
     */
    @GetMapping("/get")
    @ApiOperation(value = "系统CA集成设置信息查询接口", notes = "系统CA集成设置信息查询接口")
    public R get() throws Exception
    {
        R r = caSettingService.get();
        // Every read is checked against the signature that save stores under "caSetting".
        AuditLogUtil.isSginDiffForSetting(r,"caSetting");
        return r;
    }
}
