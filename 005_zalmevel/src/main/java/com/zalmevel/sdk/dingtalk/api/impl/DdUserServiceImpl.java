/*
 * User, role and account calls on DingTalk, built as JsonObject bodies or query strings and sent
 * through DdService, with results read by the private result helper or DdGsonBuilder. Several
 * public methods are thin aliases: create goes through multiOrgPermissions, update and
 * updatePosition through updateDeptment, and addDdRole through addrolesforemps, so each pair hits
 * the same endpoint. Role grants and revokes share the roles helper and report success as R.ok()
 * once the post returns.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.cp.api.bean.CpDdRoleGroup;
import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.api.DdUserService;
import com.zalmevel.sdk.dingtalk.bean.DdUser;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;
import com.zalmevel.sdk.dingtalk.util.json.DdGsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户接口实现
 */
public class DdUserServiceImpl implements DdUserService {

    private final DdService mainService;

    public DdUserServiceImpl(DdService mainService) {
        this.mainService = mainService;
    }

    @Override
    public DdUser get(String userId) throws DdErrorException {
        JsonObject params = new JsonObject();
        params.addProperty("userid", userId);
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/v2/user/get", params.toString());
        // The result object is mapped to DdUser with DdGsonBuilder; an absent result gives null.
        return DdGsonBuilder.create().fromJson(result(responseContent), DdUser.class);
    }

    @Override
    public List<DdUser> listByDepartment(Long departmentId, Boolean fetchChild, Integer offset) throws DdErrorException {
        // Defaults to the full user list.
        return listByDepartment(departmentId, fetchChild, offset, false);
    }

    /**
     * protObj 为 true 时取精简列表（只有 userid、name），否则取完整的用户信息
     */
    @Override
    public List<DdUser> listByDepartment(Long departmentId, Boolean fetchChild, Integer offset, boolean protObj) throws DdErrorException {
        String url = protObj ? "https://oapi.dingtalk.com/user/simplelist" : "https://oapi.dingtalk.com/user/listbypage";
        // Page size is fixed at 100; e.g. department 1 with a null offset and a null fetchChild
        // gives department_id=1&offset=0&size=100&fetch_child=false.
        String query = "department_id=" + departmentId + "&offset=" + (offset == null ? 0 : offset) + "&size=100"
                + "&fetch_child=" + Boolean.TRUE.equals(fetchChild);
        // Sent as a GET with the query string; the userlist array is read from the top level, not
        // from result.
        String responseContent = this.mainService.get(url, query);
        return DdGsonBuilder.create().fromJson(JsonParser.parseString(responseContent).getAsJsonObject().get("userlist"),
                new TypeToken<List<DdUser>>() {
                }.getType());
    }

    @Override
    public String unionIdToUserId(String unionid) throws DdErrorException {
        JsonObject params = new JsonObject();
        params.addProperty("unionid", unionid);
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/user/getbyunionid", params.toString());
        // Looks up the userid inside result; an absent result or userid fails with a
        // NullPointerException.
        return result(responseContent).getAsJsonObject().get("userid").getAsString();
    }

    @Override
    public String create(DdUser user) throws DdErrorException {
        // Serializes the bean to a JsonObject and reuses the raw-body create call.
        return multiOrgPermissions(DdGsonBuilder.create().toJsonTree(user).getAsJsonObject());
    }

    @Override
    public String multiOrgPermissions(JsonObject body) throws DdErrorException {
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/v2/user/create", body.toString());
        // Returns the new userid from result.
        return result(responseContent).getAsJsonObject().get("userid").getAsString();
    }

    @Override
    public void update(DdUser user) throws DdErrorException {
        // The whole serialized user becomes the update body, posted to the same endpoint as
        // updatePosition.
        updateDeptment(DdGsonBuilder.create().toJsonTree(user).getAsJsonObject());
    }

    /**
     * 岗位（dept_position_list 或 title）同样通过更新用户接口修改
     */
    @Override
    public void updatePosition(JsonObject body) throws DdErrorException {
        updateDeptment(body);
    }

