/*
 * Work record, process and to-do calls on DingTalk, each sending a bean's own toJson or a
 * JsonObject through DdService post, put or delete and reading the answer with the json helper.
 * Process instances are created by post and updated by put on the same path, while to-do calls
 * derive their path from ids carried in the JSON itself via taskUrl. Some methods return a parsed
 * field, some the raw response string and some nothing.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessTemplate;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessWorkrecord;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessWorkrecordTask;
import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.api.DdWorkRecordService;
import com.zalmevel.sdk.dingtalk.bean.DdWorkRecord;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;
import com.zalmevel.sdk.dingtalk.util.json.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作记录、流程实例与待办接口实现
 */
public class DdWorkRecordServiceImpl implements DdWorkRecordService {

    private final DdService mainService;

    public DdWorkRecordServiceImpl(DdService mainService) {
        this.mainService = mainService;
    }

    @Override
    public String add(DdWorkRecord workRecord) throws DdErrorException {
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/workrecord/add", workRecord.toJson());
        // record_id is read at the top level of the response.
        return json(responseContent).get("record_id").getAsString();
    }

    @Override
    public boolean update(String recordId, String title) throws DdErrorException {
        JsonObject params = new JsonObject();
        params.addProperty("record_id", recordId);
        params.addProperty("title", title);
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/workrecord/update", params.toString());
        JsonElement result = json(responseContent).get("result");
        // An absent result counts as false.
        return result != null && result.getAsBoolean();
    }

    @Override
    public List<DdWorkRecord> getByUserId(String userId, int offset, int limit, boolean status) throws DdErrorException {
        JsonObject params = new JsonObject();
        params.addProperty("userid", userId);
        params.addProperty("offset", offset);
        params.addProperty("limit", limit);
        // 接口：0 未完成，1 完成
        params.addProperty("status", status ? 0 : 1);
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/workrecord/getbyuserid", params.toString());
        List<DdWorkRecord> records = new ArrayList<>();
        // Records come from records.list; each one is stamped with the queried userId before it is
        // returned.
        for (JsonElement e : json(responseContent).getAsJsonObject("records").getAsJsonArray("list")) {
            DdWorkRecord record = DdWorkRecord.fromJson(e.getAsJsonObject());
            record.setUserid(userId);
            records.add(record);
        }
        return records;
    }

    @Override
    public String saveProcessTemplate(CpProcessTemplate.CpSaveProcessTemplate saveProcessTemplate) throws DdErrorException {
        // Uses toJsonNew for the v1.0 schema endpoint; the process code comes back at
        // result.processCode.
        String responseContent = this.mainService.post("https://api.dingtalk.com/v1.0/workflow/processCentres/schemas",
                saveProcessTemplate.toJsonNew());
        return json(responseContent).getAsJsonObject("result").get("processCode").getAsString();
    }

    @Override
    public void deleteProcessTemplate(CpProcessTemplate.CpDeleteProcessTemplate deleteProcessTemplate) throws DdErrorException {
        this.mainService.post("https://oapi.dingtalk.com/topapi/process/delete", deleteProcessTemplate.toJson());
    }

