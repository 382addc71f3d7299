/*
 * Stand-in for the DingTalk open API (oapi.dingtalk.com and api.dingtalk.com) as the web app's
 * DingTalk SDK calls it. Mounted under /dingtalk: point dingtalk.oapi.url at <server>/dingtalk/oapi
 * and dingtalk.api.url at <server>/dingtalk/api.
 * It issues access tokens for an app key (the first secret seen for a key is the right one), checks
 * them on every call (oapi: ?access_token=, errcode 40014 unknown / 42001 expired; api: header
 * x-acs-dingtalk-access-token, HTTP 401), and keeps in memory: jsapi tickets, users, departments,
 * chats and their messages, work notices with their recipients, read state, recall and status bar,
 * media, auth codes, roles, work records, process instances and tasks, to-dos, robot messages,
 * cards, apps, scene groups, attendance records and approvals. Answers use the API's envelopes.
 * Test hooks (static): expireTokens(), issueAuthCode(userid), addRole(group, role), addCheckRecord(record), workNotice(taskId).
 */
package outside;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DingTalkHandler implements HttpHandler {

    public static final String CONTEXT = "/dingtalk";

    private static final Map<String, String> APPS = new ConcurrentHashMap<>();
    private static final Map<String, long[]> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();
    private static final Map<Long, JSONObject> DEPTS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> CHATS = new ConcurrentHashMap<>();
    private static final Map<Long, JSONObject> TASKS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> MEDIA = new ConcurrentHashMap<>();
    private static final Map<String, String> AUTH_CODES = new ConcurrentHashMap<>();
    private static final Map<Long, JSONObject> ROLES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> RECORDS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> STORE = new ConcurrentHashMap<>();
    private static final List<JSONObject> CHECK_RECORDS = new ArrayList<>();
    private static final List<JSONObject> CONVERSATION_MESSAGES = new ArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(1000);

    static {
        DEPTS.put(1L, JSONObject.of("dept_id", 1L, "name", "root", "parent_id", 0L));
    }

    /** Makes every issued token expired, as the platform does after its lifetime. */
    public static void expireTokens() {
        TOKENS.values().forEach(t -> t[0] = 0);
    }

    /** An in-app auth code for a user, as the client JSAPI would get it. */
    public static String issueAuthCode(String userid) {
        String code = UUID.randomUUID().toString().replace("-", "");
        AUTH_CODES.put(code, userid);
        return code;
    }

    /** A sent work notice as stored (agent_id, users, msg), null if none. */
    public static JSONObject workNotice(long taskId) {
        return TASKS.get(taskId);
    }

    public static long addRole(String groupName, String roleName) {
        long id = IDS.incrementAndGet();
        ROLES.put(id, JSONObject.of("id", id, "name", roleName, "groupName", groupName, "users", new JSONArray()));
        return id;
    }

    public static void addCheckRecord(JSONObject record) {
        synchronized (CHECK_RECORDS) {
            CHECK_RECORDS.add(record);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        Map<String, String> q = OutsideServers.query(ex);
        String raw = ex.getRequestMethod().equals("GET") ? "" : OutsideServers.body(ex);
        boolean api = path.startsWith("/api/");
        if (path.equals("/oapi/gettoken")) {
            String key = q.get("appkey");
            String secret = APPS.computeIfAbsent(key == null ? "" : key, k -> q.get("appsecret"));
            if (key == null || key.isEmpty() || secret == null || !secret.equals(q.get("appsecret"))) {
                ok(ex, JSONObject.of("errcode", 40089, "errmsg", "不合法的corpid或corpsecret"));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(token, new long[]{System.currentTimeMillis() + 7200_000L});
            ok(ex, JSONObject.of("errcode", 0, "errmsg", "ok", "access_token", token, "expires_in", 7200));
            return;
        }
        String token = api ? ex.getRequestHeaders().getFirst("x-acs-dingtalk-access-token") : q.get("access_token");
        long[] expiresAt = token == null ? null : TOKENS.get(token);
        if (expiresAt == null || expiresAt[0] < System.currentTimeMillis()) {
            int code = expiresAt == null ? 40014 : 42001;
            if (api) {
                OutsideServers.json(ex, 401, JSONObject.of("code", "InvalidAuthentication", "message", "不合法的access_token " + code).toString());
            } else {
                ok(ex, JSONObject.of("errcode", code, "errmsg", expiresAt == null ? "不合法的access_token" : "access_token已过期"));
            }
            return;
        }
        JSONObject body = raw.isEmpty() || raw.charAt(0) != '{' ? new JSONObject() : JSON.parseObject(raw);
        JSONObject r = route(ex.getRequestMethod(), path.substring(api ? "/api/v1.0".length() : "/oapi".length()), q, body, raw, ex);
        if (api && r.containsKey("errcode")) {
            OutsideServers.json(ex, 400, JSONObject.of("code", "InvalidParameter", "message", r.getString("errmsg")).toString());
        } else {
            ok(ex, r);
        }
    }

    private static void ok(HttpExchange ex, JSONObject r) throws IOException {
        OutsideServers.json(ex, 200, r.toString());
    }

    private static JSONObject ok(Object... kv) {
        JSONObject r = JSONObject.of("errcode", 0, "errmsg", "ok");
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    private static JSONObject err(int code, String msg) {
        return JSONObject.of("errcode", code, "errmsg", msg);
    }

    private static String id() {
        return String.valueOf(IDS.incrementAndGet());
    }

    private static JSONObject route(String method, String p, Map<String, String> q, JSONObject b, String raw, HttpExchange ex) throws IOException {
        switch (method + " " + p) {
            case "GET /get_jsapi_ticket":
                return ok("ticket", "ticket-" + UUID.randomUUID(), "expires_in", 7200);
            // ---- users ----
            case "POST /topapi/v2/user/create": {
                String userid = b.containsKey("userid") ? b.getString("userid") : id();
                if (USERS.containsKey(userid)) {
                    return err(60102, "UserID在公司中已存在");
                }
                b.put("userid", userid);
                b.put("unionid", "union-" + userid);
                b.putIfAbsent("dept_id_list", JSONArray.of(1L));
                b.putIfAbsent("active", true);
                USERS.put(userid, b);
                return ok("result", JSONObject.of("userid", userid));
            }
            case "POST /topapi/v2/user/get": {
                JSONObject u = USERS.get(b.getString("userid"));
                return u == null ? err(60121, "找不到该用户") : ok("result", u);
            }
            case "POST /topapi/v2/user/update": {
                JSONObject u = USERS.get(b.getString("userid"));
                if (u == null) {
                    return err(60121, "找不到该用户");
                }
                u.putAll(b);
                return ok();
            }
            case "POST /topapi/v2/user/delete":
                return USERS.remove(b.getString("userid")) == null ? err(60121, "找不到该用户") : ok();
            case "POST /topapi/user/getbyunionid":
                for (JSONObject u : USERS.values()) {
                    if (u.getString("unionid").equals(b.getString("unionid"))) {
                        return ok("result", JSONObject.of("userid", u.getString("userid")));
                    }
                }
                return err(60121, "找不到该用户");
            case "GET /user/listbypage":
            case "GET /user/simplelist": {
                long dept = Long.parseLong(q.get("department_id"));
                boolean child = Boolean.parseBoolean(q.get("fetch_child"));
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject u : USERS.values()) {
                    for (Object d : u.getJSONArray("dept_id_list")) {
                        if (inDept(((Number) d).longValue(), dept, child)) {
                            all.add(p.endsWith("simplelist") ? JSONObject.of("userid", u.get("userid"), "name", u.get("name")) : u);
                            break;
                        }
                    }
                }
                all.sort((x, y) -> x.getString("userid").compareTo(y.getString("userid")));
                int off = Integer.parseInt(q.getOrDefault("offset", "0"));
                int size = Integer.parseInt(q.getOrDefault("size", "100"));
                List<JSONObject> page = all.subList(Math.min(off, all.size()), Math.min(off + size, all.size()));
                return ok("hasMore", off + size < all.size(), "userlist", page);
            }
            case "POST /topapi/v2/user/getuserinfo": {
                String userid = AUTH_CODES.remove(b.getString("code"));
                return userid == null ? err(40078, "不存在的临时授权码")
                        : ok("result", JSONObject.of("userid", userid, "device_id", "device-" + userid, "unionid", "union-" + userid));
            }
            case "POST /topapi/smartwork/hrm/employee/v2/update": {
                JSONObject param = b.getJSONObject("param");
                JSONObject u = param == null ? null : USERS.get(param.getString("userid"));
                if (u == null) {
                    return err(60121, "找不到该用户");
                }
                u.put("smartwork", param.get("groups"));
                return ok("result", true);
            }
            case "POST /contact/orgAccounts/disable":
            case "POST /contact/orgAccounts/enable": {
                JSONObject u = USERS.get(b.getString("userId"));
                if (u == null) {
                    return err(60121, "找不到该用户");
                }
                u.put("active", p.endsWith("enable"));
                return JSONObject.of("result", true);
            }
            // ---- departments ----
            case "POST /topapi/v2/department/create": {
                long deptId = IDS.incrementAndGet();
                if (!DEPTS.containsKey(b.getLongValue("parent_id", 1L))) {
                    return err(60003, "部门不存在");
                }
                b.put("dept_id", deptId);
                b.putIfAbsent("parent_id", 1L);
                DEPTS.put(deptId, b);
                return ok("result", JSONObject.of("dept_id", deptId));
            }
            case "POST /topapi/v2/department/get": {
                JSONObject d = DEPTS.get(b.getLong("dept_id"));
                return d == null ? err(60003, "部门不存在") : ok("result", d);
            }
            case "POST /topapi/v2/department/update": {
                JSONObject d = DEPTS.get(b.getLong("dept_id"));
                if (d == null) {
                    return err(60003, "部门不存在");
                }
                d.putAll(b);
                return ok();
            }
            case "POST /topapi/v2/department/delete": {
                long deptId = b.getLongValue("dept_id");
                for (JSONObject d : DEPTS.values()) {
                    if (d.getLongValue("parent_id") == deptId) {
                        return err(60006, "部门下存在子部门");
                    }
                }
                return DEPTS.remove(deptId) == null ? err(60003, "部门不存在") : ok();
            }
            case "POST /topapi/v2/department/listsub": {
                List<JSONObject> subs = new ArrayList<>();
                DEPTS.values().stream().filter(d -> d.getLongValue("parent_id") == b.getLongValue("dept_id")).forEach(subs::add);
                return ok("result", subs);
            }
            // ---- chats and messages ----
            case "POST /chat/create": {
                String chatid = "chat" + id();
                CHATS.put(chatid, JSONObject.of("name", b.get("name"), "owner", b.get("owner"), "useridlist", b.getJSONArray("useridlist"), "messages", new JSONArray()));
                return ok("chatid", chatid, "openConversationId", chatid);
            }
            case "POST /chat/update": {
                JSONObject c = CHATS.get(b.getString("chatid"));
                if (c == null) {
                    return err(40003, "群会话不存在");
                }
                if (b.containsKey("name")) {
                    c.put("name", b.get("name"));
                }
                JSONArray members = c.getJSONArray("useridlist");
                if (b.containsKey("add_useridlist")) {
                    b.getJSONArray("add_useridlist").stream().filter(u -> !members.contains(u)).forEach(members::add);
                }
                if (b.containsKey("del_useridlist")) {
                    members.removeAll(b.getJSONArray("del_useridlist"));
                }
                return ok();
            }
            case "POST /chat/send": {
                JSONObject c = CHATS.get(b.getString("chatid"));
                if (c == null) {
                    return err(40003, "群会话不存在");
                }
                String messageId = "msg" + id();
                c.getJSONArray("messages").add(JSONObject.of("messageId", messageId, "msg", b.get("msg")));
                return ok("messageId", messageId);
            }
            case "POST /message/send_to_conversation":
                synchronized (CONVERSATION_MESSAGES) {
                    CONVERSATION_MESSAGES.add(b);
                }
                return ok("receiver", b.getString("cid"));
            case "POST /topapi/message/corpconversation/asyncsend_v2": {
                JSONArray users = new JSONArray();
                if (b.getBooleanValue("to_all_user")) {
                    users.addAll(USERS.keySet());
                }
                for (String u : b.getString("userid_list") == null ? new String[0] : b.getString("userid_list").split(",")) {
                    if (!u.isEmpty() && !users.contains(u)) {
                        users.add(u);
                    }
                }
                long taskId = IDS.incrementAndGet();
                TASKS.put(taskId, JSONObject.of("agent_id", b.getString("agent_id"), "users", users, "msg", b.get("msg"), "recalled", false, "read", new JSONArray()));
                return ok("task_id", taskId, "request_id", id());
            }
            case "POST /topapi/message/corpconversation/getsendprogress": {
                JSONObject t = task(b);
                return t == null ? err(40035, "任务不存在") : ok("progress", JSONObject.of("progress_in_percent", 100, "status", 2));
            }
            case "POST /topapi/message/corpconversation/getsendresult": {
                JSONObject t = task(b);
                if (t == null) {
                    return err(40035, "任务不存在");
                }
                JSONArray invalid = new JSONArray();
                JSONArray unread = new JSONArray();
                JSONArray read = t.getJSONArray("read");
                for (Object u : t.getJSONArray("users")) {
                    (USERS.containsKey(u) ? (read.contains(u) ? new JSONArray() : unread) : invalid).add(u);
                }
                return ok("send_result", JSONObject.of("invalid_user_id_list", invalid, "unread_user_id_list", unread,
                        "read_user_id_list", read, "forbidden_user_id_list", new JSONArray(), "failed_user_id_list", new JSONArray()));
            }
            case "POST /topapi/message/corpconversation/recall": {
                JSONObject t = TASKS.get(b.getLong("msg_task_id"));
                if (t == null || !t.getString("agent_id").equals(b.getString("agent_id"))) {
                    return err(40035, "任务不存在");
                }
                t.put("recalled", true);
                return ok();
            }
            case "POST /topapi/message/corpconversation/status_bar/update": {
                JSONObject t = task(b);
                if (t == null || !t.getJSONArray("users").contains(b.getString("userid"))) {
                    return err(40035, "任务不存在");
                }
                t.put("status_bar", JSONObject.of("userid", b.get("userid"), "status_value", b.get("status_value"), "status_bg", b.get("status_bg")));
                return ok();
            }
            case "POST /media/upload": {
                String mediaId = "@media" + id();
                MEDIA.put(mediaId, raw.getBytes(StandardCharsets.ISO_8859_1));
                return ok("type", q.get("type"), "media_id", mediaId, "created_at", System.currentTimeMillis());
            }
            // ---- roles ----
            case "POST /topapi/role/list": {
                Map<String, JSONObject> groups = new java.util.TreeMap<>();
                ROLES.values().forEach(r -> groups.computeIfAbsent(r.getString("groupName"),
                        g -> JSONObject.of("groupId", (long) g.hashCode(), "name", g, "roles", new JSONArray()))
                        .getJSONArray("roles").add(JSONObject.of("id", r.get("id"), "name", r.get("name"))));
                List<JSONObject> list = new ArrayList<>(groups.values());
                int off = b.getIntValue("offset");
                int size = b.getIntValue("size", 20);
                return ok("result", JSONObject.of("hasMore", off + size < list.size(),
                        "list", list.subList(Math.min(off, list.size()), Math.min(off + size, list.size()))));
            }
            case "POST /topapi/role/simplelist": {
                JSONObject role = ROLES.get(b.getLong("role_id"));
                if (role == null) {
                    return err(40102, "角色不存在");
                }
                JSONArray list = new JSONArray();
                role.getJSONArray("users").forEach(u -> list.add(JSONObject.of("userid", u)));
                return ok("result", JSONObject.of("hasMore", false, "list", list));
            }
            case "POST /topapi/role/addrolesforemps":
            case "POST /topapi/role/removerolesforemps": {
                for (String roleId : b.getString("roleIds").split(",")) {
                    JSONObject role = ROLES.get(Long.parseLong(roleId.trim()));
                    if (role == null) {
                        return err(40102, "角色不存在");
                    }
                    for (String u : b.getString("userIds").split(",")) {
                        role.getJSONArray("users").remove(u.trim());
                        if (p.contains("/add")) {
                            role.getJSONArray("users").add(u.trim());
                        }
                    }
                }
                return ok();
            }
            // ---- attendance ----
            case "POST /attendance/listRecord": {
                JSONArray result = new JSONArray();
                synchronized (CHECK_RECORDS) {
                    for (JSONObject r : CHECK_RECORDS) {
                        String day = r.getString("workDate");
                        if (b.getJSONArray("userIds").contains(r.getString("userId"))
                                && day.compareTo(b.getString("checkDateFrom")) >= 0 && day.compareTo(b.getString("checkDateTo")) <= 0) {
                            result.add(r);
                        }
                    }
                }
                return ok("recordresult", result);
            }
            case "POST /topapi/attendance/approve/finish":
                if (!USERS.containsKey(b.getString("userid"))) {
                    return err(60121, "找不到该用户");
                }
                STORE.put("approve" + b.getString("approve_id"), b);
                return ok("result", JSONObject.of("dura_result", JSONObject.of("duration", 1.0, "duration_unit", b.get("duration_unit"))));
            // ---- work records, process instances, to-dos ----
            case "POST /topapi/workrecord/add": {
                String recordId = "record" + id();
                b.put("record_id", recordId);
                b.put("status", 0);
                JSONArray forms = b.getJSONArray("formItemList");
                b.put("forms", forms == null ? new JSONArray() : forms);
                RECORDS.put(recordId, b);
                return ok("record_id", recordId);
            }
            case "POST /topapi/workrecord/update": {
                JSONObject rec = RECORDS.get(b.getString("record_id"));
                if (rec == null) {
                    return err(40023, "待办不存在");
                }
                if (b.containsKey("title")) {
                    rec.put("title", b.get("title"));
                }
                rec.put("status", 1);
                return ok("result", true);
            }
            case "POST /topapi/workrecord/getbyuserid": {
                JSONArray list = new JSONArray();
                RECORDS.values().stream().filter(r -> b.getString("userid").equals(r.getString("userid"))
                        && r.getIntValue("status") == b.getIntValue("status")).forEach(list::add);
                int off = b.getIntValue("offset");
                int lim = b.getIntValue("limit", 50);
                return ok("records", JSONObject.of("has_more", off + lim < list.size(),
                        "list", list.subList(Math.min(off, list.size()), Math.min(off + lim, list.size()))));
            }
            case "POST /workflow/processCentres/schemas": {
                String code = b.containsKey("processCode") ? b.getString("processCode") : "PROC-" + id();
                STORE.put("schema" + code, b);
                return JSONObject.of("result", JSONObject.of("processCode", code));
            }
            case "POST /topapi/process/delete": {
                String code = b.getJSONObject("request").getString("process_code");
                return STORE.remove("schema" + code) == null ? err(40060, "模板不存在") : ok();
            }
            case "POST /topapi/process/workrecord/create": {
                JSONObject req = b.getJSONObject("request");
                if (!STORE.containsKey("schema" + req.getString("process_code"))) {
                    return err(40060, "模板不存在");
                }
                String instanceId = "inst" + id();
                STORE.put("inst" + instanceId, req);
                return ok("result", JSONObject.of("process_instance_id", instanceId));
            }
            case "POST /workflow/processCentres/instances": {
                if (!STORE.containsKey("schema" + b.getString("processCode"))) {
                    return err(40060, "模板不存在");
                }
                String instanceId = "inst" + id();
                STORE.put("inst" + instanceId, b);
                return JSONObject.of("result", JSONObject.of("instanceId", instanceId));
            }
            case "PUT /workflow/processCentres/instances":
            case "POST /topapi/process/workrecord/update": {
                JSONObject req = b.containsKey("request") ? b.getJSONObject("request") : b;
                String instanceId = req.containsKey("process_instance_id") ? req.getString("process_instance_id") : req.getString("processInstanceId");
                JSONObject inst = STORE.get("inst" + instanceId);
                if (inst == null) {
                    return err(40061, "实例不存在");
                }
                inst.put("status", req.get("status"));
                inst.put("result", req.get("result"));
                return ok("result", true);
            }
            case "POST /topapi/process/workrecord/task/create": {
                JSONObject req = b.getJSONObject("request");
                if (!STORE.containsKey("inst" + req.getString("process_instance_id"))) {
                    return err(40061, "实例不存在");
                }
                JSONArray tasks = new JSONArray();
                for (Object o : req.getJSONArray("tasks")) {
                    JSONObject t = (JSONObject) o;
                    long taskId = IDS.incrementAndGet();
                    STORE.put("task" + taskId, JSONObject.of("userid", t.get("userid"), "url", t.get("url"), "status", "NEW",
                            "process_instance_id", req.get("process_instance_id"), "activity_id", req.get("activity_id")));
                    tasks.add(JSONObject.of("userid", t.get("userid"), "task_id", taskId));
                }
                return ok("tasks", tasks);
            }
            case "POST /topapi/process/workrecord/task/update": {
                for (Object o : b.getJSONObject("request").getJSONArray("tasks")) {
                    JSONObject t = STORE.get("task" + ((JSONObject) o).getLong("task_id"));
                    if (t == null) {
                        return err(40062, "任务不存在");
                    }
                    t.put("status", ((JSONObject) o).get("status"));
                    t.put("result", ((JSONObject) o).get("result"));
                }
                return ok("result", true);
            }
            case "POST /topapi/process/workrecord/taskgroup/cancel": {
                JSONObject req = b.getJSONObject("request");
                STORE.values().stream().filter(t -> req.getString("process_instance_id").equals(t.getString("process_instance_id"))
                        && req.getString("activity_id").equals(t.getString("activity_id"))).forEach(t -> t.put("status", "CANCELED"));
                return ok("result", true);
            }
            case "POST /topapi/process/workrecord/task/query": {
                int status = b.getIntValue("status");
                String wanted = status == 0 ? "NEW" : status == 1 ? "COMPLETED" : "CANCELED";
                JSONArray list = new JSONArray();
                STORE.forEach((k, t) -> {
                    if (k.startsWith("task") && b.getString("userid").equals(t.getString("userid")) && wanted.equals(t.getString("status"))) {
                        list.add(JSONObject.of("task_id", Long.parseLong(k.substring(4)), "process_instance_id", t.get("process_instance_id"), "url", t.get("url")));
                    }
                });
                return ok("result", JSONObject.of("has_more", false, "list", list));
            }
            case "POST /workflow/processCentres/todoTasks/query": {
                JSONArray list = new JSONArray();
                STORE.forEach((k, t) -> {
                    if (k.startsWith("todo") && b.getString("processCode").equals(t.getString("processCode"))
                            && b.getBooleanValue("isDone") == t.getBooleanValue("done")) {
                        list.add(t);
                    }
                });
                return JSONObject.of("result", JSONObject.of("list", list));
            }
            // ---- robots and cards ----
            case "POST /robot/oToMessages/batchSend":
            case "POST /im/v1.0/robot/interactiveCards/send": {
                String key = "pqk" + id();
                STORE.put("robot" + key, b);
                if (b.containsKey("cardBizId")) {
                    STORE.put("card" + b.getString("cardBizId"), b);
                }
                return JSONObject.of("processQueryKey", key);
            }
            case "POST /robot/otoMessages/batchRecall": {
                JSONObject success = new JSONObject();
                JSONObject failed = new JSONObject();
                for (Object k : b.getJSONArray("processQueryKeys")) {
                    JSONObject m = STORE.get("robot" + k);
                    if (m == null) {
                        failed.put((String) k, "消息不存在");
                    } else {
                        m.put("recalled", true);
                        success.put((String) k, "success");
                    }
                }
                return JSONObject.of("successResult", success, "failedResult", failed);
            }
            case "PUT /im/robots/interactiveCards":
            case "PUT /card/instances": {
                String key = b.containsKey("cardBizId") ? b.getString("cardBizId") : b.getString("outTrackId");
                JSONObject card = STORE.get("card" + key);
                if (card == null) {
                    return err(404, "卡片不存在");
                }
                card.putAll(b);
                return JSONObject.of("success", true, "result", true);
            }
            case "POST /card/instances/createAndDeliver":
                STORE.put("card" + b.getString("outTrackId"), b);
                return JSONObject.of("success", true, "result", JSONObject.of("outTrackId", b.get("outTrackId"), "deliverResults", new JSONArray()));
            case "POST /card/callbacks/register":
                STORE.put("callback" + b.getString("callbackRouteKey"), b);
                return JSONObject.of("success", true, "result", JSONObject.of("callbackUrl", b.get("callbackUrl")));
            // ---- apps, scene groups ----
            case "POST /microApp/apps": {
                long agentId = IDS.incrementAndGet();
                STORE.put("app" + agentId, JSONObject.of("agentId", agentId, "name", b.get("appName"), "appDesc", b.get("appDesc"),
                        "appIcon", b.get("appIcon"), "homepageLink", b.get("homepageLink"), "pcHomepageLink", b.get("pcHomepageLink"),
                        "ompLink", b.get("ompLink"), "appStatus", 1));
                return JSONObject.of("agentId", agentId);
            }
            case "POST /microapp/list": {
                JSONArray apps = new JSONArray();
                STORE.forEach((k, v) -> {
                    if (k.startsWith("app")) {
                        apps.add(v);
                    }
                });
                return ok("appList", apps);
            }
            case "POST /im/group/create": {
                String cid = "cid" + id();
                b.put("openConversationId", cid);
                STORE.put("group" + cid, b);
                return JSONObject.of("openConversationId", cid, "chatId", "chat" + cid);
            }
            case "POST /im/group/update": {
                JSONObject g = STORE.get("group" + b.getString("openConversationId"));
                if (g == null) {
                    return err(404, "群会话不存在");
                }
                JSONArray members = g.getJSONArray("userIds") == null ? new JSONArray() : g.getJSONArray("userIds");
                if (b.containsKey("title")) {
                    g.put("title", b.get("title"));
                }
                if (b.containsKey("ownerUserId")) {
                    g.put("ownerUserId", b.get("ownerUserId"));
                }
                if (b.containsKey("addUserIds")) {
                    members.addAll(b.getJSONArray("addUserIds"));
                }
                if (b.containsKey("delUserIds")) {
                    members.removeAll(b.getJSONArray("delUserIds"));
                }
                g.put("userIds", members);
                return JSONObject.of("success", true);
            }
            default:
                return todo(method, p, b);
        }
    }

    /** /todo/users/{unionId}/tasks[/{taskId}[/executorStatus]] */
    private static JSONObject todo(String method, String p, JSONObject b) {
        String[] s = p.split("/");
        if (s.length < 5 || !"todo".equals(s[1]) || !"tasks".equals(s[4])) {
            return err(404, "接口不存在: " + method + " " + p);
        }
        if (s.length == 5 && method.equals("POST")) {
            String id = "todo" + id();
            b.put("id", id.substring(4));
            b.put("done", false);
            STORE.put(id, b);
            return JSONObject.of("id", id.substring(4));
        }
        JSONObject t = s.length > 5 ? STORE.get("todo" + s[5]) : null;
        if (t == null) {
            return err(404, "待办不存在");
        }
        if (method.equals("DELETE")) {
            STORE.remove("todo" + s[5]);
        } else {
            t.put("done", true);
            t.put("executorStatusList", b.get("executorStatusList"));
        }
        return JSONObject.of("result", true);
    }

    private static JSONObject task(JSONObject b) {
        JSONObject t = TASKS.get(b.getLong("task_id"));
        return t == null || !t.getString("agent_id").equals(b.getString("agent_id")) ? null : t;
    }

    private static boolean inDept(long userDept, long dept, boolean child) {
        for (long d = userDept; ; ) {
            if (d == dept) {
                return true;
            }
            JSONObject node = DEPTS.get(d);
            if (!child || node == null || node.getLongValue("parent_id") == 0) {
                return false;
            }
            d = node.getLongValue("parent_id");
        }
    }
}
