package com.zalmevel.sdk.dingtalk.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessTemplate;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessWorkrecord;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessWorkrecordTask;
import com.zalmevel.sdk.dingtalk.bean.DdWorkRecord;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.util.List;

/**
 * 工作记录接口
 */
public interface DdWorkRecordService {

    /**
     * 新增工作记录
     *
     * @param workRecord
     * @return 钉钉工作记录唯一标记
     * @throws DdErrorException dd错误异常
     */
    String add(DdWorkRecord workRecord) throws DdErrorException;

    /**
     * 更新工作记录
     *
     * @param recordId 钉钉块ID
     * @param title    标题
     * @return boolean
     * @throws DdErrorException dd错误异常
     */
    boolean update(String recordId, String title) throws DdErrorException;

    /**
     * 获取工作记录
     *
     * @param userId 用户ID
     * @param offset 请求偏移量，从0开始
     * @param limit  请求个数，1≤limit≤100
     * @param status 工作通知状态true未办、false为已办
     * @return
     * @throws DdErrorException dd错误异常
     */
    List<DdWorkRecord> getByUserId(String userId, int offset, int limit, boolean status) throws DdErrorException;

    /**
     * 接口调用方业务模板数据流转同步到钉钉唯一地方
     *
     * @param saveProcessTemplate  参数信息
     * @return String
     * @throws DdErrorException DD错误异常
     */
    String saveProcessTemplate(CpProcessTemplate.CpSaveProcessTemplate saveProcessTemplate) throws DdErrorException;

    /**
     * 删除 流程模板
     *
     * @param deleteProcessTemplate 流程模板对象
     */
    void deleteProcessTemplate(CpProcessTemplate.CpDeleteProcessTemplate deleteProcessTemplate) throws DdErrorException;

    /**
     * 记录钉钉流程信息
     *
     * @param fakeProcessInstance 参数信息
     * @return String dd工作唯一记录
     * @throws DdErrorException dd错误异常
     */
    String createProcessWorkrecord(CpProcessWorkrecord.CpSaveFakeProcessInstance fakeProcessInstance) throws DdErrorException;

    /**
     * 创建钉钉审批实例与钉钉流程关联关系
     *
     * @param newProcessInstance 钉钉流程信息
     */
    String createProcessCentresInstances(CpProcessWorkrecord.NewProcessInstance newProcessInstance) throws DdErrorException;

    /**
     * 更新钉钉审批实例与钉钉流程关联关系
     *
     * @param processInstanceStaus 钉钉流程信息
     */
    void updateProcessCentresInstances(CpProcessWorkrecord.ProcessInstanceStaus processInstanceStaus) throws DdErrorException;

    /**
     * 更新流程实例
     *
     * @param updateProcessInstance 更新模型
     * @throws DdErrorException ddError异常
     */
    void updateProcessWorkrecord(CpProcessWorkrecord.CpUpdateProcessInstance updateProcessInstance) throws DdErrorException;

    /**
     * 创建钉钉工作计划信息
     *
     * @param saveTask 创建参数模型
     * @return oa待办任务ID
     * @throws DdErrorException dd错误异常
     */
    List<CpProcessWorkrecordTask.SaveTaskResult> createProcessWorkrecordTask(CpProcessWorkrecordTask.CpSaveTask saveTask) throws DdErrorException;

    /**
     * 更新钉钉工作计划信息
     *
     * @param updateTask 更新参数模型
     */
    void updateProcessWorkrecordTask(CpProcessWorkrecordTask.CpUpdateTask updateTask) throws DdErrorException;

    /**
     * 删除钉钉工作计划信息
     *
     * @param deleteTask 删除参数模型
     */
    void deleteProcessWorkrecordTask(CpProcessWorkrecordTask.CpDeleteTask deleteTask) throws DdErrorException;

    /**
     * 推送待办任务
     *
     * @param toDo 待办请求参数
     * @return 待办任务编号 todoTaskId
     * @throws DdErrorException dd错误异常
     */
    String sendToDoMsg(JsonObject toDo) throws DdErrorException;

    /**
     * 推送完成待办
     *
     * @param toDoTaskId 待办任务编号及待办人员
     * @return String
     * @throws DdErrorException dd错误异常
     */
    String doneToDoMsg(JsonObject toDoTaskId) throws DdErrorException;

    /**
     * 删除待办包含(删除，锁定，反完成)
     *
     * @param deleteObj 执行器类型、待办任务编号、执行人员
     * @return String
     * @throws DdErrorException dd错误异常
     */
    String deleteToDoMsg(JsonObject deleteObj) throws DdErrorException;

    /**
     * 发送钉钉机器人消息
     *
     * @param jsonObject 消息内容
     */
    String sendToDdRobot(JsonObject jsonObject) throws DdErrorException;

    /**
     * 【cp】钉钉工作流任务查询
     * @param taskQuery
     * @return
     * @throws DdErrorException
     */
    String taskQuery(CpProcessWorkrecordTask.TaskQuery taskQuery) throws DdErrorException;

    /**
     * 查询待办消息
     *
     * @param processCode 流程编码
     * @param isDone      是否已完成
     * @param statuses    状态条件
     * @param startTime   开始时间
     * @return 待办列表
     * @throws DdErrorException dd错误异常
     */
    JsonArray queryTodoMsg(String processCode, Boolean isDone, List<List<String>> statuses, String startTime) throws DdErrorException;
}
