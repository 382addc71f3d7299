/*
 * IM group calls: request beans serialize themselves, paths come from DdApiPathConsts.Im, and
 * responses are parsed either by CreateGroupResponse or by reading a success flag.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalmevel.sdk.dingtalk.api.DdApiPathConsts;
import com.zalmevel.sdk.dingtalk.api.DdImService;
import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.bean.im.CreateGroupRequest;
import com.zalmevel.sdk.dingtalk.bean.im.CreateGroupResponse;
import com.zalmevel.sdk.dingtalk.bean.im.UpdateGroupRequest;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

/**
 * 钉钉IM服务实现
 */
public class DdImServiceImpl implements DdImService {

    private final DdService mainService;

    public DdImServiceImpl(DdService mainService) {
        this.mainService = mainService;
    }

    @Override
    public CreateGroupResponse groupCreate(CreateGroupRequest request) throws DdErrorException {
        // Parsing of the whole create response is left to CreateGroupResponse.fromJson.
        return CreateGroupResponse.fromJson(this.mainService.post(DdApiPathConsts.Im.GROUP_CREATE, request.toJson()));
    }

    @Override
    public Boolean groupUpdate(UpdateGroupRequest request) throws DdErrorException {
        JsonElement success = JsonParser.parseString(this.mainService.post(DdApiPathConsts.Im.GROUP_UPDATE, request.toJson()))
                .getAsJsonObject().get("success");
        // A response without success counts as false rather than failing.
        return success != null && success.getAsBoolean();
    }
}
