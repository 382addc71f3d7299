/*
 * Implements the shared client for the Feishu open platform, where messaging, approval to-dos,
 * attendance queries, group chats and JS-SDK signing build JSON bodies and send them through get,
 * post, patch or delete, all of which go through execute. execute wraps executeInternal in a retry
 * loop. It backs off on busy or rate-limit errors, and on token errors it expires the stored
 * access token before trying again. executeInternal picks the token for each request: either the
 * app token from getAccessToken(false) or a user token that messageSendForSingle sets, for its own send, in
 * instance fields. setFsConfigStorage must run before any request, since URL building and token
 * handling read the config storage it sets and it also initialises the HTTP layer.
 */
package com.zalmevel.sdk.feishu.api.impl;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.sdk.feishu.api.FsDepartmentService;
import com.zalmevel.sdk.feishu.api.FsImService;
import com.zalmevel.sdk.feishu.api.FsMediaService;
import com.zalmevel.sdk.feishu.api.FsOAuth2Service;
import com.zalmevel.sdk.feishu.api.FsService;
import com.zalmevel.sdk.feishu.api.FsUserService;
import com.zalmevel.sdk.feishu.api.util.DataUtils;
import com.zalmevel.sdk.feishu.bean.FsCheckInRecord;
import com.zalmevel.sdk.feishu.bean.FsJsapiSignature;
import com.zalmevel.sdk.feishu.bean.FsRecords;
import com.zalmevel.sdk.feishu.bean.message.FsMessage;
import com.zalmevel.sdk.feishu.bean.message.FsMessageSendResult;
import com.zalmevel.sdk.feishu.config.FsConfigStorage;
import com.zalmevel.sdk.feishu.error.FsError;
import com.zalmevel.sdk.feishu.error.FsErrorException;
import com.zalmevel.sdk.feishu.error.FsFrequencyLimitException;
import com.zalmevel.sdk.feishu.http.RequestExecutor;
import com.zalmevel.sdk.feishu.http.RequestHttp;
import com.zalmevel.sdk.feishu.http.SimpleDeleteRequestExecutor;
import com.zalmevel.sdk.feishu.http.SimpleGetRequestExecutor;
import com.zalmevel.sdk.feishu.http.SimplePatchRequestExecutor;
import com.zalmevel.sdk.feishu.http.SimplePostRequestExecutor;
import com.zalmevel.sdk.feishu.util.RandomUtils;
import com.zalmevel.sdk.feishu.util.json.GsonHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 飞书接口的抽象实现类
 */
public abstract class FsServiceAbstractImpl<H, P> implements FsService, RequestHttp<H, P> {
  protected Logger logger = LoggerFactory.getLogger(getClass());
  /**
   * Each sub-service is handed this instance while it is still being constructed, before any
   * config storage is set, and the setters below can replace them later.
   */
  private FsUserService userService = new FsUserServiceImpl(this);
  private FsDepartmentService departmentService = new FsDepartmentServiceImpl(this);
  private FsMediaService mediaService = new FsMediaServiceImpl(this);
  private FsOAuth2Service oauth2Service = new FsOAuth2ServiceImpl(this);
  private FsImService imService = new FsImServiceImpl(this);


  protected final Object globalAccessTokenRefreshLock = new Object();
  /**
   * Held for the whole fetch-and-store of a jsapi ticket, so concurrent callers do not interleave
   * the ticket request with the storage update.
   */
  protected final Object globalJsapiTicketRefreshLock = new Object();

  /**
   * Source of the API host prefix, corp id, app key and stored tokens; it is null until
   * setFsConfigStorage is called, and the URL-rewriting code reads it without a null check.
   */
  protected FsConfigStorage configStorage;
  protected File tmpDirFile;

  /**
   * Base delay for the exponential backoff that execute applies to error code -1; it is doubled on
   * each retry.
   */
  private int retrySleepMillis = 1000;
  /**
   * Retries allowed after the first attempt, so the default of 5 permits up to six calls of
   * executeInternal.
   */
  private int maxRetryTimes = 5;

