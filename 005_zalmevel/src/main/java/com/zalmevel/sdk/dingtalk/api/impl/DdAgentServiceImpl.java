/*
 * Agent calls on DingTalk routed through the shared DdService post: create sends the agent JSON
 * and reads back its id, while list fetches all apps with an empty JSON body.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.sdk.dingtalk.api.DdAgentService;
import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.bean.DdAgent;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.util.List;

/**
 * 应用接口实现
 */
public class DdAgentServiceImpl implements DdAgentService {

    private final DdService mainService;

    public DdAgentServiceImpl(DdService mainService) {
        this.mainService = mainService;
    }

    @Override
    public Integer create(DdAgent agent) throws DdErrorException {
        String responseContent = this.mainService.post("https://api.dingtalk.com/v1.0/microApp/apps", agent.toJson());
        // Reads agentId from the top-level response object; a missing field fails with a
        // NullPointerException.
        return JsonParser.parseString(responseContent).getAsJsonObject().get("agentId").getAsInt();
    }

    @Override
    public List<DdAgent> list() throws DdErrorException {
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/microapp/list", "{}");
        // appList is mapped to DdAgent with a plain Gson; if the field is absent the result is
        // null, not an empty list.
        return new Gson().fromJson(JsonParser.parseString(responseContent).getAsJsonObject().get("appList"),
                new TypeToken<List<DdAgent>>() {
                }.getType());
    }
}
