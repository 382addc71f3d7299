/*
 * Exercises the WeLink client WlServiceImpl against local servers from OutsideServers; the API
 * prefix is set on each storage rather than through a system property. Each test builds a fresh
 * storage with a random app key and a 1 ms retry sleep. After each test, failNext(0, 0) clears any
 * injected failure codes so they cannot leak into the next test. Helpers create departments and
 * users through the department and user services. The tests then check server state through
 * WeLinkHandler, token refresh on expiry codes, retry limits, codes treated as success, and
 * paging.
 */
package com.zalmevel.sdk.welink.api.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.zalmevel.sdk.welink.bean.WlDepart;
import com.zalmevel.sdk.welink.bean.WlJsapiSignature;
import com.zalmevel.sdk.welink.bean.WlUser;
import com.zalmevel.sdk.welink.bean.message.WlMessage;
import com.zalmevel.sdk.welink.config.WlInMemoryConfigStorage;
import com.zalmevel.sdk.welink.error.WlErrorException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import outside.OutsideServers;
import outside.WeLinkHandler;

/**
 * 微链 SDK 对本地替身（stubs/outside-servers）的调用
 */
class WlServiceImplTest {

    /**
     * Started once for the class; every storage built here points at its /welink path.
     */
    static OutsideServers servers;

    WlServiceImpl service;
    WlInMemoryConfigStorage storage;

    @BeforeAll
    static void start() throws Exception {
        servers = OutsideServers.start(0);
    }

    @AfterAll
    static void stop() {
        servers.stop();
    }

    @BeforeEach
    void client() {
        storage = new WlInMemoryConfigStorage();
        storage.setCorpId("tenant-1");
        storage.setAppKey("key-" + UUID.randomUUID());
        storage.setAppSecret("secret");
        storage.setApiUrlPrefix(servers.url() + "/welink");
        service = new WlServiceImpl();
        service.setWlConfigStorage(storage);
        // Retries wait only 1 ms, which keeps the failure-injection tests fast.
        service.setRetrySleepMillis(1);
    }

    @AfterEach
    void noFaults() {
        WeLinkHandler.failNext(0, 0);
    }

    String depart(String parentCode, String name) throws WlErrorException {
        WlDepart depart = new WlDepart();
        depart.setParentCode(parentCode);
        depart.setDeptNameCn(name);
        // Parent "0" places the new department at the top level; create returns the new department
        // code.
        return service.getDepartmentService().create(depart);
    }

    String user(String deptCode, String name) throws WlErrorException {
        WlUser user = new WlUser();
        user.setDeptCode(deptCode);
        user.setUserNameCn(name);
        // Builds the number from the name: hashCode % 100000000 keeps at most eight digits and
        // Math.abs removes the sign, so the same name always maps to the same number.
        user.setMobileNumber("+86-138" + Math.abs(name.hashCode() % 100000000));
        return service.getUserService().create(user);
    }

    @SuppressWarnings("unchecked")
    List<String> departCodes(String deptCode, String recursiveflag, int pageNo) throws WlErrorException {
        Map<String, Object> page = service.getDepartmentService().list(deptCode, recursiveflag, pageNo);
        // Returns the codes from one page of list(); the unchecked cast assumes "departs" holds
        // WlDepart objects.
        return ((List<WlDepart>) page.get("departs")).stream().map(WlDepart::getDeptCode).collect(Collectors.toList());
    }