  /**
   * Holds the user token for the calling thread only, so the send in messageSendForSingle carries
   * it while requests on other threads keep the app token; it is reset when that send returns.
   */
  private final ThreadLocal<String> userAccessTokenHolder = new ThreadLocal<>();

  @Override
  public String getAccessToken() throws FsErrorException {
    return getAccessToken(false);
  }

  @Override
  public String getJsapiTicket() throws FsErrorException {
    return getJsapiTicket(false);
  }

  @Override
  public String getJsapiTicket(boolean forceRefresh) throws FsErrorException {
    // Every call fetches a fresh ticket inside the lock and stores it; the stored value is read
    // back after the lock is released.
    synchronized (this.globalJsapiTicketRefreshLock) {
        String url = "https://open.feishu.cn/open-apis/jssdk/ticket/get";
        // A configured prefix other than the default host replaces only the scheme-and-host part
        // and keeps the path, so a larksuite open-host prefix yields that host followed by
        // /open-apis/jssdk/ticket/get.
        if (!StringUtils.isBlank(this.configStorage.getApiUrlPrefix())
            && !"https://open.feishu.cn".equals(this.configStorage.getApiUrlPrefix())) {
          url = this.configStorage.getApiUrlPrefix() + url.substring("https://open.feishu.cn".length());
        }
        // Goes through execute, so the ticket request carries the app access token and gets the
        // same retry handling as other calls.
        String responseContent = this.execute(SimpleGetRequestExecutor.create(this), url, null);

        // A non-zero code in the body becomes an exception before any attempt to read data.ticket.
        FsError error = FsError.fromJson(responseContent);
        if (error.getCode() != 0) {
          throw new FsErrorException(error);
        }

        JsonElement tmpJsonElement = new JsonParser().parse(responseContent);
        JsonObject tmpJsonObject = tmpJsonElement.getAsJsonObject().get("data").getAsJsonObject();
        String jsapiTicket = tmpJsonObject.get("ticket").getAsString();
        // Stored with a lifetime value of 7200 through the storage's own expiry handling.
        this.configStorage.updateJsapiTicket(jsapiTicket, 7200);
    }

    return this.configStorage.getJsapiTicket();
  }

  @Override
  public FsJsapiSignature createJsapiSignature(String url) throws UnsupportedEncodingException, FsErrorException {
    // The signature is computed over the decoded URL, while the returned bean keeps the URL
    // exactly as it was passed in.
    String urldecode = URLDecoder.decode(url, "UTF-8");
    // sha1签名
    String noncestr = RandomUtils.getRandomStr();
    // Milliseconds since the epoch; the same value is both signed and returned, so the two always
    // match.
    long timestamp = System.currentTimeMillis();
    // Fetches a new ticket each time, because getJsapiTicket always calls the ticket endpoint.
    String jsapiTicket = this.getJsapiTicket(false);
    // The fields are joined in the fixed order jsapi_ticket, noncestr, timestamp, url with &
    // separators and hashed to lowercase hex SHA-1. Changing the order or the URL form changes the
    // signature.
    String signature = DigestUtils
        .sha1Hex("jsapi_ticket=" + jsapiTicket + "&noncestr=" + noncestr
            + "&timestamp=" + timestamp + "&url=" + urldecode);

    FsJsapiSignature jsapiSignature = new FsJsapiSignature();
    jsapiSignature.setCorpId(this.configStorage.getCorpId());
    // The app key goes into the agent id slot of the signature bean.
    jsapiSignature.setAgentId(this.configStorage.getAppKey());
    jsapiSignature.setTimestamp(timestamp);
    jsapiSignature.setNonceStr(noncestr);
    jsapiSignature.setUrl(url);
    jsapiSignature.setSignature(signature);
    return jsapiSignature;
  }


