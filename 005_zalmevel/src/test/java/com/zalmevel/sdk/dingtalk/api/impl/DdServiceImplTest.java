package com.zalmevel.sdk.dingtalk.api.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.zalmevel.emobile.module.cp.api.bean.message.CpDdInteractiveCardMessage;
import com.zalmevel.emobile.module.cp.api.bean.message.CpDdMessageResult;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessTemplate;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessWorkrecord;
import com.zalmevel.emobile.module.cp.api.bean.CpProcessWorkrecordTask;
import com.zalmevel.sdk.common.limiter.redis.RedisRateLimiter;
import com.zalmevel.sdk.dingtalk.api.DdConsts;
import com.zalmevel.sdk.dingtalk.bean.DdAgent;
import com.zalmevel.sdk.dingtalk.bean.DdAttendanceApproveFinish;
import com.zalmevel.sdk.dingtalk.bean.DdAttendanceRecord;
import com.zalmevel.sdk.dingtalk.bean.DdDepart;
import com.zalmevel.sdk.dingtalk.bean.DdJsapiSignature;
import com.zalmevel.sdk.dingtalk.bean.DdMediaUploadResult;
import com.zalmevel.sdk.dingtalk.bean.DdWorkRecord;
import com.zalmevel.sdk.dingtalk.bean.im.CreateGroupRequest;
import com.zalmevel.sdk.dingtalk.bean.im.UpdateGroupRequest;
import com.zalmevel.sdk.dingtalk.bean.DdUser;
import com.zalmevel.sdk.dingtalk.bean.message.DdMessage;
import com.zalmevel.sdk.dingtalk.bean.message.DdMessageSendResult;
import com.zalmevel.sdk.dingtalk.bean.message.DdStandardCardMessage;
import com.zalmevel.sdk.dingtalk.common.http.RequestExecutor;
import com.zalmevel.sdk.dingtalk.config.DdInMemoryConfigStorage;
import com.zalmevel.sdk.dingtalk.error.DdError;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import outside.DingTalkHandler;
import outside.OutsideServers;

/**
 * 钉钉 SDK 对本地替身（stubs/outside-servers）的调用
 */
class DdServiceImplTest {

    /**
     * Started once for the class, so the tests share its port and any state the server keeps
     * between them.
     */
    static OutsideServers servers;

    DdServiceImpl service;
    DdInMemoryConfigStorage storage;

    @BeforeAll
    static void start() throws Exception {
        servers = OutsideServers.start(0);
        // Set after start because the URLs need servers.url(); the retry test confirms that
        // oapi.dingtalk.com requests are rewritten onto this base.
        System.setProperty("dingtalk.oapi.url", servers.url() + "/dingtalk/oapi");
        System.setProperty("dingtalk.api.url", servers.url() + "/dingtalk/api");
    }

    @AfterAll
    static void stop() {
        servers.stop();
    }

    @BeforeEach
    void client() {
        // A new storage per test means no token or ticket carries over; the random app key gives
        // each test its own key on the server.
        storage = new DdInMemoryConfigStorage();
        storage.setCorpId("ding-corp");
        storage.setAgentId("1001");
        storage.setAppKey("key-" + UUID.randomUUID());
        storage.setAppSecret("secret");
        service = new DdServiceImpl();
        service.setDdConfigStorage(storage);
    }

    /**
     * Creates a user on the server and returns its userid. The mobile is 138 followed by the
     * absolute value of the name's hash modulo 100000000, so one name always gives one number; a
     * remainder of 12345, for instance, yields 13812345, because nothing pads it to eight digits.
     */
    String user(String name) throws DdErrorException {
        DdUser user = new DdUser();
        user.setName(name);
        user.setMobile("138" + Math.abs(name.hashCode() % 100000000));
        return service.getUserService().create(user);
    }

