/*
 * Serves the personal menu endpoints: openLink resolves a custom menu link for the current user
 * and request, list returns that user's menu, and set stores a new menu configuration. set writes
 * a manage log only when the service reports success. The class carries AdminAuth, while openLink
 * is marked AdminAuthIgnore.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.annotation.AdminAuthIgnore;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.module.log.entity.ManageLogEntity;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysMineSettingService;
import com.zalmevel.emobile.module.sys.vo.MineSettingListVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 我的设置
 */
@RestController
@AdminAuth
@RequestMapping("/emp/api/mine")
@Api(tags = "/emp/api/mine", description = "我的api")
public class SysMineSettingController extends AbstractController {

    /**
     * All three endpoints delegate to this service.
     */
    @Resource
    private SysMineSettingService mineSettingService;

    /**
     * 打开菜单我的自定义链接
     */
    @GetMapping(value = "/open/{id}")
    @AdminAuthIgnore
    @ApiOperation(value = "打开菜单我的自定义链接地址", notes = "打开菜单我的自定义链接地址")
    public R openLink(@PathVariable String id , HttpServletRequest request) throws Exception{
        // Passes the path id, the current base user and the raw request to openLinkForClient, and
        // returns its R as is.
        return mineSettingService.openLinkForClient(id,getBaseUser(), request);
    }

    /**
     * 菜单列表
     */
    @GetMapping(value = "/list")
    @ApiOperation(value = "我的菜单列表", notes = "我的菜单列表")
    public R list(HttpServletRequest request) throws Exception{
        // The menu is scoped to the current base user.
        return mineSettingService.list(getBaseUser());
    }

    /**
     * 菜单列表设置
     */
    @PostMapping(value = "/set")
    @ApiOperation(value = "我的菜单设置", notes = "我的菜单设置")
    public R set(@RequestBody MineSettingListVo listVo , HttpServletRequest request) throws Exception{
        // Unlike list and openLink, set passes no user; only the posted list goes to the service.
        R r = mineSettingService.set(listVo);
        // Error code 0 means success; any other result is returned without a log entry.
        if(r.getErrorCode() == 0){
            SysBaseUserEntity user = getBaseUser();
            // The list is serialized to JSON twice with fresh ObjectMapper instances, once for the
            // message text and once for the log parameter.
            ManageLogEntity manageLog = new ManageLogEntity(user.getId(), user.getUserName(), user.getHrmUserId(), user.getHrmUserName(),
                    8, 89, 0,
                    "菜单设置-设置数据："+new ObjectMapper().writeValueAsString(listVo).toString(), "POST",new ObjectMapper().writeValueAsString(listVo).toString() , WebUtils.getIpAddr(request), "1");
            LogUtils.doManageLog(manageLog);
        }
        return r;
    }
}