  @Override
  public FsMessageSendResult messageSend(FsMessage message) throws FsErrorException {
    String url = "";
    // Any non-empty department, open id or user id list selects the batch endpoint. With all three
    // null or empty, the single-send endpoint is used.
    if (((message.getDepartmentIds() != null) && !message.getDepartmentIds().isEmpty())
        || ((message.getOpenIds() != null) && !message.getOpenIds().isEmpty())
        || ((message.getUserIds() != null) && !message.getUserIds().isEmpty())) {
      url = "https://open.feishu.cn/open-apis/message/v4/batch_send/";
    } else {
      url = "https://open.feishu.cn/open-apis/message/v4/send/";
    }

    return FsMessageSendResult.fromJson(this.post(url, message.toJson()));
  }

  @Override
  public FsMessageSendResult messageSendForSingle(FsMessage message) throws FsErrorException {
    // receive_id_type is open_id whenever the open-id setting is on, regardless of chat id;
    // otherwise it is chat_id if the message has one, else user_id.
    String url = "https://open.feishu.cn/open-apis/im/v1/messages?receive_id_type=" + (BaseSettingUtils.enabledFsOpenId() ? "open_id" : (StringUtils.isNotBlank(message.getChatId()) ? "chat_id" : "user_id"));
    // Cleared first so a token left by an earlier call is not reused, and so the refresh request
    // below is sent with the app token.
    userAccessTokenHolder.remove();
    // A user token is tried only when user-to-user sending is enabled and a sender id is present;
    // both cached values are keyed by that sender id.
    if (BaseSettingUtils.isMsgUserToUser4FS() && StringUtils.isNotBlank(message.getSenderId())) {
      String userToken = (String) CommonCacheUtils.getCache(CommonCacheModule.CP_USER_ACCESS_TOKEN, "cp_user_access_token_" + message.getSenderId());
      String refreshToken = (String) CommonCacheUtils.getCache(CommonCacheModule.CP_USER_ACCESS_TOKEN, "cp_user_refresh_token_" + message.getSenderId());
      logger.info("需要以用户身份发送消息，发送者【{}】", message.getSenderId());
      //获取userAccessToken
      if (StringUtils.isBlank(userToken) && StringUtils.isNotBlank(refreshToken)) {
        // Refresh happens only when the cached access token is gone but a refresh token remains.
        // If both are missing, the message is sent with the app token.
        String refreshTokenUrl = "https://open.feishu.cn/open-apis/authen/v1/oidc/refresh_access_token";
        //刷新token
        JsonObject params = new JsonObject();
        // The app access token is put in the body here, in addition to the token executeInternal
        // passes to the executor for this post.
        params.addProperty("app_access_token", this.getAccessToken());
        params.addProperty("grant_type", "refresh_token");
        params.addProperty("refresh_token", refreshToken);
        String responseText = this.post(refreshTokenUrl, params.toString());
        FsError error = FsError.fromJson(responseText);
        // A failed refresh throws, so the message is not sent at all rather than being sent with
        // the app token.
        if (error.getCode() != 0) {
          throw new FsErrorException(error);
        }
        JsonElement je = new JsonParser().parse(responseText);
        JsonObject jo = je.getAsJsonObject().get("data").getAsJsonObject();
        userToken = GsonHelper.getString(jo, "access_token");
        refreshToken = GsonHelper.getString(jo, "refresh_token");
        Integer expiresIn = GsonHelper.getInteger(jo, "expires_in");
        Integer refreshExpiresIn = GsonHelper.getInteger(jo, "refresh_expires_in");
        logger.info("推送消息时刷新用户【{}】用户token过期时间【{}】刷新token过期时间【{}】", message.getSenderId(), expiresIn, refreshExpiresIn);
        // Both new tokens are cached under the same sender-keyed names, with the expiry values the
        // refresh response returned.
        CommonCacheUtils.makeCacheWithTimeout(CommonCacheModule.CP_USER_ACCESS_TOKEN, "cp_user_access_token_" + message.getSenderId(), userToken, expiresIn);
        CommonCacheUtils.makeCacheWithTimeout(CommonCacheModule.CP_USER_ACCESS_TOKEN, "cp_user_refresh_token_" + message.getSenderId(), refreshToken, refreshExpiresIn);
      }
      // Only a non-blank token switches executeInternal to the user token for the send below.
      if (StringUtils.isNotBlank(userToken)) {
        userAccessTokenHolder.set(userToken);
      }
    }

    try {
      return FsMessageSendResult.fromJson(this.post(url, message.toJson()));
    } finally {
      userAccessTokenHolder.remove();
    }
  }