    @Test
    void workNoticeProgressResultStatusBarRecall() throws Exception {
        String userId = user("张三");
        DdMessage message = new DdMessage();
        // One real user and one unknown id, so the send result can list one unread and one invalid
        // user.
        message.setToUser(userId + ",nobody");
        message.setContent("请审批");
        DdMessageSendResult sent = service.messageSend(message);
        assertNotNull(sent.getTaskId());
        // The message had no agent id; messageSend filled in 1001 from storage.
        assertEquals("1001", message.getAgentId());

        String taskId = String.valueOf(sent.getTaskId());
        // Progress and result are looked up by agent id and the task id as a string.
        assertEquals(100, service.getMessageSendProgress("1001", taskId).getProgressInPercent());
        CpDdMessageResult result = service.getMessageSendResult("1001", taskId);
        assertEquals(List.of(userId), result.getUnreadUserIdList());
        assertEquals(List.of("nobody"), result.getInvalidUserIdList());

        // Status bar update and recall succeed under agent 1001; recalling the same task under
        // agent 2002 throws with code 40035.
        service.updateStatusBar("1001", taskId, userId, "已审批", "0xFF78C06E");
        service.recallMsg(taskId, "1001");
        DdErrorException e = assertThrows(DdErrorException.class, () -> service.recallMsg(taskId, "2002"));
        assertEquals(40035, e.getError().getErrorCode());
    }

    @Test
    void jsapiSignatureUsesCachedTicket() throws Exception {
        // The expected signature is the SHA-1 hex of jsapi_ticket, noncestr, timestamp and url
        // joined as key=value pairs with &, in that order, using the ticket now cached in storage.
        DdJsapiSignature signature = service.createJsapiSignature("https://app.example/page?a=1");
        String ticket = storage.getJsapiTicket();
        assertEquals(DigestUtils.sha1Hex("jsapi_ticket=" + ticket + "&noncestr=" + signature.getNonceStr()
                + "&timestamp=" + signature.getTimestamp() + "&url=https://app.example/page?a=1"), signature.getSignature());
        // A current time in milliseconds has 13 digits, so staying below ten billion shows the
        // timestamp is in seconds.
        assertTrue(signature.getTimestamp() < 10_000_000_000L);
        service.createJsapiSignature("https://app.example/other");
        // A second signature reuses the cached ticket; passing true forces a new ticket, which
        // replaces the cached one.
        assertEquals(ticket, storage.getJsapiTicket());
        service.createJsapiSignature("https://app.example/other", true);
        assertNotEquals(ticket, storage.getJsapiTicket());
    }

    @Test
    void messageRouteByToUserAndCid() throws Exception {
        String owner = user("群主");
        // Creates a chat whose only member is the owner and returns its chat id.
        String chatId = service.getChatService().chatCreate("项目群", owner, Arrays.asList(owner));

        DdMessage toChat = new DdMessage();
        toChat.setToUser(owner);
        // With both toUser and cid set, the send yields a message id and no task id, unlike the
        // work notice above.
        toChat.setCid(chatId);
        toChat.setContent("群消息");
        DdMessageSendResult chat = service.messageSend(toChat);
        assertNotNull(chat.getMessageId());
        assertEquals(null, chat.getTaskId());

        DdMessage toConversation = new DdMessage();
        toConversation.setCid(chatId);
        // With cid and sender but no toUser, the result's receiver is the chat id itself.
        toConversation.setSender(owner);
        toConversation.setContent("会话消息");
        assertEquals(chatId, service.messageSend(toConversation).getReceiver());

        DdErrorException e = assertThrows(DdErrorException.class, () -> {
            DdMessage unknownChat = new DdMessage();
            unknownChat.setToUser(owner);
            // An unknown cid together with a toUser fails with code 40003.
            unknownChat.setCid("chat-unknown");
            service.messageSend(unknownChat);
        });
        assertEquals(40003, e.getError().getErrorCode());
    }

    @Test
    void tokenRefreshedOnExpiredAndInvalidToken() throws Exception {
        String userId = user("李四");
        String first = storage.getAccessToken();
        // After the server expires its tokens, the next call must still succeed, and storage ends
        // up with a new token.
        DingTalkHandler.expireTokens();
        assertEquals("李四", service.getUserService().get(userId).getName());
        assertNotEquals(first, storage.getAccessToken());

        // A forged token that storage treats as valid must not break the call; it is replaced by a
        // real one.
        storage.updateAccessToken("forged", 7200);
        assertEquals("李四", service.getUserService().get(userId).getName());
        assertNotEquals("forged", storage.getAccessToken());
    }

