/*
 * Provides the shared base for a DingTalk client. It holds the configuration storage, signs JSAPI
 * pages, sends message, card, recall and attendance calls, and routes every HTTP call through one
 * retry loop. The get, post, put and delete helpers each wrap a request executor and hand it to
 * execute, which calls executeInternal to append the access token, run the request and turn error
 * codes into a token refresh, a wait or an exception. The business methods only build a JSON body,
 * pick an endpoint and parse the reply. setDdConfigStorage must be called before any request,
 * since every path reads configStorage.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.module.cp.api.bean.message.CpDdInteractiveCardMessage;
import com.zalmevel.emobile.module.cp.api.bean.message.CpDdMessageProcess;
import com.zalmevel.emobile.module.cp.api.bean.message.CpDdMessageResult;
import com.zalmevel.sdk.dingtalk.api.DdAgentService;
import com.zalmevel.sdk.dingtalk.api.DdAttendanceService;
import com.zalmevel.sdk.dingtalk.api.DdChatService;
import com.zalmevel.sdk.dingtalk.api.DdDepartmentService;
import com.zalmevel.sdk.dingtalk.api.DdImService;
import com.zalmevel.sdk.dingtalk.api.DdMediaService;
import com.zalmevel.sdk.dingtalk.api.DdOAuth2Service;
import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.api.DdTagService;
import com.zalmevel.sdk.dingtalk.api.DdUserService;
import com.zalmevel.sdk.dingtalk.api.DdWorkRecordService;
import com.zalmevel.sdk.dingtalk.api.util.DataUtils;
import com.zalmevel.sdk.dingtalk.bean.DdAttendanceApproveFinish;
import com.zalmevel.sdk.dingtalk.bean.DdJsapiSignature;
import com.zalmevel.sdk.dingtalk.bean.message.DdMessage;
import com.zalmevel.sdk.dingtalk.bean.message.DdMessageSendResult;
import com.zalmevel.sdk.dingtalk.bean.message.DdStandardCardMessage;
import com.zalmevel.sdk.dingtalk.common.http.RequestExecutor;
import com.zalmevel.sdk.dingtalk.common.http.RequestHttp;
import com.zalmevel.sdk.dingtalk.common.http.SimpleDeleteRequestExecutor;
import com.zalmevel.sdk.dingtalk.common.http.SimpleGetRequestExecutor;
import com.zalmevel.sdk.dingtalk.common.http.SimplePostRequestExecutor;
import com.zalmevel.sdk.dingtalk.common.http.SimplePutRequestExecutor;
import com.zalmevel.sdk.dingtalk.config.DdConfigStorage;
import com.zalmevel.sdk.dingtalk.error.DdError;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;
import com.zalmevel.sdk.dingtalk.util.RandomUtils;
import com.zalmevel.sdk.dingtalk.util.crypto.SHA1;
import com.zalmevel.sdk.dingtalk.util.json.DdGsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * H and P are passed straight to RequestHttp; no code in this class depends on them.
 */
public abstract class DdServiceAbstractImpl<H, P> implements DdService, RequestHttp<H, P> {
    /**
     * Built from getClass(), so log lines carry the concrete subclass's name.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Each sub-service is built with this instance while the fields initialise, before any
     * subclass constructor body runs; most can be replaced through the setters below.
     */
    private DdUserService userService = new DdUserServiceImpl(this);
    private DdChatService chatService = new DdChatServiceImpl(this);
    private DdDepartmentService departmentService = new DdDepartmentServiceImpl(this);
    private DdMediaService mediaService = new DdMediaServiceImpl(this);
    private DdOAuth2Service oauth2Service = new DdOAuth2ServiceImpl(this);
    private DdTagService tagService = new DdTagServiceImpl(this);
    private DdAgentService agentService = new DdAgentServiceImpl(this);
    private DdAttendanceService attendanceService = new DdAttendanceServiceImpl(this);
    private DdWorkRecordService workRecordService = new DdWorkRecordServiceImpl(this);
    private DdImService imService = new DdImServiceImpl(this);
    /**
     * Not taken anywhere in this class; it is protected so subclasses can use it.
     */
    protected final Object globalAccessTokenRefreshLock = new Object();
    /**
     * Serialises ticket fetches in getJsapiTicket, so when the ticket expires only one thread
     * requests a new one.
     */
    protected final Object globalJsapiTicketRefreshLock = new Object();
    /**
     * Read on every request for tokens, tickets, corp and agent IDs and the API prefix; it stays
     * null until setDdConfigStorage runs.
     */
    protected DdConfigStorage configStorage;
    /**
     * Only stored and returned by the accessors here.
     */
    protected File tmpDirFile;


