/*
 * Reads and saves the sensitive-word filter configuration. get returns the stored entity under the
 * key "msgFilterConfig". save passes the posted settings and the current user id to the service,
 * then records a manage log.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgFilterEntity;
import com.zalmevel.emobile.module.sys.service.SysMsgFilterService;
import com.zalmevel.emobile.module.sys.vo.SysMsgFilterVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 消息敏感词过滤
 */
@RestController
@RequestMapping("/emp/api/msg/filter")
@Api(tags = "/emp/api/msg/filter", description = "消息敏感词过滤")
@AdminAuth
public class SysMsgFilterController extends AbstractController {

    /**
     * The filter configuration is read and written only through this service.
     */
    @Resource
    private SysMsgFilterService msgFilterService;

    @GetMapping(value = "/get")
    @ApiOperation(value = "获取敏感词过滤器配置", notes = "获取敏感词过滤器配置")
    @ResponseBody
    public R getFilterConfig() throws Exception{
        SysMsgFilterEntity msgFilter = msgFilterService.getMsgFilter();
        // Clients read the configuration from the "msgFilterConfig" entry of the response.
        return R.ok().put("msgFilterConfig",msgFilter);
    }

    @PostMapping(value = "/save")
    @ApiOperation(value = "更新敏感词过滤器配置", notes = "更新敏感词过滤器配置")
    @ResponseBody
    public R saveFilterConfig(@RequestBody SysMsgFilterVo msgFilterVo , HttpServletRequest request) throws Exception{
        // The current user id is saved with the settings. If saveMsgFilter throws, the exception
        // propagates and no log is written.
        msgFilterService.saveMsgFilter(msgFilterVo,getUserId());
        SysBaseUserEntity user = getBaseUser();
        // The message is a fixed label, and the posted settings appear only as the JSON parameter.
        ManageLogEntity manageLog = new ManageLogEntity(user.getId(), user.getUserName(), user.getHrmUserId(), user.getHrmUserName(),
                8, 89, 0,
                "敏感词过滤器配置", "POST", new ObjectMapper().writeValueAsString(msgFilterVo).toString() , WebUtils.getIpAddr(request), "1");
        LogUtils.doManageLog(manageLog);
        // No result from the service is checked; reaching here only means the save returned
        // without an exception.
        return R.ok();
    }

}