    @Test
    void retriesBusyAndLimitErrorsOnly() throws Exception {
        // A 1 ms sleep between tries keeps the retries fast.
        service.setRetrySleepMillis(1);
        AtomicInteger calls = new AtomicInteger();
        // Fails with -1 on the first call and 90018 on the second, then returns the URI it
        // received, so the rewritten URL can be checked.
        RequestExecutor<String, String> flaky = (uri, data) -> {
            int n = calls.incrementAndGet();
            if (n == 1) {
                throw new DdErrorException(DdError.builder().errorCode(-1).errorMsg("系统繁忙").build());
            }
            if (n == 2) {
                throw new DdErrorException(DdError.builder().errorCode(90018).errorMsg("超过限制").build());
            }
            return uri;
        };
        String uri = service.execute(flaky, "https://oapi.dingtalk.com/x?y=1", null);
        // Three calls show that both codes were retried.
        assertEquals(3, calls.get());
        // The oapi host is replaced by the configured base, and access_token is appended after the
        // existing y=1.
        assertTrue(uri.startsWith(servers.url() + "/dingtalk/oapi/x?y=1&access_token="));

        calls.set(0);
        RequestExecutor<String, String> failing = (u, d) -> {
            calls.incrementAndGet();
            throw new DdErrorException(DdError.builder().errorCode(60121).errorMsg("找不到该用户").build());
        };
        assertThrows(DdErrorException.class, () -> service.execute(failing, "https://oapi.dingtalk.com/x", null));
        // Code 60121 is not retried: one call, and the DdErrorException reaches the caller.
        assertEquals(1, calls.get());

        // With a limit of 2, a -1 that never goes away ends in a RuntimeException instead of
        // looping.
        service.setMaxRetryTimes(2);
        RequestExecutor<String, String> busy = (u, d) -> {
            throw new DdErrorException(DdError.builder().errorCode(-1).build());
        };
        assertThrows(RuntimeException.class, () -> service.execute(busy, "https://oapi.dingtalk.com/x", null));
        // a token error that keeps coming counts against the same limit
        RequestExecutor<String, String> badToken = (u, d) -> {
            throw new DdErrorException(DdError.builder().errorCode(40014).build());
        };
        assertThrows(RuntimeException.class, () -> service.execute(badToken, "https://oapi.dingtalk.com/x", null));
        // A URL that already carries access_token is rejected, because the service appends the
        // token itself.
        assertThrows(IllegalArgumentException.class, () -> service.get("https://oapi.dingtalk.com/x?access_token=t", null));
    }

    @Test
    void wrongAppSecretIsRefused() throws Exception {
        // A token is fetched with the right secret first; a second client with the same key and a
        // different secret must then get 40089.
        service.getAccessToken();
        DdInMemoryConfigStorage other = new DdInMemoryConfigStorage();
        other.setAppKey(storage.getAppKey());
        other.setAppSecret("guessed");
        DdServiceImpl intruder = new DdServiceImpl();
        intruder.setDdConfigStorage(other);
        DdErrorException e = assertThrows(DdErrorException.class, intruder::getAccessToken);
        assertEquals(40089, e.getError().getErrorCode());
    }

    @Test
    void robotAndCards() throws Exception {
        JsonObject robotMsg = new JsonObject();
        robotMsg.addProperty("robotCode", "robot1");
        robotMsg.addProperty("msgKey", "sampleText");
        // The key returned by sendToDdRobot is what recallDdRobotMsg takes to withdraw the
        // message.
        String key = service.getWorkRecordService().sendToDdRobot(robotMsg);
        service.recallDdRobotMsg("robot1", new String[]{key});

        DdStandardCardMessage card = new DdStandardCardMessage();
        card.setRobotCode("robot1");
        card.setCardBizId("biz-1");
        card.setReceiverUserId("u1");
        // Sending a standard card returns a process query key, and updating the same card returns
        // a non-null result.
        assertNotNull(service.sendDdStandardCardMsg(card).getProcessQueryKey());
        assertNotNull(service.updateDdStandardCardMsg(card));

        CpDdInteractiveCardMessage interactive = new CpDdInteractiveCardMessage();
        interactive.setCardTemplateId("tpl");
        interactive.setOutTrackId("track-1");
        interactive.setRobotCode("robot1");
        interactive.setOpenSpaceId("dtv1.card//IM_ROBOT.u1");
        // The interactive card send echoes outTrackId; updating track-1 works, and the same update
        // for an unknown track throws.
        assertEquals("track-1", service.sendDdInteractiveCardMsg(interactive).getOutTrackId());
        JsonObject update = new JsonObject();
        update.addProperty("outTrackId", "track-1");
        service.updateDdInteractiveCardMsg(update);
        update.addProperty("outTrackId", "track-missing");
        assertThrows(DdErrorException.class, () -> service.updateDdInteractiveCardMsg(update));
    }