    /**
     * 系统繁忙时重试等待的基础时间，单位：毫秒
     */
    private int retrySleepMillis = 1000;

    /**
     * 最大重试次数
     */
    private int maxRetryTimes = 5;


    @Override
    public String getAccessToken() throws DdErrorException {
        return getAccessToken(false);
    }

    @Override
    public String getJsapiTicket() throws DdErrorException {
        return getJsapiTicket(false);
    }

    /**
     * Uses double-checked locking: expiry is tested once without the lock and again inside it, so
     * threads that were waiting on the lock reuse the ticket the first thread stored instead of
     * fetching it again.
     */
    @Override
    public String getJsapiTicket(boolean forceRefresh) throws DdErrorException {
        if (forceRefresh) {
            // Expiring the ticket first makes both checks below true, so a fetch happens even if
            // the cached ticket was still valid.
            this.configStorage.expireJsapiTicket();
        }
        if (this.configStorage.isJsapiTicketExpired()) {
            synchronized (this.globalJsapiTicketRefreshLock) {
                if (this.configStorage.isJsapiTicketExpired()) {
                    String url = "https://oapi.dingtalk.com/get_jsapi_ticket?type=jsapi";
                    // When the media URL setting is non-blank, the request goes to the configured
                    // API prefix instead of the fixed platform host.
                    if (StringUtils.isNotBlank(BaseSettingUtils.getDDSaveMediaUrl())) {
                        url = this.configStorage.getApiUrlPrefix() + "/get_jsapi_ticket?type=jsapi";
                    }
                    // Goes through get and execute, so the ticket request carries an access token
                    // and follows the same retry rules; a ticket can only be fetched once a token
                    // is available.
                    String responseContent = get(url, null);
                    JsonElement tmpJsonElement = new JsonParser().parse(responseContent);
                    JsonObject tmpJsonObject = tmpJsonElement.getAsJsonObject();
                    String jsapiTicket = tmpJsonObject.get("ticket").getAsString();
                    // The lifetime in seconds is handed to the storage, which records the expiry
                    // that isJsapiTicketExpired later checks.
                    int expiresInSeconds = tmpJsonObject.get("expires_in").getAsInt();
                    this.configStorage.updateJsapiTicket(jsapiTicket, expiresInSeconds);
                }
            }
        }
        // Reads back from storage rather than the local variable, so threads that skipped the
        // fetch get the same value.
        return this.configStorage.getJsapiTicket();
    }

    /**
     * Signs a page URL. The ticket, a random nonce, the current time in whole seconds and the URL
     * are passed as key=value strings to SHA1.genWithAmple. The returned nonce and timestamp must
     * be the same ones that went into the signature.
     */
    @Override
    public DdJsapiSignature createJsapiSignature(String url) throws DdErrorException {
        // Whole seconds, not milliseconds: for example 12345678 ms becomes 12345.
        long timestamp = System.currentTimeMillis() / 1000;
        String noncestr = RandomUtils.getRandomStr();
        String jsapiTicket = getJsapiTicket(false);
        String signature = SHA1.genWithAmple("jsapi_ticket=" + jsapiTicket,
                "noncestr=" + noncestr,
                "timestamp=" + timestamp,
                "url=" + url);
        DdJsapiSignature jsapiSignature = new DdJsapiSignature();
        jsapiSignature.setCorpId(this.configStorage.getCorpId());
        jsapiSignature.setAgentId(this.configStorage.getAgentId());
        jsapiSignature.setTimestamp(timestamp);
        jsapiSignature.setNonceStr(noncestr);
        jsapiSignature.setUrl(url);
        jsapiSignature.setSignature(signature);
        return jsapiSignature;
    }