  /**
   * 完成更新待办
   *
   * @return 返回的 code
   */
  @Override
  public Integer doneInteractiveMessage(JsonObject params, String messageId) throws FsErrorException {
    // Patches the message by id and returns the code field of the response body, where zero means
    // success.
    String url = "https://open.feishu.cn/open-apis/im/v1/messages/" + messageId;
    String content = this.patch(url, params.toString());
    return (new JsonParser()).parse(content).getAsJsonObject().get("code").getAsInt();
  }


  /**
   * 消息加急
   *
   * @param messageId 消息ID
   */
  @Override
  public void msgUrgent4Fs(String messageId, JsonObject params) throws FsErrorException {
    // Recipients in params are read as user ids, per the query parameter; the response body is
    // discarded.
    String url = "https://open.feishu.cn/open-apis/im/v1/messages/" + messageId + "/urgent_app?user_id_type=user_id";
    this.patch(url, params.toString());
  }

  /**
   * 发送审批待办
   *
   * @return 飞书待办ID
   */
  @Override
  public String sendToDoMsg(JsonObject params) throws FsErrorException {
    String url = "https://www.feishu.cn/approval/openapi/v1/message/send";
    String content = this.post(url, params.toString());
    // Reads data.message_id without checking code, so a body lacking data or message_id throws at
    // this line.
    JsonObject data = (new JsonParser()).parse(content).getAsJsonObject().get("data").getAsJsonObject();
    return data.get("message_id").getAsString();
  }


  /**
   * 更新审批待办
   *
   * @return 飞书待办ID
   */
  @Override
  public String doneToDoMsg(JsonObject params) throws FsErrorException {
    // Same request and response handling as sendToDoMsg, but against the update endpoint.
    String url = "https://www.feishu.cn/approval/openapi/v1/message/update";
    String content = this.post(url, params.toString());
    JsonObject data = (new JsonParser()).parse(content).getAsJsonObject().get("data").getAsJsonObject();
    return data.get("message_id").getAsString();
  }

  /**
   * 花名册人员类型
   */
  @Override
  public JsonObject getEmployeeTypeEnums() throws FsErrorException {
    // Asks for at most 100 types in one page, and the data object is returned unchanged, so any
    // paging fields in it are left to the caller.
    String url = "https://open.feishu.cn/open-apis/contact/v3/employee_type_enums?page_size=100";
    String content = this.get(url, null);
    JsonObject data = (new JsonParser()).parse(content).getAsJsonObject().get("data").getAsJsonObject();
    return data;
  }

