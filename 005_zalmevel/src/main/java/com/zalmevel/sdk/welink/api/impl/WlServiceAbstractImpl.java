/*
 * A base service for the WeLink open API that sends every call through one retrying path. Each
 * request goes from get, post or delete to execute, which retries on the shown error codes.
 * execute then calls executeInternal, which fetches an access token and hands the URL, token and
 * data to a RequestExecutor. The user, department, OAuth2 and message sub-services are built with
 * this instance and make their calls back through these methods. setWlConfigStorage must be called
 * before any request, because every path reads configStorage and initHttp builds the HTTP client
 * from it.
 */
package com.zalmevel.sdk.welink.api.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.sdk.welink.api.WlDepartmentService;
import com.zalmevel.sdk.welink.api.WlMessageService;
import com.zalmevel.sdk.welink.api.WlOAuth2Service;
import com.zalmevel.sdk.welink.api.WlService;
import com.zalmevel.sdk.welink.api.WlUserService;
import com.zalmevel.sdk.welink.api.util.DataUtils;
import com.zalmevel.sdk.welink.bean.WlJsapiSignature;
import com.zalmevel.sdk.welink.common.http.RequestExecutor;
import com.zalmevel.sdk.welink.common.http.RequestHttp;
import com.zalmevel.sdk.welink.common.http.SimpleDeleteRequestExecutor;
import com.zalmevel.sdk.welink.common.http.SimpleGetRequestExecutor;
import com.zalmevel.sdk.welink.common.http.SimplePostRequestExecutor;
import com.zalmevel.sdk.welink.config.WlConfigStorage;
import com.zalmevel.sdk.welink.error.WlError;
import com.zalmevel.sdk.welink.error.WlErrorException;
import com.zalmevel.sdk.welink.util.RandomUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WlServiceAbstractImpl<H, P> implements WlService, RequestHttp<H, P> {
  protected Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Built during field initialisation with a reference to this object, so the sub-service's
   * requests come back through get, post and delete here.
   */
  private WlUserService userService = new WlUserServiceImpl(this);

  private WlDepartmentService departmentService = new WlDepartmentServiceImpl(this);

  private WlOAuth2Service oauth2Service = new WlOAuth2ServiceImpl(this);

  private WlMessageService messageService = new WlMessageServiceImpl(this);

  /**
   * Guards token refresh in subclasses' getAccessToken, so parallel callers with an expired token
   * fetch a new one only once.
   */
  protected final Object globalAccessTokenRefreshLock = new Object();

  /**
   * Held for the whole ticket request, so concurrent getJsapiTicket calls fetch and store tickets
   * one at a time.
   */
  protected final Object globalJsapiTicketRefreshLock = new Object();

  protected WlConfigStorage configStorage;

  protected File tmpDirFile;

  /**
   * 请求重试的毫秒数 重试时间将以2的幂次方进行递增 例如：
   * 第1次重试时间为 1*2^0 * 1000 = 1000ms
   * 第2次重试时间为 1*2^1 * 1000 = 2000ms
   * 第3次重试时间为 1*2^2 * 1000 = 4000ms
   * 以此内推
   */
  private int retrySleepMillis = 1000;

  /**
   * 请求最大重试次数
   */
  private int maxRetryTimes = 5;

  @Override
  public String getAccessToken() throws WlErrorException {
    return this.getAccessToken(false);
  }

  @Override
  public String getJsapiTicket() throws WlErrorException {
    return this.getJsapiTicket(false);
  }

  @Override
  public String getJsapiTicket(boolean forceRefresh) throws WlErrorException {
    // Each call requests and stores a new ticket whatever the forceRefresh value is, then returns
    // the stored one.
    synchronized (this.globalJsapiTicketRefreshLock) {
      //请求jsticket接口
      String url = "https://open.welink.huaweicloud.com/api/auth/v1/jstickets";
      // A configured prefix replaces only the scheme and host, keeping the path
      // /api/auth/v1/jstickets; a blank prefix, or one equal to the default host, leaves the URL
      // unchanged.
      if(!StringUtils.isBlank(this.configStorage.getApiUrlPrefix())
          &&!"https://open.welink.huaweicloud.com".equals(this.configStorage.getApiUrlPrefix())) {
        url = this.configStorage.getApiUrlPrefix()
            + url.substring("https://open.welink.huaweicloud.com".length());
      }

      String responseContent = this.execute(SimpleGetRequestExecutor.create(this),url, null);

      WlError error = WlError.fromJson(responseContent);
      if (error.getCode() != 0) {
        throw new WlErrorException(error);
      }
      JsonElement tmpJsonElement = new JsonParser().parse(responseContent);
      JsonObject tmpJsonObject = tmpJsonElement.getAsJsonObject();

      String jsapiTicket = tmpJsonObject.get("jstickets").getAsString();

      // 7200 is passed as the lifetime argument of the stored ticket.
      this.configStorage.updateJsapiTicket(jsapiTicket, 7200);

    }
    return this.configStorage.getJsapiTicket();
  }

  @Override
  public WlJsapiSignature createJsapiSignature(String url)
      throws UnsupportedEncodingException, WlErrorException {

    // The decoded URL goes into the signed string, while the bean keeps the URL as it was passed
    // in, so callers see their own input.
    String urldecode = URLDecoder.decode(url, "UTF-8");
    String noncestr = RandomUtils.getRandomStr();
    // The timestamp is in seconds, and that same value is both signed and returned, so the client
    // can rebuild the same signature.
    long timestamp = System.currentTimeMillis() / 1000;
    String jsapiTicket = this.getJsapiTicket(false);

    // The fields are concatenated in the fixed order jsapi_ticket, noncestr, timestamp, url and
    // hashed with SHA-256 to a hex string.
    String signature = DigestUtils.sha256Hex("jsapi_ticket=" + jsapiTicket + "&noncestr="
        + noncestr + "&timestamp=" + timestamp + "&url=" + urldecode);

    WlJsapiSignature jsapiSignature = new WlJsapiSignature();
    jsapiSignature.setCorpId(this.configStorage.getCorpId());
    jsapiSignature.setAppKey(this.configStorage.getAppKey());
    jsapiSignature.setTimestamp(timestamp);
    jsapiSignature.setNonceStr(noncestr);
    jsapiSignature.setUrl(url);
    jsapiSignature.setSignature(signature);
    return jsapiSignature;
  }

  @Override
  public String get(String url, String queryParam) throws WlErrorException {
    return this.execute(SimpleGetRequestExecutor.create(this), url, queryParam);
  }

  @Override
  public String post(String url, String postData) throws WlErrorException {
    return this.execute(SimplePostRequestExecutor.create(this), url, postData);
  }

  @Override
  public String delete(String url, String postData ) throws WlErrorException {
    return this.execute(SimpleDeleteRequestExecutor.create(this), url, postData);
  }

  /**
   * With the default 1000 ms and 5 retries, code -1 gives sleeps of 1000, 2000, 4000, 8000 and
   * 16000 ms. A sixth failed attempt then throws RuntimeException. Token errors are retried
   * without waiting; other error codes are rethrown at once.
   */
  @Override
  public <T, E> T execute(RequestExecutor<T, E> executor, String uri, E data) throws WlErrorException {
    int retryTimes = 0;
    do {
      try {
        return this.executeInternal(executor, uri, data);
      } catch (WlErrorException e) {
        // This check runs before the error code is read, so after maxRetryTimes retries any
        // WlErrorException becomes a RuntimeException, even a non-retryable one.
        if (retryTimes + 1 > this.maxRetryTimes) {
          logger.warn("重试达到最大次数【{}】", maxRetryTimes);
          //最后一次重试失败后，直接抛出异常，不再等待
          throw new RuntimeException("华为云服务端异常，超出重试次数");
        }

        WlError error = e.getError();
        if (error.getCode() == -1) {
          // The shift doubles the wait on each retry: retryTimes 3 gives 1000 * 8 = 8000 ms.
          int sleepMillis = this.retrySleepMillis * (1 << retryTimes);
          try {
            logger.debug("华为云系统繁忙，{} ms 后重试(第{}次)", sleepMillis, retryTimes + 1);
            Thread.sleep(sleepMillis);
          } catch (InterruptedException e1) {
            throw new RuntimeException(e1);
          }
        }else if(error.getCode() == 48503) {
          try {
            logger.debug("华为云接口调用次数超过限制，{} ms 后重试(第{}次)", 1000, retryTimes + 1);
            Thread.sleep(1000);
          } catch (InterruptedException e1) {
            throw new RuntimeException(e1);
          }
        } else if (error.getCode() == 42001 || error.getCode() == 40001 || error.getCode() == 40014) {
          logger.debug("access token 已过期或无效，重试(第{}次)", retryTimes + 1);
        }
        else {
          throw e;
        }
      }

    } while (retryTimes++ < this.maxRetryTimes);

    logger.warn("重试达到最大次数【{}】", maxRetryTimes);
    throw new RuntimeException("华为云服务端异常，超出重试次数");
  }

  protected <T, E> T executeInternal(RequestExecutor<T, E> executor, String uri, E data) throws WlErrorException {

    // Only the log lines use the value from handleDataWithSecret; the executor still receives the
    // unchanged data.
    E dataForLog = DataUtils.handleDataWithSecret(data);
    
    // A token is fetched, or refreshed if the subclass finds it expired, before every single
    // attempt.
    String accessToken = WlServiceAbstractImpl.this.getAccessToken(false);

    try {
      T result = executor.execute(uri, accessToken, data);
      logger.debug("\n【请求地址】: {}\n【请求参数】：{}\n【响应数据】：{}", uri,
          dataForLog, result);
      return result;
    } catch (WlErrorException e) {
      WlError error = e.getError();
      /* 若token 过期或无效, 可能的errcode码42001, 40001, 40014, 刷新token */
      if (error.getCode() == 42001 || error.getCode() == 40001 || error.getCode() == 40014) {
        // 强制设置 access token 过期, 这样在下一次请求里就会刷新access token
        this.configStorage.expireAccessToken();
        // The error goes back to execute, whose retry counter bounds the attempts made with a new
        // token.
        throw e;
      }
      if (error.getCode() != 0) {
        logger.error("\n【请求地址】: {}\n【请求参数】：{}\n【错误信息】：{}", uri,
            dataForLog, error);
        throw new WlErrorException(error, e);
      }
      // An exception that carries code 0 is treated as success with no result, so callers can
      // receive null.
      return null;
    } catch (IOException e) {
      logger.error("\n【请求地址】: {}\n【请求参数】：{}\n【异常信息】：{}", uri,
          dataForLog, e.getMessage());
      // I/O failures are wrapped as unchecked exceptions, and execute only catches
      // WlErrorException, so they are never retried.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void setWlConfigStorage(WlConfigStorage wlConfigStorage) {
    this.configStorage = wlConfigStorage;
    // The HTTP client and proxy depend on the storage's settings, so they are rebuilt each time
    // the storage is replaced.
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
    return this;
  }

  @Override
  public WlUserService getUserService() {
    return userService;
  }

  public void setUserService(WlUserService userService) {
    this.userService = userService;
  }

  @Override
  public WlDepartmentService getDepartmentService() {
    return departmentService;
  }

  @Override
  public void setDepartmentService(WlDepartmentService departmentService) {
    this.departmentService = departmentService;
  }

  @Override
  public WlOAuth2Service getOauth2Service() {
    return oauth2Service;
  }

  @Override
  public void setOauth2Service(WlOAuth2Service oauth2Service) {
    this.oauth2Service = oauth2Service;
  }

  @Override
  public WlMessageService getMessageService() {
    return messageService;
  }

  @Override
  public void setMessageService(WlMessageService messageService) {
    this.messageService = messageService;
  }

}