    /**
     * Same as the one-argument form, except that forceRefresh is passed on so a caller can drop
     * the cached ticket before signing.
     */
    @Override
    public DdJsapiSignature createJsapiSignature(String url, boolean forceRefresh) throws DdErrorException {
        long timestamp = System.currentTimeMillis() / 1000;
        String noncestr = RandomUtils.getRandomStr();
        String jsapiTicket = getJsapiTicket(forceRefresh);
        String signature = SHA1.genWithAmple("jsapi_ticket=" + jsapiTicket,
                "noncestr=" + noncestr,
                "timestamp=" + timestamp,
                "url=" + url);
        DdJsapiSignature jsapiSignature = new DdJsapiSignature();
        jsapiSignature.setCorpId(this.configStorage.getCorpId());
        jsapiSignature.setAgentId(this.configStorage.getAgentId());
        jsapiSignature.setTimestamp(timestamp);
        jsapiSignature.setNonceStr(noncestr);
        jsapiSignature.setUrl(url);
        jsapiSignature.setSignature(signature);
        return jsapiSignature;
    }

    @Override
    public DdMessageSendResult messageSend(DdMessage message) throws DdErrorException {
        String url = null;
        // A message with both a recipient user and a cid goes to the group-chat send endpoint, one
        // with only a cid goes to the conversation endpoint, and anything else goes to the
        // asynchronous corporate-conversation endpoint. For example, toUser "u1" with a blank cid
        // takes the third branch.
        if (StringUtils.isNotBlank(message.getToUser()) && StringUtils.isNotBlank(message.getCid())) {
            // 发送到群聊
            url = "https://oapi.dingtalk.com/chat/send";
        } else if (StringUtils.isNotBlank(message.getCid())) {
            // 发送到会话
            url = "https://oapi.dingtalk.com/message/send_to_conversation";
        } else {
            url = "https://oapi.dingtalk.com/topapi/message/corpconversation/asyncsend_v2";
        }
        String agentId = message.getAgentId();
        // A blank agent ID is filled in from the configuration by changing the caller's message,
        // so the change remains after this call returns.
        if (StringUtils.isBlank(agentId)){
            message.setAgentId(this.getDdConfigStorage().getAgentId());
        }
        return DdMessageSendResult.fromJson(post(url, message.toJson()));
    }

    /**
     * Posts the agent and task IDs and binds only the "progress" member of the reply to
     * CpDdMessageProcess; other reply fields are ignored.
     */
    @Override
    public CpDdMessageProcess getMessageSendProgress(String agentId, String taskId) throws DdErrorException {
        String url = "https://oapi.dingtalk.com/topapi/message/corpconversation/getsendprogress";
        JsonObject params = new JsonObject();
        params.addProperty("agent_id", agentId);
        params.addProperty("task_id", taskId);
        String responseContent = post(url, params.toString());
        // The body is parsed into a tree first so that the single nested member can be picked out
        // before binding.
        JsonElement jsonElement = Streams.parse(new JsonReader(new StringReader(responseContent)));
        return DdGsonBuilder.create().fromJson(jsonElement.getAsJsonObject().get("progress"), CpDdMessageProcess.class);
    }

    /**
     * Follows the same pattern as getMessageSendProgress but binds the "send_result" member.
     */
    @Override
    public CpDdMessageResult getMessageSendResult(String agentId, String taskId) throws DdErrorException {
        String url = "https://oapi.dingtalk.com/topapi/message/corpconversation/getsendresult";
        JsonObject params = new JsonObject();
        params.addProperty("agent_id", agentId);
        params.addProperty("task_id", taskId);
        String responseContent = post(url, params.toString());
        JsonElement jsonElement = Streams.parse(new JsonReader(new StringReader(responseContent)));
        return DdGsonBuilder.create().fromJson(jsonElement.getAsJsonObject().get("send_result"), CpDdMessageResult.class);
    }

    /**
     * The reply body is discarded; failures surface only as exceptions from post and its retry
     * loop.
     */
    @Override
    public void updateStatusBar(String agentId, String taskId, String userId, String statusValue, String statusBg) throws DdErrorException {
        String url = "https://oapi.dingtalk.com/topapi/message/corpconversation/status_bar/update";
        JsonObject params = new JsonObject();
        params.addProperty("agent_id", agentId);
        params.addProperty("task_id", taskId);
        params.addProperty("userid", userId);
        params.addProperty("status_value", statusValue);
        params.addProperty("status_bg", statusBg);
        post(url, params.toString());
    }

