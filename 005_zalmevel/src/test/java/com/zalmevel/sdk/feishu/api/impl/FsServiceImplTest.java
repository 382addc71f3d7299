package com.zalmevel.sdk.feishu.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.cache.CacheConfig;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.sys.dao.SysConfigDataDao;
import com.zalmevel.emobile.module.sys.entity.SysConfigDataEntity;
import com.zalmevel.sdk.feishu.bean.FsCheckInRecord;
import com.zalmevel.sdk.feishu.bean.FsJsapiSignature;
import com.zalmevel.sdk.feishu.bean.FsRecords;
import com.zalmevel.sdk.feishu.bean.message.FsMessage;
import com.zalmevel.sdk.feishu.config.FsInMemoryConfigStorage;
import com.zalmevel.sdk.feishu.error.FsError;
import com.zalmevel.sdk.feishu.error.FsErrorException;
import com.zalmevel.sdk.feishu.http.RequestExecutor;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;

import outside.FeishuHandler;
import outside.OutsideServers;

/**
 * 飞书 SDK 对本地替身（stubs/outside-servers）的调用
 */
class FsServiceImplTest {

  /**
   * Shared by every test in the class; started before the first test and stopped after the last.
   */
  static OutsideServers servers;

  FsServiceImpl service;
  FsInMemoryConfigStorage storage;

  @BeforeAll
  static void start() throws Exception {
    servers = OutsideServers.start(0);
    // Both base URLs are set before any test builds a service, so every Feishu request in this
    // class goes to the local servers.
    System.setProperty("feishu.open.url", servers.url() + "/feishu/open");
    System.setProperty("feishu.www.url", servers.url() + "/feishu/www");
  }

  @AfterAll
  static void stop() {
    servers.stop();
  }

  @BeforeEach
  void client() {
    // A new storage per test means no access token, jsapi ticket or rate-limit wait carries over
    // from an earlier test.
    storage = new FsInMemoryConfigStorage();
    storage.setCorpId("fs-corp");
    storage.setAppKey("cli_" + UUID.randomUUID());
    storage.setAppSecret("secret");
    service = new FsServiceImpl();
    service.setFsConfigStorage(storage);
  }

  JsonObject text(String text) {
    JsonObject content = new JsonObject();
    content.addProperty("text", text);
    return content;
  }

  /**
   * Creates a chat owned by u1 and returns what the service's result map holds under "data"; the
   * cast assumes that value is the chat id as a String.
   */
  String createChat(String name) throws FsErrorException {
    JsonObject chat = new JsonObject();
    chat.addProperty("name", name);
    chat.addProperty("owner_id", "u1");
    return (String) service.fsCreateChats(chat).get("data");
  }

  @Test
  void messagesAndChats() throws Exception {
    String chatId = createChat("项目群");

    FsMessage toChat = new FsMessage();
    toChat.setChatId(chatId);
    toChat.setContent(text("群消息"));
    assertNotNull(service.messageSend(toChat).getMessageId());

    // A message with user_ids and no chat id is sent in one batch, and the server must have stored
    // the id list unchanged.
    FsMessage batch = new FsMessage();
    batch.setUserIds(List.of("u1", "u2"));
    batch.setContent(text("通知"));
    String batchId = service.messageSend(batch).getMessageId();
    assertEquals(List.of("u1", "u2"), FeishuHandler.message(batchId).getJSONArray("user_ids"));

    FsMessage single = new FsMessage();
    single.setChatId(chatId);
    single.setContent(text("im 消息"));
    // Without a sender id, messageSendForSingle sends as the app, and a chat id target is recorded
    // with receive_id_type chat_id.
    String id = service.messageSendForSingle(single).getMessageId();
    JSONObject stored = FeishuHandler.message(id);
    assertEquals("chat_id", stored.getString("receive_id_type"));
    assertEquals("app", stored.getJSONObject("sender").getString("sender_type"));

    // Deleting the same chat twice gives errcode 0 and then a non-zero errcode in the result map
    // rather than an exception; sending to the deleted chat, or creating a chat with no fields,
    // throws instead.
    assertEquals(0, service.fsDeleteChats(chatId).get(R.ERRCODE));
    assertNotEquals(0, service.fsDeleteChats(chatId).get(R.ERRCODE));
    assertThrows(FsErrorException.class, () -> service.messageSend(toChat));
    assertThrows(FsErrorException.class, () -> service.fsCreateChats(new JsonObject()));
  }