    @Test
    void directoryUsersDepartmentsRolesOauth2() throws Exception {
        DdDepart depart = new DdDepart();
        depart.setName("研发部");
        depart.setParentId(1L);
        // The new department under parent 1 must come back by id and appear in the child list of
        // 1.
        Long deptId = service.getDepartmentService().create(depart);
        assertEquals("研发部", service.getDepartmentService().get(deptId).getName());
        assertTrue(service.getDepartmentService().list(1L).stream().anyMatch(d -> deptId.equals(d.getId())));

        DdUser user = new DdUser();
        user.setName("王五");
        user.setDeptIdList(List.of(deptId));
        String userId = service.getUserService().create(user);
        user.setUserid(userId);
        user.setTitle("工程师");
        // The update carries the userid returned by create and sets the title, which get reads
        // back.
        service.getUserService().update(user);
        assertEquals("工程师", service.getUserService().get(userId).getTitle());
        // unionIdToUserId maps the user's unionid back to the same userid.
        assertEquals(userId, service.getUserService().unionIdToUserId(service.getUserService().get(userId).getUnionid()));
        // With true, the listing of department 1 includes the user from the child department, with
        // the new title; with false and the extra flag it does not.
        List<DdUser> members = service.getUserService().listByDepartment(1L, true, 0);
        assertTrue(members.stream().anyMatch(u -> userId.equals(u.getUserid()) && "工程师".equals(u.getTitle())));
        assertTrue(service.getUserService().listByDepartment(1L, false, 0, true).stream().noneMatch(u -> userId.equals(u.getUserid())));
        // For deptId with the extra flag set, the first entry comes back without a title.
        assertEquals(null, service.getUserService().listByDepartment(deptId, false, 0, true).get(0).getTitle());
        // Deleting department 1, which now has a child, throws.
        assertThrows(DdErrorException.class, () -> service.getDepartmentService().delete(1L));

        // The role name includes the userid, so each run seeds a distinct role.
        long roleId = DingTalkHandler.addRole("职务", "主管" + userId);
        service.getUserService().addDdRole(userId, String.valueOf(roleId));
        // After addDdRole, the role's users are exactly this user; after removerolesforemps the
        // list is empty.
        assertEquals(List.of(userId), service.getUserService().getRoleUserIdList(roleId, 20, 0));
        assertTrue(service.getUserService().getRoleList(200, 0).stream()
                .anyMatch(g -> g.getRoles().stream().anyMatch(r -> r.getId() == roleId)));
        service.getUserService().removerolesforemps(userId, String.valueOf(roleId));
        assertEquals(List.of(), service.getUserService().getRoleUserIdList(roleId, 20, 0));

        String code = DingTalkHandler.issueAuthCode(userId);
        // The code from issueAuthCode resolves to the userid and device-<userid>; using it a
        // second time throws.
        assertArrayEquals(new String[]{userId, "device-" + userId}, service.getOauth2Service().getUserInfo(code));
        assertThrows(DdErrorException.class, () -> service.getOauth2Service().getUserInfo(code));

        service.getUserService().disableOrgAccounts(userId);
        // disableOrgAccounts sets active to FALSE; after delete, get throws.
        assertEquals(Boolean.FALSE, service.getUserService().get(userId).getActive());
        service.getUserService().delete(userId);
        assertThrows(DdErrorException.class, () -> service.getUserService().get(userId));
    }