    /**
     * Arguments come as task then agent, the reverse of the progress and result methods; the task
     * ID is sent as "msg_task_id". The reply is ignored.
     */
    @Override
    public void recallMsg(String taskId, String agentId) throws DdErrorException {
        String url = "https://oapi.dingtalk.com/topapi/message/corpconversation/recall";
        JsonObject params = new JsonObject();
        params.addProperty("agent_id", agentId);
        params.addProperty("msg_task_id", taskId);
        post(url, params.toString());
    }

    /**
     * Copies every key in order into a JSON array; an empty array sends an empty list. The reply
     * is ignored.
     */
    @Override
    public void recallDdRobotMsg(String ddRobotCode, String[] processQueryKeys) throws DdErrorException {
        String url = "https://api.dingtalk.com/v1.0/robot/otoMessages/batchRecall";
        JsonObject params = new JsonObject();
        params.addProperty("robotCode", ddRobotCode);
        JsonArray jsProcessQueryKey = new JsonArray();
        for(String processQueryKey:processQueryKeys){
            jsProcessQueryKey.add(processQueryKey);
        }
        params.add("processQueryKeys",jsProcessQueryKey);
        post(url, params.toString());
    }

    /**
     * Returns the raw response text without parsing it; the body is produced by a fresh
     * DdAttendanceApproveFinish serializer.
     */
    @Override
    public String attendanceApproveFinish(DdAttendanceApproveFinish ddAttendanceApproveFinish) throws DdErrorException {
        String url = "https://oapi.dingtalk.com/topapi/attendance/approve/finish";
        String responseContent = post(url, DdAttendanceApproveFinish.create().toJson(ddAttendanceApproveFinish));
        return responseContent;
    }

    /**
     * Standard cards are created with POST and updated with PUT on a different path; both replies
     * are read as DdMessageSendResult.
     */
    @Override
    public DdMessageSendResult sendDdStandardCardMsg(DdStandardCardMessage ddStandardCardMessage) throws DdErrorException {
        String url = "https://api.dingtalk.com/v1.0/im/v1.0/robot/interactiveCards/send";
        String responseContent = post(url, ddStandardCardMessage.toJson());
        return DdMessageSendResult.fromJson(responseContent);
    }

    @Override
    public DdMessageSendResult updateDdStandardCardMsg(DdStandardCardMessage ddStandardCardMessage) throws DdErrorException {
        String url = "https://api.dingtalk.com/v1.0/im/robots/interactiveCards";
        String responseContent = put(url, ddStandardCardMessage.toJson());
        return DdMessageSendResult.fromJson(responseContent);
    }

    /**
     * The interactive-card send, update and callback-registration methods send the caller's JSON
     * as it stands, adding no fields here.
     */
    @Override
    public DdMessageSendResult sendDdInteractiveCardMsg(CpDdInteractiveCardMessage cpDdInteractiveCardMessage) throws DdErrorException {
        String url = "https://api.dingtalk.com/v1.0/card/instances/createAndDeliver";
        String responseContent = post(url, cpDdInteractiveCardMessage.toJson());
        return DdMessageSendResult.fromJson(responseContent);
    }

    @Override
    public DdMessageSendResult updateDdInteractiveCardMsg(JsonObject updataJsonObj) throws DdErrorException {
        String url = "https://api.dingtalk.com/v1.0/card/instances";
        String responseContent = put(url, updataJsonObj.toString());
        return DdMessageSendResult.fromJson(responseContent);
    }

    @Override
    public DdMessageSendResult registerDdInteractiveCardMsg(JsonObject registerJson) throws DdErrorException {
        String url = "https://api.dingtalk.com/v1.0/card/callbacks/register";
        String responseContent = post(url, registerJson.toString());
        return DdMessageSendResult.fromJson(responseContent);
    }

    /**
     * All four verbs build a fresh executor bound to this instance and pass it to execute, so
     * every call shares token injection and retries. GET and DELETE carry a query string, while
     * POST and PUT carry a body.
     */
    @Override
    public String get(String url, String queryParam) throws DdErrorException {
        return execute(SimpleGetRequestExecutor.create(this), url, queryParam);
    }

    @Override
    public String post(String url, String postData) throws DdErrorException {
        return execute(SimplePostRequestExecutor.create(this), url, postData);
    }

