/*
 * Declares the client-facing operations for the Feishu open platform. They cover the app access
 * token and jsapi ticket, each with a forceRefresh variant, and a jsapi signature. They also cover
 * messaging, urgent notices, approval to-dos, attendance queries and group-chat calls, plus raw
 * get, post, delete and patch helpers. execute takes a RequestExecutor for the HTTP verb, a URI
 * and a payload. Configuration, retry settings and the HTTP client are supplied through setters
 * and initHttp. Sub-services are exposed as getter and setter pairs.
 */
package com.zalmevel.sdk.feishu.api;

import com.google.gson.JsonObject;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.sdk.feishu.bean.FsCheckInRecord;
import com.zalmevel.sdk.feishu.bean.FsJsapiSignature;
import com.zalmevel.sdk.feishu.bean.FsRecords;
import com.zalmevel.sdk.feishu.bean.message.FsMessage;
import com.zalmevel.sdk.feishu.bean.message.FsMessageSendResult;
import com.zalmevel.sdk.feishu.config.FsConfigStorage;
import com.zalmevel.sdk.feishu.error.FsErrorException;
import com.zalmevel.sdk.feishu.http.RequestExecutor;
import com.zalmevel.sdk.feishu.http.RequestHttp;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

/**
 * 飞书服务 操作接口
 */
public interface FsService {

  /**
   * 返回应用 access token
   */
  String getAccessToken() throws FsErrorException;

  /**
   * 返回应用 access token
   *
   * @param forceRefresh 是否强制刷新
   */
  String getAccessToken(boolean forceRefresh) throws FsErrorException;

  String getJsapiTicket() throws FsErrorException;

  String getJsapiTicket(boolean forceRefresh) throws FsErrorException;

  /**
   * 创建 jsapi 签名
   */
  FsJsapiSignature createJsapiSignature(String url) throws UnsupportedEncodingException, FsErrorException;

  /**
   * 发消息（v4 接口）
   */
  FsMessageSendResult messageSend(FsMessage message) throws FsErrorException;

  /**
   * 发消息（im/v1 接口），可以发送者身份发送
   */
  FsMessageSendResult messageSendForSingle(FsMessage message) throws FsErrorException;

  /**
   * 更新消息卡片（完成待办），返回响应的 code
   */
  Integer doneInteractiveMessage(JsonObject params, String messageId) throws FsErrorException;

  /**
   * 消息加急
   */
  void msgUrgent4Fs(String messageId, JsonObject params) throws FsErrorException;

  /**
   * 发送审批待办，返回飞书待办ID
   */
  String sendToDoMsg(JsonObject params) throws FsErrorException;

  /**
   * 更新审批待办，返回飞书待办ID
   */
  String doneToDoMsg(JsonObject params) throws FsErrorException;

  /**
   * 花名册人员类型
   */
  JsonObject getEmployeeTypeEnums() throws FsErrorException;

  /**
   * 查询打卡结果
   */
  List<FsRecords> attendanceRecord(Integer openCheckinDataType, Date startTime, Date endTime, List<String> userIdList) throws FsErrorException;

  /**
   * 查询打卡流水
   */
  List<FsCheckInRecord> attendanceRecord(Integer openCheckinDataType, String startTime, String endTime, List<String> userIdList) throws FsErrorException;

  /**
   * 创建群聊，成功时返回群聊ID
   */
  R fsCreateChats(JsonObject jsonObject) throws FsErrorException;

  /**
   * 解散群聊
   */
  R fsDeleteChats(String chatId) throws FsErrorException;

  /**
   * Raw helpers that return a String. delete takes its second argument as postData, like post,
   * rather than as a query string like get.
   */
  String get(String url, String queryParam) throws FsErrorException;

  String post(String url, String postData) throws FsErrorException;

  String delete(String url, String postData) throws FsErrorException;

  String patch(String url, String patchData) throws FsErrorException;

  /**
   * 向飞书端发送请求，出错时按错误码重试或刷新 token
   */
  <T, E> T execute(RequestExecutor<T, E> executor, String uri, E data) throws FsErrorException;

  /**
   * The storage supplies the app key, secret, URL prefix and cached token that
   * FsServiceImpl.getAccessToken reads.
   */
  void setFsConfigStorage(FsConfigStorage configStorage);

  void setRetrySleepMillis(int retrySleepMillis);

  void setMaxRetryTimes(int maxRetryTimes);

  /**
   * 初始化 http 请求处理器
   */
  void initHttp();

  /**
   * Raw type, so the client and proxy types are not checked where this is called.
   */
  RequestHttp getRequestHttp();

  /**
   * Each sub-service implementation in the impl package takes the main FsService in its
   * constructor.
   */
  FsUserService getUserService();

  void setUserService(FsUserService userService);

  FsDepartmentService getDepartmentService();

  void setDepartmentService(FsDepartmentService departmentService);

  FsMediaService getMediaService();

  void setMediaService(FsMediaService mediaService);

  FsOAuth2Service getOauth2Service();

  void setOauth2Service(FsOAuth2Service oauth2Service);

  FsImService getImService();

  void setImService(FsImService imService);
}
