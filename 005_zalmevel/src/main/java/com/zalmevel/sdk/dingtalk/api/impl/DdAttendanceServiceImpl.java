/*
 * Builds the attendance record query body from user ids and a date range, posts it through
 * DdService and maps the recordresult array to DdAttendanceRecord objects with a plain Gson.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.sdk.dingtalk.api.DdAttendanceService;
import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.bean.DdAttendanceRecord;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.util.List;

/**
 * 考勤数据接口实现
 */
public class DdAttendanceServiceImpl implements DdAttendanceService {

    private final DdService mainService;

    public DdAttendanceServiceImpl(DdService mainService) {
        this.mainService = mainService;
    }

    @Override
    public List<DdAttendanceRecord> listRecord(String workDateFrom, String workDateTo, List<String> userIds) throws DdErrorException {
        JsonObject params = new JsonObject();
        // Reuses the chat service's array helper, so a null id list is sent as an empty array.
        params.add("userIds", DdChatServiceImpl.toArray(userIds));
        params.addProperty("checkDateFrom", workDateFrom);
        params.addProperty("checkDateTo", workDateTo);
        // isI18n is always sent as false.
        params.addProperty("isI18n", false);
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/attendance/listRecord", params.toString());
        // The dates pass through as the given strings; an absent recordresult yields null.
        return new Gson().fromJson(JsonParser.parseString(responseContent).getAsJsonObject().get("recordresult"),
                new TypeToken<List<DdAttendanceRecord>>() {
                }.getType());
    }
}
