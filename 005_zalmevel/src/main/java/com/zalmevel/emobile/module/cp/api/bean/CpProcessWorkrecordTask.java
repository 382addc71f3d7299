/*
 * Groups request beans for the to-do tasks of a process instance and serializes them with Gson.
 * Create, update and delete requests go through wrap and are nested under a "request" key, while
 * TaskQuery is written at the top level. Task serves both create and update entries, and because
 * Gson drops null fields by default, each entry carries only the fields its caller set.
 * SaveTaskResult pairs a user id with a task id.
 */
package com.zalmevel.emobile.module.cp.api.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Description:钉钉流程待办任务相关，toJson 生成接口请求体（参数放在 request 下）
 */
public class CpProcessWorkrecordTask {

    /**
     * Builds {"request":<object>}; a CpDeleteTask with agentid 1, process_instance_id "p1" and
     * activity_id "a1" gives
     * {"request":{"agentid":1,"process_instance_id":"p1","activity_id":"a1"}}.
     */
    private static String wrap(Object request) {
        JsonObject object = new JsonObject();
        object.add("request", new Gson().toJsonTree(request));
        return object.toString();
    }

    // 创建待办任务

    public static class CpSaveTask {
        /**
         * Renaming a field changes its JSON key.
         */
        private Long agentid;
        private String process_instance_id;
        /**
         * 节点ID
         */
        private String activity_id;
        /**
         * Each Task is serialized with only its non-null fields; a null list is left out entirely.
         */
        private List<Task> tasks;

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

        public String getActivity_id() {
            return activity_id;
        }

        public void setActivity_id(String activity_id) {
            this.activity_id = activity_id;
        }

        public List<Task> getTasks() {
            return tasks;
        }

        public void setTasks(List<Task> tasks) {
            this.tasks = tasks;
        }
        /**
         * Same wrapper as every other request type in this class except TaskQuery.
         */
        public String toJson() {
            return wrap(this);
        }
    }

    // 更新待办任务状态

    public static class CpUpdateTask {
        private Long agentid;
        private String process_instance_id;
        /**
         * Serialized as a JSON array under "tasks"; an empty list gives [], while null drops the
         * key.
         */
        private List<Task> tasks;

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

        public List<Task> getTasks() {
            return tasks;
        }

        public void setTasks(List<Task> tasks) {
            this.tasks = tasks;
        }
        /**
         * Output shape is {"request":{"agentid":...,"process_instance_id":...,"tasks":[...]}},
         * with null members dropped.
         */
        public String toJson() {
            return wrap(this);
        }
    }

    // 取消节点下的全部待办任务

    public static class CpDeleteTask {
        /**
         * Carries no task list; the request names only the agent, the instance and the activity.
         */
        private Long agentid;
        private String process_instance_id;
        private String activity_id;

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

        public String getActivity_id() {
            return activity_id;
        }

        public void setActivity_id(String activity_id) {
            this.activity_id = activity_id;
        }
        public String toJson() {
            return wrap(this);
        }
    }

    // 查询待办任务

    public static class TaskQuery {
        /**
         * Paging values offset and count are sent as given; nothing here checks their ranges, and
         * null values are left out of the JSON.
         */
        private String userid;
        private Integer offset;
        private Integer count;
        /**
         * 0未完成 -1已取消 1已完成
         */
        private Integer status;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public Integer getOffset() {
            return offset;
        }

        public void setOffset(Integer offset) {
            this.offset = offset;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }
        /**
         * Written at the top level: userid "u1", offset 0, count 10 and status 0 give
         * {"userid":"u1","offset":0,"count":10,"status":0}.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    /**
     * 创建待办时填 userid、url；更新时填 task_id、status、result
     */
    public static class Task {
        private String userid;
        private String url;
        /**
         * A Long, so Gson writes it as a JSON number; it is left out when null, as on create
         * entries.
         */
        private Long task_id;
        private String status;
        private String result;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Long getTask_id() {
            return task_id;
        }

        public void setTask_id(Long task_id) {
            this.task_id = task_id;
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
    }

    /**
     * Holds a userid and the task_id paired with it; unlike the request types, it has no toJson.
     */
    public static class SaveTaskResult {
        private String userid;
        private Long task_id;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public Long getTask_id() {
            return task_id;
        }

        public void setTask_id(Long task_id) {
            this.task_id = task_id;
        }
    }
}