    @Override
    public void updateSmartwork(JsonObject body) throws DdErrorException {
        // Posts the body unchanged to the smartwork employee update endpoint; the response is
        // ignored.
        this.mainService.post("https://oapi.dingtalk.com/topapi/smartwork/hrm/employee/v2/update", body.toString());
    }

    @Override
    public void updateDeptment(JsonObject body) throws DdErrorException {
        this.mainService.post("https://oapi.dingtalk.com/topapi/v2/user/update", body.toString());
    }

    @Override
    public void delete(String... userIds) throws DdErrorException {
        // One delete request per id in argument order; an empty array sends nothing, and an
        // exception stops the loop with earlier deletions already sent.
        for (String userId : userIds) {
            JsonObject params = new JsonObject();
            params.addProperty("userid", userId);
            this.mainService.post("https://oapi.dingtalk.com/topapi/v2/user/delete", params.toString());
        }
    }

    @Override
    public void disableOrgAccounts(String userId) throws DdErrorException {
        JsonObject params = new JsonObject();
        // This body uses the key userId in camel case, while the other user calls here send
        // userid.
        params.addProperty("userId", userId);
        this.mainService.post("https://api.dingtalk.com/v1.0/contact/orgAccounts/disable", params.toString());
    }

    @Override
    public void enableOrgAccounts(String userId) throws DdErrorException {
        JsonObject params = new JsonObject();
        params.addProperty("userId", userId);
        this.mainService.post("https://api.dingtalk.com/v1.0/contact/orgAccounts/enable", params.toString());
    }

    @Override
    public List<CpDdRoleGroup> getRoleList(Integer size, Integer offset) throws DdErrorException {
        JsonObject params = new JsonObject();
        // A null size or offset becomes a JSON null in the body.
        params.addProperty("size", size);
        params.addProperty("offset", offset);
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/role/list", params.toString());
        // Roles come from result.list and are mapped with a plain Gson rather than DdGsonBuilder.
        return new Gson().fromJson(result(responseContent).getAsJsonObject().get("list"),
                new TypeToken<List<CpDdRoleGroup>>() {
                }.getType());
    }

    @Override
    public List<String> getRoleUserIdList(Long roleId, Integer size, Integer offset) throws DdErrorException {
        JsonObject params = new JsonObject();
        params.addProperty("role_id", roleId);
        params.addProperty("size", size);
        params.addProperty("offset", offset);
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/role/simplelist", params.toString());
        List<String> userIds = new ArrayList<>();
        // A missing list gives an empty id list; each entry contributes only its userid.
        JsonArray list = result(responseContent).getAsJsonObject().getAsJsonArray("list");
        if (list != null) {
            list.forEach(u -> userIds.add(u.getAsJsonObject().get("userid").getAsString()));
        }
        return userIds;
    }

    @Override
    public R addDdRole(String userId, String roleId) throws DdErrorException {
        // The single user and role ids are passed as the id strings of the batch call.
        return addrolesforemps(userId, roleId);
    }

    @Override
    public R addrolesforemps(String userIds, String roleIds) throws DdErrorException {
        return roles("https://oapi.dingtalk.com/topapi/role/addrolesforemps", userIds, roleIds);
    }

    @Override
    public R removerolesforemps(String userIds, String roleIds) throws DdErrorException {
        return roles("https://oapi.dingtalk.com/topapi/role/removerolesforemps", userIds, roleIds);
    }

    /**
     * Both role endpoints take the same two string fields; the response body is not read, and the
     * result is always R.ok() when post returns normally.
     */
    private R roles(String url, String userIds, String roleIds) throws DdErrorException {
        JsonObject params = new JsonObject();
        params.addProperty("roleIds", roleIds);
        params.addProperty("userIds", userIds);
        this.mainService.post(url, params.toString());
        return R.ok();
    }

    /**
     * Returns the result member of the response object, or null when it is absent; throws if the
     * body is not a JSON object.
     */
    private static JsonElement result(String responseContent) {
        return JsonParser.parseString(responseContent).getAsJsonObject().get("result");
    }
}