    @Test
    void workRecordsProcessesTodos() throws Exception {
        DdWorkRecord record = new DdWorkRecord();
        record.setUserid("u-work");
        record.setTitle("报销单");
        record.setForms(Map.of("金额", "100"));
        String recordId = service.getWorkRecordService().add(record);
        // The record appears in the list queried with true and keeps its forms map; after update
        // returns true, that list is empty.
        List<DdWorkRecord> open = service.getWorkRecordService().getByUserId("u-work", 0, 10, true);
        assertEquals("100", open.get(0).getForms().get("金额"));
        assertTrue(service.getWorkRecordService().update(recordId, "报销单（已办）"));
        assertEquals(List.of(), service.getWorkRecordService().getByUserId("u-work", 0, 10, true));

        CpProcessTemplate.SaveProcessTemplateRequest request = new CpProcessTemplate.SaveProcessTemplateRequest();
        request.setName("请假");
        CpProcessTemplate.CpSaveProcessTemplate template = new CpProcessTemplate.CpSaveProcessTemplate();
        template.setSaveProcessRequest(request);
        String processCode = service.getWorkRecordService().saveProcessTemplate(template);

        CpProcessWorkrecord.CpSaveFakeProcessInstance instance = new CpProcessWorkrecord.CpSaveFakeProcessInstance();
        instance.setProcess_code(processCode);
        instance.setOriginator_user_id("u-work");
        String instanceId = service.getWorkRecordService().createProcessWorkrecord(instance);
        CpProcessWorkrecordTask.Task task = new CpProcessWorkrecordTask.Task();
        task.setUserid("u-approver");
        CpProcessWorkrecordTask.CpSaveTask saveTask = new CpProcessWorkrecordTask.CpSaveTask();
        saveTask.setProcess_instance_id(instanceId);
        saveTask.setActivity_id("act1");
        saveTask.setTasks(List.of(task));
        // Takes the task id of the first task created for the approver.
        Long taskId = service.getWorkRecordService().createProcessWorkrecordTask(saveTask).get(0).getTask_id();
        CpProcessWorkrecordTask.TaskQuery query = new CpProcessWorkrecordTask.TaskQuery();
        query.setUserid("u-approver");
        query.setStatus(0);
        // taskQuery returns raw JSON text, so the check searches for the task_id fragment; after
        // deleting by instance and activity, the fragment must be gone.
        assertTrue(service.getWorkRecordService().taskQuery(query).contains("\"task_id\":" + taskId));
        CpProcessWorkrecordTask.CpDeleteTask cancel = new CpProcessWorkrecordTask.CpDeleteTask();
        cancel.setProcess_instance_id(instanceId);
        cancel.setActivity_id("act1");
        service.getWorkRecordService().deleteProcessWorkrecordTask(cancel);
        assertTrue(!service.getWorkRecordService().taskQuery(query).contains("\"task_id\":" + taskId));

        CpProcessTemplate.DeleteProcessTemplateRequest del = new CpProcessTemplate.DeleteProcessTemplateRequest();
        del.setProcess_code(processCode);
        CpProcessTemplate.CpDeleteProcessTemplate delete = new CpProcessTemplate.CpDeleteProcessTemplate();
        delete.setRequest(del);
        service.getWorkRecordService().deleteProcessTemplate(delete);
        // Once the template is deleted, creating an instance with its process code throws.
        assertThrows(DdErrorException.class, () -> service.getWorkRecordService().createProcessWorkrecord(instance));

        JsonObject todo = new JsonObject();
        todo.addProperty("creatorId", "union-1");
        todo.addProperty("subject", "审批");
        todo.addProperty("processCode", processCode);
        String todoId = service.getWorkRecordService().sendToDoMsg(todo);
        JsonObject done = new JsonObject();
        done.addProperty("unionId", "union-1");
        done.addProperty("taskId", todoId);
        service.getWorkRecordService().doneToDoMsg(done);
        assertEquals(1, service.getWorkRecordService().queryTodoMsg(processCode, true, List.of(), null).size());
        service.getWorkRecordService().deleteToDoMsg(done);
        assertThrows(DdErrorException.class, () -> service.getWorkRecordService().deleteToDoMsg(done));
    }

