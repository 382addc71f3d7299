package com.zalmevel.sdk.dingtalk.api;

import com.google.gson.JsonObject;
import com.zalmevel.emobile.module.cp.api.bean.message.CpDdInteractiveCardMessage;
import com.zalmevel.emobile.module.cp.api.bean.message.CpDdMessageProcess;
import com.zalmevel.emobile.module.cp.api.bean.message.CpDdMessageResult;
import com.zalmevel.sdk.common.limiter.redis.RedisRateLimiter;
import com.zalmevel.sdk.dingtalk.bean.DdAttendanceApproveFinish;
import com.zalmevel.sdk.dingtalk.bean.DdJsapiSignature;
import com.zalmevel.sdk.dingtalk.bean.message.DdMessage;
import com.zalmevel.sdk.dingtalk.bean.message.DdMessageSendResult;
import com.zalmevel.sdk.dingtalk.bean.message.DdStandardCardMessage;
import com.zalmevel.sdk.dingtalk.common.http.RequestExecutor;
import com.zalmevel.sdk.dingtalk.common.http.RequestHttp;
import com.zalmevel.sdk.dingtalk.config.DdConfigStorage;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 钉钉服务 操作接口
 * </pre>
 */
public interface DdService {

    /**
     * 返回AccessToken
     *
     * @return String
     * @throws DdErrorException dd错误异常
     */
    String getAccessToken() throws DdErrorException;

    /**
     * 返回AccessToken
     *
     * @param forceRefresh 是否强制刷新
     * @return 凭证
     * @throws DdErrorException dd错误异常
     */
    String getAccessToken(boolean forceRefresh) throws DdErrorException;

    /**
     * 返回JsapiTicket.
     *
     * @return String
     * @throws DdErrorException dd错误异常
     */
    String getJsapiTicket() throws DdErrorException;

    /**
     * 返回JsapiTicket.
     *
     * @param forceRefresh 是否强制刷新
     * @return ticket
     * @throws DdErrorException dd错误异常
     */
    String getJsapiTicket(boolean forceRefresh) throws DdErrorException;

    /**
     * 创建签名Jsapi
     *
     * @param url url地址
     * @return DdJsapiSignature
     * @throws DdErrorException dd错误异常
     */
    DdJsapiSignature createJsapiSignature(String url) throws DdErrorException;

    /**
     * 创建签名Jsapi
     *
     * @param url          url地址
     * @param forceRefresh 强制刷新
     * @return DdJsapiSignature
     * @throws DdErrorException dd错误异常
     */
    DdJsapiSignature createJsapiSignature(String url, boolean forceRefresh) throws DdErrorException;

    /**
     * 发消息
     *
     * @param ddMessage dd消息
     * @return dd消息发送结果
     */
    DdMessageSendResult messageSend(DdMessage ddMessage) throws DdErrorException;

    /**
     * 获取消息发送任务状态
     *
     * @param agentId 企业应用的id
     * @param taskId  发送消息时钉钉返回的任务编号
     * @return 消息发送进度
     * @throws DdErrorException dd错误异常
     */
    CpDdMessageProcess getMessageSendProgress(String agentId, String taskId) throws DdErrorException;

    /**
     * 获取消息发送结果
     *
     * @param agentId 企业应用的id
     * @param taskId  发送消息时钉钉返回的任务编号
     * @return 消息发送结果
     * @throws DdErrorException dd错误异常
     */
    CpDdMessageResult getMessageSendResult(String agentId, String taskId) throws DdErrorException;

    /**
     * 更新工作台status_bar在钉钉PC客户端的展示内容
     *
     * @param agentId     应用agent ID
     * @param taskId      发送消息时钉钉返回的任务编号
     * @param userId      用户 ID
     * @param statusValue 状态内容
     * @param statusBg    状态栏背景色 0xFF 开头的十六进制 ARGB，比如 0xFF78C06E
     **/
    void updateStatusBar(String agentId, String taskId, String userId, String statusValue, String statusBg) throws DdErrorException;

    /**
     * get请求
     *
     * @param url        url地址
     * @param queryParam 参数
     * @return String
     * @throws DdErrorException dd错误异常
     */
    String get(String url, String queryParam) throws DdErrorException;

    /**
     * post请求
     *
     * @param url      url地址
     * @param postData 参数
     * @return String
     * @throws DdErrorException dd错误异常
     */
    String post(String url, String postData) throws DdErrorException;

    /**
     * put请求
     *
     * @param url      url地址
     * @param postData 参数
     * @return String
     * @throws DdErrorException dd错误异常
     */
    String put(String url, String postData) throws DdErrorException;

    /**
     * delete请求
     *
     * @param url      url地址
     * @param postData 参数
     * @return String
     * @throws DdErrorException dd错误异常
     */
    String delete(String url, String postData) throws DdErrorException;

    /**
     * 向钉钉端发送请求
     *
     * @param executor 请求执行器
     * @param uri      请求url
     * @param data     请求数据
     * @param <T>      返回值类型
     * @param <E>      请求值类型
     * @return 响应结果
     * @throws DdErrorException dd错误异常
     */
    <T, E> T execute(RequestExecutor<T, E> executor, String uri, E data) throws DdErrorException;

    /**
     * 设置当钉钉系统响应系统繁忙时，要等待的时间<br>
     *
     * @param retrySleepMillis 毫秒数
     */
    void setRetrySleepMillis(int retrySleepMillis);

    /**
     * 设置当钉钉系统响应系统繁忙时，最大重试次数<br>
     *
     * @param maxRetryTimes 最大重试次数
     */
    void setMaxRetryTimes(int maxRetryTimes);