  @Test
  void jsapiSignatureOverDecodedUrl() throws Exception {
    // The URL goes in percent-encoded, but the expected value is SHA-1 hex over jsapi_ticket,
    // noncestr, timestamp and url in that order with ?a=1 decoded, so the service must decode
    // before signing.
    FsJsapiSignature signature = service.createJsapiSignature("https://app.example/p%3Fa%3D1");
    String ticket = storage.getJsapiTicket();
    assertEquals(DigestUtils.sha1Hex("jsapi_ticket=" + ticket + "&noncestr=" + signature.getNonceStr()
        + "&timestamp=" + signature.getTimestamp() + "&url=https://app.example/p?a=1"), signature.getSignature());
    // The timestamp must be in milliseconds: 1_000_000_000_000 ms falls in 2001, while the current
    // time in seconds is far below it.
    assertTrue(signature.getTimestamp() > 1_000_000_000_000L);
    assertEquals(storage.getAppKey(), signature.getAgentId());
    // A second signature request must leave a different ticket in storage than the first one did.
    service.createJsapiSignature("https://app.example/p");
    assertNotEquals(ticket, storage.getJsapiTicket());
  }

  @Test
  void cardsApprovalsEmployeeTypesAttendance() throws Exception {
    FsMessage card = new FsMessage();
    card.setUserId("u1");
    card.setMsgType("interactive");
    card.setContent(new JsonObject());
    // An interactive card to u1 whose id is then marked done (0 expected) and urged to u1, which
    // the server records in the message's urgent list.
    String messageId = service.messageSendForSingle(card).getMessageId();
    assertEquals(0, service.doneInteractiveMessage(new JsonObject(), messageId));
    JsonObject urgent = new JsonObject();
    JsonArray users = new JsonArray();
    users.add("u1");
    urgent.add("user_id_list", users);
    service.msgUrgent4Fs(messageId, urgent);
    assertEquals(List.of("u1"), FeishuHandler.message(messageId).getJSONArray("urgent"));
    // Marking an unknown message id done throws rather than returning a non-zero code.
    assertThrows(FsErrorException.class, () -> service.doneInteractiveMessage(new JsonObject(), "om_missing"));

    JsonObject todo = new JsonObject();
    todo.addProperty("approval_name", "请假");
    String todoId = service.sendToDoMsg(todo);
    JsonObject done = new JsonObject();
    done.addProperty("message_id", todoId);
    done.addProperty("status", "APPROVED");
    assertEquals(todoId, service.doneToDoMsg(done));

    assertEquals(5, service.getEmployeeTypeEnums().getAsJsonArray("items").size());

    // Check times are Unix seconds, from local 2026-12-01 09:00. The second flow is 9 * 3600 =
    // 32400 s later (18:00), outside the query window day - 60 to day + 60, so only the 09:00 flow
    // with location 总部 comes back.
    long day = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-01 09:00").getTime() / 1000;
    FeishuHandler.addFlow(JSONObject.of("user_id", "e1", "check_time", String.valueOf(day), "location_name", "总部"));
    FeishuHandler.addFlow(JSONObject.of("user_id", "e1", "check_time", String.valueOf(day + 9 * 3600)));
    List<FsCheckInRecord> flows = service.attendanceRecord(1, String.valueOf(day - 60), String.valueOf(day + 60), List.of("e1"));
    assertEquals(1, flows.size());
    assertEquals("总部", flows.get(0).getLocation_name());
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    // The Date overload works by whole days: 2026-12-01 yields one daily record whose check-out is
    // the 18:00 flow, and 2026-12-02, with no flows, yields an empty list.
    List<FsRecords> tasks = service.attendanceRecord(1, sdf.parse("2026-12-01"), sdf.parse("2026-12-01"), List.of("e1"));
    assertEquals(1, tasks.size());
    assertEquals(String.valueOf(day + 9 * 3600), tasks.get(0).getCheck_out_record().getCheck_time());
    assertEquals(List.of(), service.attendanceRecord(1, sdf.parse("2026-12-02"), sdf.parse("2026-12-02"), List.of("e1")));
  }

  @Test
  void tokenRefreshedOnExpiredToken() throws Exception {
    createChat("a");
    String first = storage.getAccessToken();
    // After the server expires every token it issued, the next call must fetch a new token rather
    // than fail, leaving a different value in storage.
    FeishuHandler.expireTokens();
    createChat("b");
    assertNotEquals(first, storage.getAccessToken());

    // Retries wait only 1 ms, so the retry path below runs quickly.
    service.setRetrySleepMillis(1);
    AtomicInteger calls = new AtomicInteger();
    // Throws error 20001 on the first call and returns the token it was handed on later calls.
    // execute must catch the error, obtain a new token and call again, so the result differs from
    // the token stored beforehand and the executor runs exactly twice.
    RequestExecutor<String, String> stale = (uri, token, data) -> {
      if (calls.incrementAndGet() == 1) {
        throw new FsErrorException(new FsError(20001, "token invalid"));
      }
      return token;
    };
    String second = storage.getAccessToken();
    // This executor never uses the URI, so no request reaches that address.
    assertNotEquals(second, service.execute(stale, "https://open.feishu.cn/open-apis/x", null));
    assertEquals(2, calls.get());
  }