    @Test
    void departmentUserCardAndTodo() throws Exception {
        String deptCode = depart("0", "研发部");
        String userId = user(deptCode, "张三");
        assertTrue(departCodes("0", "0", 1).contains(deptCode));
        // With true, the listing returns the single user with userNameCn filled in.
        List<WlUser> users = service.getUserService().listByDepartment(deptCode, true);
        assertEquals(List.of(userId), users.stream().map(WlUser::getUserId).collect(Collectors.toList()));
        assertEquals("张三", users.get(0).getUserNameCn());

        WlMessage card = new WlMessage();
        card.setToUserList(List.of(userId));
        card.setMsgRange("0");
        card.setMsgTitle("审批提醒");
        card.setMsgContent("请审批");
        card.setUrlType("html");
        card.setUrlPath("https://app.example/m");
        // A card send must return code "0", and the newest card the server holds must carry this
        // title.
        assertEquals("0", service.getMessageService().messageSend(card).getCode());
        assertEquals("审批提醒", WeLinkHandler.cards().get(WeLinkHandler.cards().size() - 1).getString("msgTitle"));

        String taskId = "T-" + UUID.randomUUID();
        JsonObject todo = new JsonObject();
        todo.addProperty("taskId", taskId);
        todo.addProperty("taskTitle", "请审批");
        todo.addProperty("userId", userId);
        service.getMessageService().sendToDoMsg(todo);
        assertTrue(WeLinkHandler.todos().containsKey(taskId));
        service.getMessageService().deleteToDoMsg(todo);
        assertTrue(!WeLinkHandler.todos().containsKey(taskId));
        WlErrorException e = assertThrows(WlErrorException.class, () -> service.getMessageService().deleteToDoMsg(todo));
        assertEquals(47302, e.getError().getCode());
    }

    @Test
    void departmentAndUserMaintenance() throws Exception {
        String parent = depart("0", "总部");
        String deptCode = depart(parent, "财务部");
        WlDepart depart = service.getDepartmentService().get(deptCode);
        // A child of a top-level department reports level "2", and its parent then reports 1 for
        // hasChildDept.
        assertEquals("2", depart.getDeptLevel());
        assertEquals(1, service.getDepartmentService().get(parent).getHasChildDept());
        depart.setDeptNameCn("财务中心");
        service.getDepartmentService().update(depart);
        assertEquals("财务中心", service.getDepartmentService().get(deptCode).getDeptNameCn());

        String userId = user(deptCode, "李四");
        WlUser user = service.getUserService().get(userId);
        user.setUserNameEn("Li Si");
        // The general update sets the English name, and the mobile number needs its own call; the
        // re-read must show both changes.
        service.getUserService().update(user);
        user.setMobileNumber("+86-13900000000");
        service.getUserService().userUpdateWlMobile(user);
        WlUser read = service.getUserService().get(userId);
        assertEquals("Li Si", read.getUserNameEn());
        assertEquals("+86-13900000000", read.getMobileNumber());
        // With false, the listing still returns the user but leaves userNameCn unset, so the
        // mapped list is [null].
        assertEquals(Collections.singletonList(null), service.getUserService().listByDepartment(deptCode, false)
                .stream().map(WlUser::getUserNameCn).collect(Collectors.toList()));

        // A department that still holds a user cannot be deleted (47005). After delete(userId,
        // other) removes both users, the department can go, and all three then read as missing
        // (47201 for users, 47003 for the department).
        WlErrorException e = assertThrows(WlErrorException.class, () -> service.getDepartmentService().delete(deptCode));
        assertEquals(47005, e.getError().getCode());
        String other = user(deptCode, "赵六");
        service.getUserService().delete(userId, other);
        service.getDepartmentService().delete(deptCode);
        e = assertThrows(WlErrorException.class, () -> service.getUserService().get(userId));
        assertEquals(47201, e.getError().getCode());
        e = assertThrows(WlErrorException.class, () -> service.getUserService().get(other));
        assertEquals(47201, e.getError().getCode());
        e = assertThrows(WlErrorException.class, () -> service.getDepartmentService().get(deptCode));
        assertEquals(47003, e.getError().getCode());
    }

    @Test
    void tokenJsapiSignatureAndSignIn() throws Exception {
        // The stored token is reused until true forces a new fetch.
        String token = service.getAccessToken();
        assertEquals(token, service.getAccessToken());
        assertNotEquals(token, service.getAccessToken(true));

        // The signature keeps the URL exactly as given, yet the server verifies it against the
        // decoded URL, so the service must decode before signing.
        WlJsapiSignature signature = service.createJsapiSignature("https://app.example/page%3Fa%3D1");
        assertEquals("https://app.example/page%3Fa%3D1", signature.getUrl());
        assertTrue(WeLinkHandler.checkJsapiSignature("https://app.example/page?a=1", signature.getNonceStr(),
                signature.getTimestamp(), signature.getSignature()));

        String userId = user(depart("0", "行政部"), "王五");
        // An auth code issued for the user resolves to the pair [userId, corpId].
        assertArrayEquals(new String[]{userId, "tenant-1"},
                service.getOauth2Service().getUserInfo(WeLinkHandler.issueAuthCode(userId)));

        // Right key but wrong secret, and no corp id: the token fetch fails with 40013.
        WlInMemoryConfigStorage wrong = new WlInMemoryConfigStorage();
        wrong.setAppKey(storage.getAppKey());
        wrong.setAppSecret("other");
        wrong.setApiUrlPrefix(storage.getApiUrlPrefix());
        service.setWlConfigStorage(wrong);
        WlErrorException e = assertThrows(WlErrorException.class, () -> service.getAccessToken());
        assertEquals(40013, e.getError().getCode());
    }