  /**
   * 查询打卡记录
   *
   * @param startTime 开始日期
   * @param endTime   结束日期
   * @return 失败时返回 null
   */
  @Override
  public List<FsRecords> attendanceRecord(Integer openCheckinDataType, Date startTime, Date endTime, List<String> userIdList) throws FsErrorException {
    String url = "https://open.feishu.cn/open-apis/attendance/v1/user_tasks/query?employee_type=employee_id&ignore_invalid_users=true";
    JsonObject fsAttendanceRecord = new JsonObject();

    // Dates are formatted as yyyyMMdd in the JVM default time zone and sent as integers, so each
    // bound becomes an eight-digit number rather than a string.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    int st = Integer.parseInt(sdf.format(startTime));
    int et = Integer.parseInt(sdf.format(endTime));
    fsAttendanceRecord.addProperty("check_date_from", st);
    fsAttendanceRecord.addProperty("check_date_to", et);
    JsonArray userIds = new JsonArray();

    // userIdList must not be null; an empty list sends an empty user_ids array.
    for (String userId : userIdList) {
      userIds.add(userId);
    }

    fsAttendanceRecord.add("user_ids", userIds);
    logger.info("获取飞书考勤打卡数据：请求url:" + url + ",请求参数：" + fsAttendanceRecord.toString());
    String responseContent = this.post(url, fsAttendanceRecord.toString());
    logger.info("获取飞书考勤打卡数据，返回值：" + responseContent);
    JsonElement jsonElement = new JsonParser().parse(responseContent);
    // Matches only when code is the JSON number 0, because toString on a string-valued code would
    // keep its quotes.
    if ("0".equals(jsonElement.getAsJsonObject().get("code").toString())) {
      JsonElement jsonElement1 = jsonElement.getAsJsonObject().get("data");
      JsonElement jsonElement2 = jsonElement1.getAsJsonObject().get("user_task_results");
      JsonArray asJsonArray = jsonElement2.getAsJsonArray();
      Gson gson = new Gson();
      List<FsRecords> lsFsRecords = new ArrayList<>();
      // An empty task list yields an empty list, not null, so callers can tell "no data" apart
      // from a failed call.
      if (asJsonArray == null || asJsonArray.size() <= 0) {
        return lsFsRecords;
      }
      // Flattens the records of every user task into one list and drops which task each came from;
      // for example, two tasks with 2 and 3 records give 5 entries.
      for (JsonElement jsonElement3 : asJsonArray) {

        JsonArray records = jsonElement3.getAsJsonObject().get("records").getAsJsonArray();
        for (JsonElement jsonElement5 : records) {
          FsRecords fsRecords = gson.fromJson(jsonElement5, FsRecords.class);
          lsFsRecords.add(fsRecords);
        }
      }
      return lsFsRecords;
    }
    logger.info("同步飞书考勤报错========" + jsonElement.getAsJsonObject().get("msg"));
    return null;
  }

  /**
   * 查询打卡流水记录
   *
   * @param startTime 开始时间
   * @param endTime   结束时间
   * @return 失败时返回 null
   */
  @Override
  public List<FsCheckInRecord> attendanceRecord(Integer openCheckinDataType, String startTime, String endTime, List<String> userIdList) throws FsErrorException {
    // This flow query excludes terminated users and, unlike the task query, passes the time bounds
    // as the given strings without conversion.
    String url = "https://open.feishu.cn/open-apis/attendance/v1/user_flows/query?employee_type=employee_id&include_terminated_user=false";
    JsonObject fsAttendanceRecord = new JsonObject();
    fsAttendanceRecord.addProperty("check_time_from", startTime);
    fsAttendanceRecord.addProperty("check_time_to", endTime);
    JsonArray userIds = new JsonArray();
    for (String userId : userIdList) {
      userIds.add(userId);
    }
    fsAttendanceRecord.add("user_ids", userIds);

    logger.info("获取飞书考勤打卡数据：请求url:" + url + ",请求参数：" + fsAttendanceRecord.toString());
    String responseContent = this.post(url, fsAttendanceRecord.toString());
    logger.info("获取飞书考勤打卡数据，返回值：" + responseContent);


    JsonElement parse = new JsonParser().parse(responseContent);
    // Same numeric code check as the task query: a non-zero code is logged and gives null.
    if ("0".equals(parse.getAsJsonObject().get("code").toString())) {
      Gson gson = new Gson();
      List<FsCheckInRecord> fsCheckRecordList = new ArrayList<>();
      JsonElement jsonElement = parse.getAsJsonObject().get("data").getAsJsonObject().get("user_flow_results");
      JsonArray asJsonArray = jsonElement.getAsJsonArray();
      // Each element of user_flow_results maps directly to one FsCheckInRecord.
      for (JsonElement e : asJsonArray) {
        FsCheckInRecord fsCheckInRecord = gson.fromJson(e, FsCheckInRecord.class);
        fsCheckRecordList.add(fsCheckInRecord);
      }
      return fsCheckRecordList;
    }
    logger.info("同步飞书考勤报错========" + parse.getAsJsonObject().get("msg"));
    return null;
  }