  @Test
  void frequencyLimitWaitsForReset() throws Exception {
    // The warm-up call takes the token fetch out of the way before the limit is lowered, so the
    // timed loop counts only chat creations.
    createChat("warm-up");
    FeishuHandler.setRateLimit(1);
    try {
      long start = System.currentTimeMillis();
      for (int i = 0; i < 3; i++) {
        createChat("c" + i);
      }
      // With the server limit at 1, three chat creations in a row must take at least a second,
      // which holds only if the client waits for the limit to reset instead of failing.
      assertTrue(System.currentTimeMillis() - start >= 1000);
    } finally {
      // Restores the limit even if the loop throws, because the servers are shared by every test
      // in the class.
      FeishuHandler.setRateLimit(1000);
    }
  }

  @Test
  void userTokenUsedForItsOwnSendOnly() throws Exception {
    LettuceConnectionFactory redis = new LettuceConnectionFactory(System.getProperty("redis.host", "127.0.0.1"), 6379);
    redis.afterPropertiesSet();
    RedisTemplate<String, Object> template = new CacheConfig().emobileRedisTemplate(redis);
    template.afterPropertiesSet();
    // Sets the config flag emobile.msgUserToUser4FS to 1, served by a SysConfigDataDao whose
    // queryAll returns only this entry.
    SysConfigDataEntity userToUser = new SysConfigDataEntity();
    userToUser.setDataTag("emobile.msgUserToUser4FS");
    userToUser.setDataValue("1");
    GenericApplicationContext context = new GenericApplicationContext();
    context.registerBean(CacheConfig.EMOBILE_REDIS_TEMPLATE, RedisTemplate.class, () -> template);
    context.registerBean(SysConfigDataDao.class, () -> new SysConfigDataDao() {
      @Override
      public List<SysConfigDataEntity> queryAll() {
        return List.of(userToUser);
      }

      @Override
      public Map<String, String> getDDUrlMapping() {
        return null;
      }
    });
    context.refresh();
    // The current global context is kept so the finally block can put it back; the minimal context
    // installed next lets the cache and config utilities find the Redis template and the DAO.
    ApplicationContext previous = SpringApplicationContext.getApplicationContext();
    new SpringApplicationContext().setApplicationContext(context);
    // Config data is cached in memory, so the cache time is cleared to make the next read load the
    // flag from the new DAO.
    resetConfigCache();
    String sender = "ou_" + UUID.randomUUID();
    try {
      // Seeds a refresh token for the sender, with a timeout of 600. The user send must exchange
      // it for a user access token, which must then be in the cache.
      CommonCacheUtils.makeCacheWithTimeout(CommonCacheModule.CP_USER_ACCESS_TOKEN, "cp_user_refresh_token_" + sender,
          FeishuHandler.issueRefreshToken("user-" + sender), 600);
      FsMessage mine = new FsMessage();
      mine.setUserId("u2");
      mine.setSenderId(sender);
      mine.setContent(text("以用户身份"));
      String id = service.messageSendForSingle(mine).getMessageId();
      // With a sender id, the message goes out as that user: the server records the user id bound
      // to the refresh token.
      assertEquals("user-" + sender, FeishuHandler.message(id).getJSONObject("sender").getString("id"));
      assertNotNull(CommonCacheUtils.getCache(CommonCacheModule.CP_USER_ACCESS_TOKEN, "cp_user_access_token_" + sender));

      FsMessage v4 = new FsMessage();
      v4.setUserIds(List.of("u2"));
      v4.setContent(text("v4"));
      // messageSend with a user list, and messageSendForSingle without a sender id, must both
      // still send as the app, even with the flag on and a user token cached.
      assertEquals("app", FeishuHandler.message(service.messageSend(v4).getMessageId()).getJSONObject("sender").getString("id"));
      FsMessage app = new FsMessage();
      app.setUserId("u2");
      app.setContent(text("以应用身份"));
      String appId = service.messageSendForSingle(app).getMessageId();
      assertEquals("app", FeishuHandler.message(appId).getJSONObject("sender").getString("id"));
    } finally {
      // Removes both cache entries and puts the prior context back. The config cache is cleared
      // again so later reads don't see this test's flag; only then are the context and Redis
      // connection closed.
      CommonCacheUtils.removeCache(CommonCacheModule.CP_USER_ACCESS_TOKEN, "cp_user_access_token_" + sender);
      CommonCacheUtils.removeCache(CommonCacheModule.CP_USER_ACCESS_TOKEN, "cp_user_refresh_token_" + sender);
      new SpringApplicationContext().setApplicationContext(previous);
      resetConfigCache();
      context.close();
      redis.destroy();
    }
  }

  /**
   * 配置数据在内存中缓存 5 秒，换了配置来源后让下次读取重新加载
   */
  static void resetConfigCache() throws Exception {
    // Writes 0 into the private static cacheTime field by reflection, using a null instance
    // because the field is static.
    Field cacheTime = ConfigDataCacheUtil.class.getDeclaredField("cacheTime");
    cacheTime.setAccessible(true);
    cacheTime.setLong(null, 0L);
  }
}