    @Test
    void refreshesTokenOnExpiryCodes() throws Exception {
        String deptCode = depart("0", "市场部");
        String token = storage.getAccessToken();

        // Three routes to a stale token: the server expires every token, storage holds a token the
        // server never issued, or one 40014 reply. Each time the read must still go through and
        // leave a new token in storage.
        WeLinkHandler.expireTokens();
        assertEquals("市场部", service.getDepartmentService().get(deptCode).getDeptNameCn());
        assertNotEquals(token, storage.getAccessToken());

        storage.updateAccessToken("unknown", 7200);
        service.getDepartmentService().get(deptCode);
        assertNotEquals("unknown", storage.getAccessToken());

        token = storage.getAccessToken();
        WeLinkHandler.failNext(40014, 1);
        service.getDepartmentService().get(deptCode);
        assertNotEquals(token, storage.getAccessToken());
    }

    @Test
    void retriesBusyAndLimitCodes() throws Exception {
        String deptCode = depart("0", "运营部");
        // Two -1 replies, and separately one 48503 reply, are retried until the call succeeds.
        WeLinkHandler.failNext(-1, 2);
        assertEquals("运营部", service.getDepartmentService().get(deptCode).getDeptNameCn());
        WeLinkHandler.failNext(48503, 1);
        assertEquals("运营部", service.getDepartmentService().get(deptCode).getDeptNameCn());

        // With at most 2 retries, three -1 replies exhaust them and a RuntimeException escapes.
        service.setMaxRetryTimes(2);
        WeLinkHandler.failNext(-1, 3);
        assertThrows(RuntimeException.class, () -> service.getDepartmentService().get(deptCode));
        // token errors count against the same limit
        WeLinkHandler.failNext(40014, 5);
        assertThrows(RuntimeException.class, () -> service.getDepartmentService().get(deptCode));
    }

    @Test
    void codes47009And47012CountAsSuccess() throws Exception {
        // One 47009 or 47012 reply makes delete return normally. With nothing injected, the
        // server's own reply for an unknown user, 47201, throws.
        WeLinkHandler.failNext(47009, 1);
        service.getUserService().delete("nobody");
        WeLinkHandler.failNext(47012, 1);
        service.getUserService().delete("nobody");
        WlErrorException e = assertThrows(WlErrorException.class, () -> service.getUserService().delete("nobody"));
        assertEquals(47201, e.getError().getCode());
    }

    @Test
    void pagesByHasMoreAndFullPages() throws Exception {
        String parent = depart("0", "分公司");
        // 101 children plus one grandchild under the first child. Recursive listing ("1") holds
        // 102 departments: page 1 has hasMore 1, and page 2 has 2 departs with hasMore 0, which
        // fits 100 per page. Non-recursive page 2 holds only the 101st child.
        for (int i = 0; i < 101; i++) {
            depart(parent, "网点" + i);
        }
        String child = departCodes(parent, "0", 1).get(0);
        depart(child, "柜台");
        Map<String, Object> first = service.getDepartmentService().list(parent, "1", 1);
        assertEquals(1, first.get("hasMore"));
        assertEquals(1, first.get("pageNo"));
        Map<String, Object> second = service.getDepartmentService().list(parent, "1", 2);
        assertEquals(0, second.get("hasMore"));
        assertEquals(2, ((List<?>) second.get("departs")).size());
        assertEquals(1, departCodes(parent, "0", 2).size());

        for (int i = 0; i < 51; i++) {
            user(child, "员工" + i);
        }
        // All 51 users must come back from the single listByDepartment call, whatever page size
        // the server uses.
        assertEquals(51, service.getUserService().listByDepartment(child, true).size());
    }
}