  /**
   * 创建飞书群聊
   *
   * @return 成功时带群聊ID
   */
  @Override
  public R fsCreateChats(JsonObject jsonObject) throws FsErrorException {
    String url = "https://open.feishu.cn/open-apis/im/v1/chats?user_id_type=user_id";
    logger.info("创建飞书群聊：请求url:" + url + ",请求参数：" + jsonObject.toString());
    String responseContent = this.post(url, jsonObject.toString());
    logger.info("创建飞书群聊：返回值：" + responseContent);
    JsonElement parse = new JsonParser().parse(responseContent);

    // On code 0 the R result carries the new chat id. Otherwise the msg text, still wrapped in its
    // JSON quotes from toString, is appended to the error.
    if ("0".equals(parse.getAsJsonObject().get("code").toString())) {
      String asString = parse.getAsJsonObject().get("data").getAsJsonObject().get("chat_id").getAsString();
      return R.ok(asString);
    }
    return R.error("创建飞书群聊失败===" + parse.getAsJsonObject().get("msg").toString());
  }

  /**
   * 删除飞书群聊
   */
  @Override
  public R fsDeleteChats(String chatId) throws FsErrorException {
    String url = "https://open.feishu.cn/open-apis/im/v1/chats/" + chatId;
    logger.info("删除飞书群聊：请求url:" + url);
    String responseContent = null;
    try {
      // An FsErrorException that escapes execute is replaced by its error's string form, which
      // then goes through the same JSON parse and code check as a normal response. Retry
      // exhaustion surfaces as RuntimeException and is not caught here.
      responseContent = this.delete(url, null);
    } catch (FsErrorException e) {
      responseContent = e.getError().toString();
    }
    logger.info("删除飞书群聊：返回值：" + responseContent);
    JsonElement parse = new JsonParser().parse(responseContent);

    if ("0".equals(parse.getAsJsonObject().get("code").toString())) {
      return R.ok(chatId + "==删除成功");
    }
    return R.error(chatId + "==删除失败");
  }

  @Override
  public String get(String url, String queryParam) throws FsErrorException {
    return this.execute(SimpleGetRequestExecutor.create(this), url, queryParam);
  }

  @Override
  public String post(String url, String postData) throws FsErrorException {
    // Only post rewrites hosts. When the larksuite open prefix is configured, a URL containing the
    // www feishu host has its leading host swapped for the larksuite www host; the substring
    // assumes that host is at the start of the URL.
    if (!StringUtils.isBlank(this.configStorage.getApiUrlPrefix())
        && "https://open.larksuite.com".equals(this.configStorage.getApiUrlPrefix())
        && url.contains("https://www.feishu.cn")) {
      url = "https://www.larksuite.com" + url.substring("https://www.feishu.cn".length());
    }
    return this.execute(SimplePostRequestExecutor.create(this), url, postData);
  }

  @Override
  public String delete(String url, String postData) throws FsErrorException {
    return this.execute(SimpleDeleteRequestExecutor.create(this), url, postData);
  }

  @Override
  public String patch(String url, String patchData) throws FsErrorException {
    return this.execute(SimplePatchRequestExecutor.create(this), url, patchData);
  }