    @Override
    public String put(String url, String postData) throws DdErrorException {
        return execute(SimplePutRequestExecutor.create(this), url, postData);
    }

    @Override
    public String delete(String url, String queryParam) throws DdErrorException{
        return execute(SimpleDeleteRequestExecutor.create(this), url, queryParam);
    }

    /**
     * Retries only a DdErrorException that escapes executeInternal with code -1, logged as system
     * busy, with 90002 or 90018, logged as over the call limit, or with 42001, 40001 or 40014 once
     * the token has been marked expired. Any other code is rethrown at once, and other exceptions
     * pass through without a retry.
     */
    @Override
    public <T, E> T execute(RequestExecutor<T, E> executor, String uri, E data) throws DdErrorException {
        int retryTimes = 0;
        do {
            try {
                return executeInternal(executor, uri, data);
            } catch (DdErrorException e) {
                // Checked before sleeping, so the final failure ends as a RuntimeException, not a
                // DdErrorException. With the default of 5, attempts run at retryTimes 0 through 5,
                // six in total, with five waits between them.
                if (retryTimes + 1 > this.maxRetryTimes) {
                    logger.warn("重试达到最大次数【{}】", maxRetryTimes);
                    //最后一次重试失败后，直接抛出异常，不再等待
                    throw new RuntimeException("钉钉服务端异常，超出重试次数");
                }

                DdError error = e.getError();
                /**
                 * 基于错误信息，一一排除
                 */
                if (error.getErrorCode() == -1) {
                    // Exponential backoff: with the default 1000 ms base, the waits are 1000,
                    // 2000, 4000, 8000 and 16000 ms for retryTimes 0 to 4, 31 s in all.
                    int sleepMillis = this.retrySleepMillis * (1 << retryTimes);
                    try {
                        logger.debug("钉钉系统繁忙，{} ms 后重试(第{}次)", sleepMillis, retryTimes + 1);
                        Thread.sleep(sleepMillis);
                    } catch (InterruptedException e1) {
                        // An interrupt during the wait stops retrying and is rethrown as an
                        // unchecked exception.
                        throw new RuntimeException(e1);
                    }
                } else if(error.getErrorCode() == 90002 || error.getErrorCode() == 90018){
                //接口调用超过限制
                    int sleepMillis = 1000;
                    // Limit errors always wait a fixed 1000 ms, whatever retrySleepMillis or the
                    // attempt count is.
                    try {
                        logger.debug("钉钉接口调用次数超过限制，{} ms 后重试(第{}次)", sleepMillis, retryTimes + 1);
                        Thread.sleep(sleepMillis);
                    } catch (InterruptedException e1) {
                        throw new RuntimeException(e1);
                    }
                } else if (error.getErrorCode() == 42001 || error.getErrorCode() == 40001 ||
                        error.getErrorCode() == 40014) {
                    logger.debug("access_token已过期，刷新后重试(第{}次)", retryTimes + 1);
                }else {
                    // The original exception is rethrown unchanged, with no wait.
                    throw e;
                }
            }

            // Counts the failed attempt before looping back for another executeInternal call.
            if (retryTimes++ >= this.maxRetryTimes) {
                logger.warn("重试达到最大次数【{}】", maxRetryTimes);
                //最后一次重试失败后，直接抛出异常，不再等待
                throw new RuntimeException("钉钉服务端异常，超出重试次数");
            }
        } while (true);
    }