    @Override
    public String createProcessWorkrecord(CpProcessWorkrecord.CpSaveFakeProcessInstance fakeProcessInstance) throws DdErrorException {
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/process/workrecord/create",
                fakeProcessInstance.toJson());
        // Returns result.process_instance_id; a missing result throws a NullPointerException.
        return json(responseContent).getAsJsonObject("result").get("process_instance_id").getAsString();
    }

    @Override
    public String createProcessCentresInstances(CpProcessWorkrecord.NewProcessInstance newProcessInstance) throws DdErrorException {
        String responseContent = this.mainService.post("https://api.dingtalk.com/v1.0/workflow/processCentres/instances",
                newProcessInstance.toJson());
        // This endpoint names the id instanceId inside result.
        return json(responseContent).getAsJsonObject("result").get("instanceId").getAsString();
    }

    @Override
    public void updateProcessCentresInstances(CpProcessWorkrecord.ProcessInstanceStaus processInstanceStaus) throws DdErrorException {
        // The status update is a PUT to the same path the create call posts to; the response is
        // ignored.
        this.mainService.put("https://api.dingtalk.com/v1.0/workflow/processCentres/instances", processInstanceStaus.toJson());
    }

    @Override
    public void updateProcessWorkrecord(CpProcessWorkrecord.CpUpdateProcessInstance updateProcessInstance) throws DdErrorException {
        this.mainService.post("https://oapi.dingtalk.com/topapi/process/workrecord/update", updateProcessInstance.toJson());
    }

    @Override
    public List<CpProcessWorkrecordTask.SaveTaskResult> createProcessWorkrecordTask(CpProcessWorkrecordTask.CpSaveTask saveTask) throws DdErrorException {
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/process/workrecord/task/create",
                saveTask.toJson());
        // tasks is read at the top level and mapped with a plain Gson; absent tasks give null.
        return new Gson().fromJson(json(responseContent).get("tasks"),
                new TypeToken<List<CpProcessWorkrecordTask.SaveTaskResult>>() {
                }.getType());
    }

    @Override
    public void updateProcessWorkrecordTask(CpProcessWorkrecordTask.CpUpdateTask updateTask) throws DdErrorException {
        this.mainService.post("https://oapi.dingtalk.com/topapi/process/workrecord/task/update", updateTask.toJson());
    }

    @Override
    public void deleteProcessWorkrecordTask(CpProcessWorkrecordTask.CpDeleteTask deleteTask) throws DdErrorException {
        // Deletion posts to the task group cancel endpoint.
        this.mainService.post("https://oapi.dingtalk.com/topapi/process/workrecord/taskgroup/cancel", deleteTask.toJson());
    }

    /**
     * 以创建者（creatorId，unionId）身份创建待办
     */
    @Override
    public String sendToDoMsg(JsonObject toDo) throws DdErrorException {
        // E.g. creatorId u1 yields a path ending in users/u1/tasks; the new to-do id is read from
        // id.
        String url = "https://api.dingtalk.com/v1.0/todo/users/" + GsonHelper.getString(toDo, "creatorId") + "/tasks";
        return json(this.mainService.post(url, toDo.toString())).get("id").getAsString();
    }

    /**
     * 参数含 unionId、taskId 与 executorStatusList（执行者及完成状态）
     */
    @Override
    public String doneToDoMsg(JsonObject toDoTaskId) throws DdErrorException {
        // PUTs the whole object, ids included, to the task path plus /executorStatus and returns
        // the raw response.
        return this.mainService.put(taskUrl(toDoTaskId) + "/executorStatus", toDoTaskId.toString());
    }

    @Override
    public String deleteToDoMsg(JsonObject deleteObj) throws DdErrorException {
        // DELETE on the task path with no body; the raw response is returned.
        return this.mainService.delete(taskUrl(deleteObj), null);
    }

    @Override
    public String sendToDdRobot(JsonObject jsonObject) throws DdErrorException {
        String responseContent = this.mainService.post("https://api.dingtalk.com/v1.0/robot/oToMessages/batchSend", jsonObject.toString());
        // Returns processQueryKey from the batch send response.
        return json(responseContent).get("processQueryKey").getAsString();
    }

    @Override
    public String taskQuery(CpProcessWorkrecordTask.TaskQuery taskQuery) throws DdErrorException {
        // Returns the raw response string without parsing.
        return this.mainService.post("https://oapi.dingtalk.com/topapi/process/workrecord/task/query", taskQuery.toJson());
    }

    @Override
    public JsonArray queryTodoMsg(String processCode, Boolean isDone, List<List<String>> statuses, String startTime) throws DdErrorException {
        JsonObject params = new JsonObject();
        params.addProperty("processCode", processCode);
        params.addProperty("isDone", isDone);
        // statuses is serialized as nested arrays, e.g. [["a","b"]], and a null isDone or
        // startTime becomes a JSON null.
        params.add("statuses", new Gson().toJsonTree(statuses));
        params.addProperty("startTime", startTime);
        String responseContent = this.mainService.post("https://api.dingtalk.com/v1.0/workflow/processCentres/todoTasks/query",
                params.toString());
        // Returns result.list as a raw JsonArray.
        return json(responseContent).getAsJsonObject("result").getAsJsonArray("list");
    }

    private static String taskUrl(JsonObject obj) {
        // E.g. unionId u1 and taskId t9 give a path ending in users/u1/tasks/t9.
        return "https://api.dingtalk.com/v1.0/todo/users/" + GsonHelper.getString(obj, "unionId") + "/tasks/"
                + GsonHelper.getString(obj, "taskId");
    }

    private static JsonObject json(String responseContent) {
        // Parses the body and requires a top-level JSON object; Gson throws otherwise.
        return JsonParser.parseString(responseContent).getAsJsonObject();
    }
}