  @Override
  public <T, E> T execute(RequestExecutor<T, E> executor, String uri, E data) throws FsErrorException {
    // Counts retries, not attempts. The catch blocks throw once retryTimes + 1 exceeds
    // maxRetryTimes, and the loop's post-increment raises retryTimes after each compare, so with
    // the default 5 attempts run at retryTimes 0 through 5 and the sixth failure throws.
    int retryTimes = 0;
    do {
      try {
        return this.executeInternal(executor, uri, data);
      } catch (FsFrequencyLimitException e) {
        if (retryTimes + 1 > this.maxRetryTimes) {
          this.logger.warn("重试达到最大次数【{}】", this.maxRetryTimes);
          //最后一次重试失败后，直接抛出异常，不再等待
          throw new RuntimeException("飞书服务端异常，超出重试次数");
        }

        // The rate-limit exception is caught before the general one because executeInternal
        // rethrows it with its own type. The reset is slept in seconds, and a reset of 0 or less
        // retries at once.
        int reset = e.getReset();
        if (reset > 0) {
          try {
            logger.debug("触发飞书系统限流，{} ms 后重试(第{}次)", reset * 1000, retryTimes + 1);
            TimeUnit.SECONDS.sleep(reset);
          } catch (InterruptedException e1) {
            // An interruption ends the retry loop as an unchecked exception.
            throw new RuntimeException(e1);
          }
        }
      }  catch (FsErrorException e) {
        if (retryTimes + 1 > this.maxRetryTimes) {
          this.logger.warn("重试达到最大次数【{}】", this.maxRetryTimes);
          //最后一次重试失败后，直接抛出异常，不再等待
          throw new RuntimeException("飞书服务端异常，超出重试次数");
        }

        FsError error = e.getError();
        /**
         * 系统繁忙，使用指数退避策略进行后续重试
         */
        if (error.getCode() == -1) {
          // Doubles per retry: with the default 1000 ms, the waits are 1000, 2000, 4000, 8000 and
          // 16000 ms for retryTimes 0 to 4.
          int sleepMillis = this.retrySleepMillis * (1 << retryTimes);
          try {
            logger.debug("飞书系统繁忙，{} ms 后重试(第{}次)", sleepMillis, retryTimes + 1);
            Thread.sleep(sleepMillis);
          } catch (InterruptedException e1) {
            throw new RuntimeException(e1);
          }
        }
        else if (error.getCode() == 48503) {
          try {
            // This code gets a fixed one-second wait with no backoff.
            logger.debug("飞书接口调用次数超过限制，{} ms 后重试(第{}次)", 1000, retryTimes + 1);
            Thread.sleep(1000);
          } catch (InterruptedException e1) {
            throw new RuntimeException(e1);
          }
        }
        /**
         * access_token过期错误，则刷新access_token
         */
        else if (error.getCode() == 99991663 || error.getCode()==20001) {
          try {
            logger.info("飞书token过期，{} ms 后重试(第{}次)并刷新token", 1000, retryTimes + 1);
            // Marks the stored access token expired before the next attempt calls
            // getAccessToken(false). These codes arrive here because executeInternal rethrows them
            // wrapped.
            this.configStorage.expireAccessToken();
            Thread.sleep(1000);
          } catch (InterruptedException e1) {
            throw new RuntimeException(e1);
          }
        }
        else {
          // Any other error code is not retried and reaches the caller as the original
          // FsErrorException.
          throw e;
        }
      }
    } while (retryTimes++ < this.maxRetryTimes);

    logger.warn("重试达到最大次数【{}】", this.maxRetryTimes);
    //最后一次重试失败后，直接抛出异常，不再等待
    throw new RuntimeException("飞书服务端异常，超出重试次数");
  }