    /**
     * 初始化 http 请求处理器
     */
    void initHttp();

    /**
     * 返回设置的配置存储器
     *
     * @return DdConfigStorage
     */
    DdConfigStorage getDdConfigStorage();

    /**
     * 设置配置存储器
     *
     * @param ddConfigStorage 钉钉的配置存储器
     */
    void setDdConfigStorage(DdConfigStorage ddConfigStorage);

    /**
     * 获取用户服务
     *
     * @return DdUserService
     */
    DdUserService getUserService();

    /**
     * 获取群服务
     *
     * @return DdChatService
     */
    DdChatService getChatService();

    /**
     * 获取部门服务
     *
     * @return DdDepartmentService
     */
    DdDepartmentService getDepartmentService();

    /**
     * 获取媒体文件服务
     *
     * @return DdMediaService
     */
    DdMediaService getMediaService();

    /**
     * 获取OAuth2相关服务
     *
     * @return DdOAuth2Service
     */
    DdOAuth2Service getOauth2Service();

    /**
     * 获取标签服务
     *
     * @return DdTagService
     */
    DdTagService getTagService();

    /**
     * 获取 酷应用 服务
     *
     * @return {@code DdAgentService }
     */
    DdAgentService getAgentService();

    /**
     * 获取 考勤数据服务
     *
     * @return {@code DdAttendanceService }
     */
    DdAttendanceService getAttendanceService();

    /**
     * 获取 工作记录服务
     */
    DdWorkRecordService getWorkRecordService();

    /**
     * <p>
     * 返回钉钉IM服务
     * </p>
     *
     * @return {@link DdImService }
     */
    DdImService getImService();

    /**
     * 获取http请求api
     *
     * @return RequestHttp
     */
    RequestHttp getRequestHttp();

    /**
     * 设置用户服务
     *
     * @param userService 用户Service
     */
    void setUserService(DdUserService userService);

    /**
     * 设置部门服务
     *
     * @param departmentService 部门Service
     */
    void setDepartmentService(DdDepartmentService departmentService);

    /**
     * 设置媒体服务
     *
     * @param mediaService 媒体Service
     */
    void setMediaService(DdMediaService mediaService);

    /**
     * 设置Oauth相关服务
     *
     * @param oauth2Service oauth2Service
     */
    void setOauth2Service(DdOAuth2Service oauth2Service);

    /**
     * 设置标签相关服务
     *
     * @param tagService 标签Service
     */
    void setTagService(DdTagService tagService);

    /**
     * 设置Agent服务
     *
     * @param agentService agentService
     */
    void setAgentService(DdAgentService agentService);

    /**
     * 设置考勤数据服务
     *
     * @param attendanceService attendanceService
     */
    void setAttendanceService(DdAttendanceService attendanceService);

    /**
     * 设置工作记录服务
     *
     * @param workRecordService workRecordService
     */
    void setWorkRecordService(DdWorkRecordService workRecordService);

    /**
     * <p>
     * 设置im服务
     * </p>
     *
     * @param imService im服务
     */
    void setImService(DdImService imService);

    /**
     * 应用内创建的部分消息提供撤回接口。
     *
     * @param msgtaskId 调用发送消息接口后得到返回值中的taskId字段
     * @param agentid   应用id
     **/
    void recallMsg(String msgtaskId, String agentid) throws DdErrorException;

    /**
     * 企业机器人消息撤回，支持用户和群聊中的机器人消息。
     *
     * @param robotCode              企业机器人code，如果是使用应用的appkey，可以填写应用的appkey
     * @param processQueryKeys       要撤回消息的ID信息。passqueryKeys里的数据来自发消息返回的结果
     * @return void
     **/
    void recallDdRobotMsg(String robotCode, String[] processQueryKeys) throws DdErrorException;

    /**
     * 考勤推送工作记录输入接口
     *
     * @param finish 考勤表单
     * @return 钉钉返回oa实例ID id
     * @throws DdErrorException dd错误异常
     */
    String attendanceApproveFinish(DdAttendanceApproveFinish finish) throws DdErrorException;

    /**
     * <p>
     * 发送钉钉标准卡片消息
     * </p>
     *
     * @param msg dd标准卡片消息
     * @return dd消息发送结果
     */
    DdMessageSendResult sendDdStandardCardMsg(DdStandardCardMessage msg) throws DdErrorException;

    /**
     * <p>
     * 更新钉钉标准卡片消息
     * </p>
     *
     * @param msg dd标准卡片消息
     * @return dd消息发送结果
     */
    DdMessageSendResult updateDdStandardCardMsg(DdStandardCardMessage msg) throws DdErrorException;

    /**
     * <p>
     * 发送钉钉互动卡片消息
     * </p>
     *
     * @param msg 钉钉互动卡片消息
     * @return dd消息发送结果
     */
    DdMessageSendResult sendDdInteractiveCardMsg(CpDdInteractiveCardMessage msg) throws DdErrorException;

    /**
     * <p>
     * 更新钉钉互动卡片消息
     * </p>
     *
     * @param msg 钉钉互动卡片消息
     * @return dd消息发送结果
     */
    DdMessageSendResult updateDdInteractiveCardMsg(JsonObject msg) throws DdErrorException;

    /**
     * <p>
     * 卡片实例初始化
     * </p>
     *
     * @param msg 钉钉互动卡片消息
     * @return dd消息发送结果
     */
    DdMessageSendResult registerDdInteractiveCardMsg(JsonObject msg) throws DdErrorException;

    /**
     * 设置频率限制器
     *
     * @param rateLimiters 按限制对象分组的频率限制器
     */
    void setRateLimiters(Map<String, List<RedisRateLimiter>> rateLimiters);
}
