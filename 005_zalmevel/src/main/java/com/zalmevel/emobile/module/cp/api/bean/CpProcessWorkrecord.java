/*
 * Groups request beans for process instances and turns them into JSON request bodies with Gson.
 * The two snake_case types go through wrap and come out nested under a "request" key, while the
 * two camelCase types serialize at the top level. FormComponentValue supplies the name/value form
 * entries for both kinds of create request. Gson writes each field under its Java name and, with
 * default settings, leaves null fields out, so field names here are the JSON keys.
 */
package com.zalmevel.emobile.module.cp.api.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Description:钉钉流程实例相关（待办流程与审批中心实例）。toJson 生成接口请求体，
 * 旧版接口的参数放在 request 下，新版接口（审批中心）的参数在顶层。
 */
public class CpProcessWorkrecord {

    /**
     * Serializes the object to a JSON tree and makes it the only member of a new object; an update
     * with agentid 1, process_instance_id "p1", status "COMPLETED" and a null result yields
     * {"request":{"agentid":1,"process_instance_id":"p1","status":"COMPLETED"}}.
     */
    private static String wrap(Object request) {
        Gson gson = new Gson();
        JsonObject object = new JsonObject();
        object.add("request", gson.toJsonTree(request));
        return object.toString();
    }

    // 创建流程实例

    public static class CpSaveFakeProcessInstance {
        /**
         * Renaming any field here changes its JSON key, because Gson uses field names as written.
         */
        private Long agentid;
        /**
         * 流程编码
         */
        private String process_code;
        /**
         * 发起人
         */
        private String originator_user_id;
        /**
         * Each entry serializes as {"name":...,"value":...}; a null list is left out of the JSON.
         */
        private List<FormComponentValue> form_component_values;
        private String url;
        private String title;

        public Long getAgentid() {
            return agentid;
        }

        public void setAgentid(Long agentid) {
            this.agentid = agentid;
        }

        public String getProcess_code() {
            return process_code;
        }

        public void setProcess_code(String process_code) {
            this.process_code = process_code;
        }

        public String getOriginator_user_id() {
            return originator_user_id;
        }

        public void setOriginator_user_id(String originator_user_id) {
            this.originator_user_id = originator_user_id;
        }

        public List<FormComponentValue> getForm_component_values() {
            return form_component_values;
        }

        public void setForm_component_values(List<FormComponentValue> form_component_values) {
            this.form_component_values = form_component_values;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        /**
         * Output is wrapped under "request"; a new Gson is created on every call.
         */
        public String toJson() {
            return wrap(this);
        }
    }

    // 更新流程实例状态

    public static class CpUpdateProcessInstance {
        private Long agentid;
        /**
         * Identifies the instance whose status and result are being set.
         */
        private String process_instance_id;
        /**
         * COMPLETED 完成 TERMINATED 终止
         */
        private String status;
        /**
         * agree 同意 refuse 拒绝
         */
        private String result;

        public Long getAgentid() {
            return agentid;
        }

        public void setAgentid(Long agentid) {
            this.agentid = agentid;
        }

        public String getProcess_instance_id() {
            return process_instance_id;
        }

        public void setProcess_instance_id(String process_instance_id) {
            this.process_instance_id = process_instance_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
        /**
         * Same wrapped shape as the create request; status or result is omitted when null.
         */
        public String toJson() {
            return wrap(this);
        }
    }

    // 审批中心实例

    public static class NewProcessInstance {
        /**
         * These camelCase names become the keys directly, unlike the snake_case request types.
         */
        private String processCode;
        private String originatorUserId;
        private String title;
        private String url;
        private List<FormComponentValue> formComponentValues;

        public String getProcessCode() {
            return processCode;
        }

        public void setProcessCode(String processCode) {
            this.processCode = processCode;
        }

        public String getOriginatorUserId() {
            return originatorUserId;
        }

        public void setOriginatorUserId(String originatorUserId) {
            this.originatorUserId = originatorUserId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<FormComponentValue> getFormComponentValues() {
            return formComponentValues;
        }

        public void setFormComponentValues(List<FormComponentValue> formComponentValues) {
            this.formComponentValues = formComponentValues;
        }
        /**
         * Unlike the snake_case types, this writes the object at the top level without a "request"
         * wrapper.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    // 审批中心实例状态

    public static class ProcessInstanceStaus {
        private String processInstanceId;
        /**
         * COMPLETED 完成 TERMINATED 终止
         */
        private String status;
        /**
         * agree 同意 refuse 拒绝
         */
        private String result;

        public String getProcessInstanceId() {
            return processInstanceId;
        }

        public void setProcessInstanceId(String processInstanceId) {
            this.processInstanceId = processInstanceId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
        /**
         * Produces top-level JSON such as
         * {"processInstanceId":"p1","status":"TERMINATED","result":"refuse"}, with null fields
         * dropped.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Name/value pair shared by CpSaveFakeProcessInstance and NewProcessInstance; it has no toJson
     * of its own and is serialized only as part of its container.
     */
    public static class FormComponentValue {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