  protected <T, E> T executeInternal(RequestExecutor<T, E> executor, String uri, E data) throws FsErrorException {
    // Copy of the payload produced by DataUtils for the log lines only; the request itself sends
    // data unchanged.
    E dataForLog = DataUtils.handleDataWithSecret(data);

    // The app token is fetched on every call, even when a user token or the user_info branch will
    // be used instead.
    String accessToken = getAccessToken(false);
    String threadUserToken = userAccessTokenHolder.get();
    if (StringUtils.isNotBlank(threadUserToken)) {
      accessToken = threadUserToken;
    }
    try {
      //根据 code 获取用户登录态
      if (uri.indexOf("/open-apis/authen/v1/user_info") != -1) {
        // For the user_info lookup, the payload is cast to String and passed in the executor's
        // token argument, and no body is sent; E must be String here or the cast fails.
        T result = executor.execute(uri, (String) data, null);
        this.logger.debug("\n【请求地址】: {}\n【请求参数】：{}\n【响应数据】：{}", uri,
            dataForLog, result);
        return result;
      } else {
        T result = executor.execute(uri, accessToken, data);
        this.logger.debug("\n【请求地址】: {}\n【请求参数】：{}\n【响应数据】：{}", uri,
            dataForLog, result);
        return result;
      }
    } catch (FsErrorException e) {
      FsError error = e.getError();
      // token 过期的错误交给 execute 刷新后重试
      if (error.getCode() == 99991663 || error.getCode()==20001) {
        // Token-expiry codes are wrapped and passed up without being logged, so execute can expire
        // the token and retry.
        throw new FsErrorException(error, e);
      }
      // A zero code inside an exception is treated as success, and the caller receives null.
      if (error.getCode() != 0) {
        this.logger.error("\n【请求地址】: {}\n【请求参数】：{}\n【错误信息】：{}", uri,
            dataForLog, error);
        // Replaces this code's message with a fixed Chinese text before the error is rethrown.
        if (error.getCode() == 44036) {
          error.setMessage("超级管理员不允许被禁用");
        }
        // Rate-limit exceptions keep their own type so that execute's dedicated catch can read the
        // reset delay.
        if (e instanceof FsFrequencyLimitException) {
          throw e;
        } else {
          throw new FsErrorException(error, e);
        }
      }
      return null;
    } catch (IOException e) {
      this.logger.error("\n【请求地址】: {}\n【请求参数】：{}\n【异常信息】：{}", uri,
          dataForLog, e.getMessage());
      // I/O failures are logged and rethrown unchecked, so execute never retries them.
      throw new RuntimeException(e);
    }
  }


  @Override
  public void setFsConfigStorage(FsConfigStorage configStorage) {
    // Must be called before any request; it also calls initHttp, so each call re-runs HTTP
    // initialisation.
    this.configStorage = configStorage;
    this.initHttp();
  }

  public File getTmpDirFile() {
    return tmpDirFile;
  }

  public void setTmpDirFile(File tmpDirFile) {
    this.tmpDirFile = tmpDirFile;
  }

  @Override
  public void setRetrySleepMillis(int retrySleepMillis) {
    this.retrySleepMillis = retrySleepMillis;
  }

  @Override
  public void setMaxRetryTimes(int maxRetryTimes) {
    this.maxRetryTimes = maxRetryTimes;
  }

  @Override
  public RequestHttp getRequestHttp() {
    // This instance is itself the RequestHttp implementation.
    return this;
  }

  @Override
  public FsUserService getUserService() {
    return userService;
  }

  @Override
  public void setUserService(FsUserService userService) {
    this.userService = userService;
  }

  @Override
  public FsDepartmentService getDepartmentService() {
    return departmentService;
  }

  @Override
  public void setDepartmentService(FsDepartmentService departmentService) {
    this.departmentService = departmentService;
  }

  @Override
  public FsMediaService getMediaService() {
    return mediaService;
  }

  @Override
  public void setMediaService(FsMediaService mediaService) {
    this.mediaService = mediaService;
  }

  @Override
  public FsOAuth2Service getOauth2Service() {
    return oauth2Service;
  }

  @Override
  public void setOauth2Service(FsOAuth2Service oauth2Service) {
    this.oauth2Service = oauth2Service;
  }

  @Override
  public FsImService getImService() {
    return imService;
  }

  @Override
  public void setImService(FsImService imService) {
    this.imService = imService;
  }

}
