/*
 * Department CRUD calls on DingTalk, each posting a JSON body through DdService: list, get and
 * delete send only dept_id built by deptId, while create and update serialize the whole DdDepart
 * with DdGsonBuilder, which also maps the list and get results.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.sdk.dingtalk.api.DdDepartmentService;
import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.bean.DdDepart;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;
import com.zalmevel.sdk.dingtalk.util.json.DdGsonBuilder;

import java.util.List;

/**
 * 部门接口实现
 */
public class DdDepartmentServiceImpl implements DdDepartmentService {

    private final DdService mainService;

    public DdDepartmentServiceImpl(DdService mainService) {
        this.mainService = mainService;
    }

    @Override
    public List<DdDepart> list(Long id) throws DdErrorException {
        // Lists the sub-departments of the given id from the result array; an absent result gives
        // null.
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/v2/department/listsub", deptId(id));
        return DdGsonBuilder.create().fromJson(JsonParser.parseString(responseContent).getAsJsonObject().get("result"),
                new TypeToken<List<DdDepart>>() {
                }.getType());
    }

    @Override
    public DdDepart get(Long departmentId) throws DdErrorException {
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/v2/department/get", deptId(departmentId));
        // Maps the result object to a single DdDepart.
        return DdGsonBuilder.create().fromJson(JsonParser.parseString(responseContent).getAsJsonObject().get("result"), DdDepart.class);
    }

    @Override
    public Long create(DdDepart depart) throws DdErrorException {
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/v2/department/create",
                DdGsonBuilder.create().toJson(depart));
        // The new id sits at result.dept_id; a missing result object throws a
        // NullPointerException.
        return JsonParser.parseString(responseContent).getAsJsonObject().getAsJsonObject("result").get("dept_id").getAsLong();
    }

    @Override
    public void update(DdDepart depart) throws DdErrorException {
        // The response is not read.
        this.mainService.post("https://oapi.dingtalk.com/topapi/v2/department/update", DdGsonBuilder.create().toJson(depart));
    }

    @Override
    public void delete(Long id) throws DdErrorException {
        this.mainService.post("https://oapi.dingtalk.com/topapi/v2/department/delete", deptId(id));
    }

    /**
     * Builds the shared single-field body, e.g. id 5 gives {"dept_id":5}.
     */
    private static String deptId(Long id) {
        JsonObject params = new JsonObject();
        params.addProperty("dept_id", id);
        return params.toString();
    }
}
