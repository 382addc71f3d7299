/*
 * Exposes a single GET endpoint that passes the logged-in base user to RemoteBaseService and
 * returns its result unchanged. Every check on whether the remote settings may be disclosed is
 * done in the service.
 */
package com.zalmevel.emobile.module.remote.controller;

import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.remote.service.RemoteBaseService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 远程基础
 */
@RestController
@RequestMapping("/emp/api/remote")
@Api(tags = "/emp/api/remote", description = "远程基础api")
public class RemoteBaseController extends AbstractController{

    @Resource
    private RemoteBaseService remoteBaseService;

    /**
     * 获取远程接口密钥
     *
     * @return R
     * @throws Exception
     */
    @GetMapping("/getappkey")
    @ApiOperation(value = "获取远程接口密钥", notes = "获取远程接口密钥")
    @ResponseBody
    public R getAppKey() throws Exception {
        // The base user from the parent controller is passed as is, and the service calls getId()
        // on it, so it must not be null.
        return remoteBaseService.getAppKey(getBaseUser());
    }

}