    /**
     * Runs one request with the token attached. The token is fetched on every call, so a retry
     * after a refresh picks up the new token.
     */
    protected <T, E> T executeInternal(RequestExecutor<T, E> executor, String uri, E data) throws DdErrorException {
        // 防止敏感数据在日志里面显示明文
        E dataForLog = DataUtils.handleDataWithSecret(data);
        if (uri.contains("access_token=")) {
            throw new IllegalArgumentException("uri参数中不允许有access_token: " + uri);
        }
        String accessToken = getAccessToken(false);

        // For example, "/a?x=1" becomes "/a?x=1&access_token=T" and "/a" becomes
        // "/a?access_token=T"; the logs show the uri without the token.
        String uriWithAccessToken = uri + (uri.contains("?") ? "&" : "?") + "access_token=" + accessToken;

        try {
            T result = executor.execute(uriWithAccessToken, data);
            this.logger.debug("\n【请求地址】: {}\n【请求参数】：{}\n【响应数据】：{}", uri, dataForLog, result);
            return result;
        } catch (DdErrorException e) {
            DdError error = e.getError();
            /*
             * 发生以下错误码时刷新access_token后重试：42001、40001、40014
             */
            if (error.getErrorCode() == 42001 || error.getErrorCode() == 40001 ||
                    error.getErrorCode() == 40014) {
                // 强制设置access_token过期啦
                this.configStorage.expireAccessToken();
                // After the token is marked expired, the error goes back to execute, whose next
                // attempt fetches a new token under the caller's retry counter.
                throw new DdErrorException(error, e);
            }
            if (error.getErrorCode() != 0) {
                this.logger.error("\n【请求地址】: {}\n【请求参数】：{}\n【错误信息】：{}", uri, dataForLog, error);
                // Wraps the error again with the original as its cause; execute reads the error
                // code from this new exception.
                throw new DdErrorException(error, e);
            }
            // An error carrying code 0 is not treated as a failure, and callers receive null, for
            // example DdMessageSendResult.fromJson(null).
            return null;
        } catch (IOException e) {
            // I/O failures are logged with only their message and rethrown unchecked, so execute
            // does not retry them.
            this.logger.error("\n【请求地址】: {}\n【请求参数】：{}\n【异常信息】：{}", uri, dataForLog, e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Must run before any request; initHttp is called after the field is assigned, so it sees the
     * new storage.
     */
    @Override
    public void setDdConfigStorage(DdConfigStorage configStorage) {
        this.configStorage = configStorage;
        this.initHttp();
    }

    public File getTmpDirFile() {
        return tmpDirFile;
    }

    public void setTmpDirFile(File tmpDirFile) {
        this.tmpDirFile = tmpDirFile;
    }

    /**
     * Base for the exponential wait on the busy code only; rate-limit waits ignore it.
     */
    @Override
    public void setRetrySleepMillis(int retrySleepMillis) {
        this.retrySleepMillis = retrySleepMillis;
    }

    /**
     * Counts retries after the first attempt: a value of n allows n+1 attempts in total.
     */
    @Override
    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    /**
     * Returns this instance, which is itself the RequestHttp implementation, as a raw type without
     * H and P.
     */
    @Override
    public RequestHttp getRequestHttp() {
        return this;
    }

    /**
     * Each accessor returns the instance currently held: the default built with this object,
     * unless a setter replaced it. The chat service has no setter here.
     */
    @Override
    public DdUserService getUserService() {
        return this.userService;
    }

    @Override
    public void setUserService(DdUserService userService) {
        this.userService = userService;
    }

    @Override
    public DdChatService getChatService() {
        return this.chatService;
    }

    @Override
    public DdDepartmentService getDepartmentService() {
        return this.departmentService;
    }

    @Override
    public void setDepartmentService(DdDepartmentService departmentService) {
        this.departmentService = departmentService;
    }

    @Override
    public DdMediaService getMediaService() {
        return this.mediaService;
    }

    @Override
    public void setMediaService(DdMediaService mediaService) {
        this.mediaService = mediaService;
    }

    @Override
    public DdOAuth2Service getOauth2Service() {
        return this.oauth2Service;
    }

    @Override
    public void setOauth2Service(DdOAuth2Service oauth2Service) {
        this.oauth2Service = oauth2Service;
    }

    @Override
    public DdTagService getTagService() {
        return tagService;
    }

    @Override
    public void setTagService(DdTagService tagService) {
        this.tagService = tagService;
    }

    @Override
    public DdAgentService getAgentService() {
        return agentService;
    }

    @Override
    public void setAgentService(DdAgentService agentService) {
        this.agentService = agentService;
    }

    @Override
    public DdAttendanceService getAttendanceService() {
        return attendanceService;
    }

    @Override
    public void setAttendanceService(DdAttendanceService attendanceService) {
        this.attendanceService = attendanceService;
    }

    @Override
    public DdWorkRecordService getWorkRecordService() {
        return workRecordService;
    }

    @Override
    public void setWorkRecordService(DdWorkRecordService workRecordService) {
        this.workRecordService = workRecordService;
    }

    @Override
    public DdImService getImService() {
        return imService;
    }

    @Override
    public void setImService(DdImService imService) {
        this.imService = imService;
    }
}