    @Test
    void groupsMediaAppsAttendance() throws Exception {
        CreateGroupRequest create = new CreateGroupRequest();
        create.setTitle("项目组");
        create.setOwnerUserId("u1");
        create.setUserIds(List.of("u1", "u2"));
        // The open conversation id returned by groupCreate is what groupUpdate addresses.
        String cid = service.getImService().groupCreate(create).getOpenConversationId();
        UpdateGroupRequest update = new UpdateGroupRequest();
        update.setOpenConversationId(cid);
        update.setDelUserIds(List.of("u2"));
        assertTrue(service.getImService().groupUpdate(update));
        update.setOpenConversationId("cid-missing");
        // Updating an unknown conversation id throws.
        assertThrows(DdErrorException.class, () -> service.getImService().groupUpdate(update));

        String chatId = service.getChatService().chatCreate("旧群", "u1", List.of("u1"));
        // updateCreate is only required not to throw.
        service.getChatService().updateCreate(chatId, "新群", List.of("u3"), "u1");

        // Uploading the 5 bytes of hello as type file returns that type and a media id.
        DdMediaUploadResult media = service.getMediaService().upload("file", "a.txt", new ByteArrayInputStream("hello".getBytes()));
        assertEquals("file", media.getType());
        assertNotNull(media.getMediaId());

        DdAgent agent = new DdAgent();
        agent.setName("审批");
        Integer agentId = service.getAgentService().create(agent);
        // The new agent must be listed with its id and name.
        assertTrue(service.getAgentService().list().stream().anyMatch(a -> a.getAgentId() == agentId.longValue() && "审批".equals(a.getName())));

        String userId = user("赵六");
        // Seeds one OnDuty check record for the user, which listRecord over the following window
        // must return.
        DingTalkHandler.addCheckRecord(com.alibaba.fastjson2.JSONObject.of("userId", userId, "checkType", "OnDuty",
                "timeResult", "Normal", "workDate", "2026-12-01 00:00:00", "userCheckTime", 1764550000000L));
        List<DdAttendanceRecord> records = service.getAttendanceService().listRecord("2026-12-01 00:00:00", "2026-12-02 00:00:00", List.of(userId));
        assertEquals("OnDuty", records.get(0).getCheckType());
        DdAttendanceApproveFinish finish = new DdAttendanceApproveFinish();
        finish.setUserid(userId);
        finish.setBizType(3);
        finish.setDurationUnit("day");
        finish.setApproveId("ap1");
        // The response is JSON text that must echo duration_unit day; the same request for an
        // unknown user throws.
        assertTrue(service.attendanceApproveFinish(finish).contains("\"duration_unit\":\"day\""));
        finish.setUserid("nobody");
        assertThrows(DdErrorException.class, () -> service.attendanceApproveFinish(finish));
    }

    @Test
    void rateLimitersHoldCallsToTheirWindow() throws Exception {
        LettuceConnectionFactory redis = new LettuceConnectionFactory(System.getProperty("redis.host", "127.0.0.1"), 6379);
        redis.afterPropertiesSet();
        StringRedisTemplate template = new StringRedisTemplate(redis);
        try {
            // A random key keeps counts left by other runs out of this test's windows.
            String key = "dd-limit-" + UUID.randomUUID();
            // The recorder below groups calls into 500 ms buckets, the window size the assertion
            // assumes for this limiter.
            service.setRateLimiters(Map.of(DdConsts.RateLimit.GLOBAL, List.of(new RedisRateLimiter(template, key, 2, 500))));
            service.getAccessToken();
            List<Long> windows = new ArrayList<>();
            RequestExecutor<String, String> record = (uri, data) -> {
                // Records the 500 ms bucket of each call as millis / 500; for example, 1250 ms
                // falls in bucket 2 and 1499 ms in bucket 2 as well.
                windows.add(System.currentTimeMillis() / 500);
                return uri;
            };
            for (int i = 0; i < 5; i++) {
                service.execute(record, "https://oapi.dingtalk.com/x", null);
            }
            // 每个窗口最多 2 次：第 5 次调用至少在第 3 个窗口
            assertTrue(windows.get(4) >= windows.get(0) + 2);
        } finally {
            // destroy closes the Redis connection even when an assertion fails.
            redis.destroy();
        }
    }
}
