/*
 * Stand-in for the WeLink open API (open.welink.huaweicloud.com) as the web app's WeLink SDK calls
 * it. Mounted under /welink: set the SDK's API prefix (WlConfigStorage.getApiUrlPrefix) to
 * <server>/welink.
 * It issues access tokens for a client id (the first secret seen for a client id is the right one)
 * and checks the x-wlk-Authorization header on every other call (code 40001 unknown token, 42001
 * expired). It keeps in memory: jsapi tickets, auth codes, departments (top level under "0",
 * paged 100 a page with hasMore), users (paged by their department), sent card messages and
 * to-dos. Answers carry "code" ("0" = ok) and "message" at the top level, as the API does.
 * Test hooks (static): expireTokens(), failNext(code, times), issueAuthCode(userId),
 * checkJsapiSignature(url, nonceStr, timestamp, signature), cards(), todos().
 */
package outside;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves every call from one static in-memory store shared by all handler instances and guarded by
 * the class lock taken in handle, so the data lasts only as long as the JVM and nothing here
 * resets it. handle reads the path, query and body, then answer picks the endpoint by method plus
 * path. The token call is checked first; every other call must pass the token lookup, then the
 * expiry check, and only then spends one failNext count before its own validation. Every answer,
 * error or not, goes out as HTTP 200, with the outcome only in the body's string code.
 */
public class WeLinkHandler implements HttpHandler {

    public static final String CONTEXT = "/welink";

    private static final String ROOT = "0";

    /** client id -> {secret, tenant id} */
    private static final Map<String, String[]> APPS = new LinkedHashMap<>();
    /** token -> {expiresAt, client id} */
    private static final Map<String, Object[]> TOKENS = new LinkedHashMap<>();
    private static final Set<String> TICKETS = new HashSet<>();
    /** auth code -> user id */
    private static final Map<String, String> AUTH_CODES = new LinkedHashMap<>();
    private static final Map<String, JSONObject> DEPTS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> USERS = new LinkedHashMap<>();
    private static final List<JSONObject> CARDS = new ArrayList<>();
    private static final Map<String, JSONObject> TODOS = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(3000);
    private static int failCode;
    private static int failTimes;

    /** Makes every issued token expired, as the platform does after its lifetime. */
    public static synchronized void expireTokens() {
        TOKENS.values().forEach(t -> t[0] = 0L);
    }

    /** The next {@code times} calls with a valid token answer {@code code} without doing anything. */
    public static synchronized void failNext(int code, int times) {
        failCode = code;
        failTimes = times;
    }

    /** A sign-in code for a user, as the WeLink client would hand it to the app. */
    public static synchronized String issueAuthCode(String userId) {
        String code = UUID.randomUUID().toString().replace("-", "");
        AUTH_CODES.put(code, userId);
        return code;
    }

    /** Checks a jsapi signature the way the WeLink client does: SHA-256 over an issued ticket. */
    public static synchronized boolean checkJsapiSignature(String url, String nonceStr, long timestamp, String signature) {
        for (String ticket : TICKETS) {
            String plain = "jsapi_ticket=" + ticket + "&noncestr=" + nonceStr + "&timestamp=" + timestamp + "&url=" + url;
            if (sha256Hex(plain).equals(signature)) {
                return true;
            }
        }
        return false;
    }

    /** Card messages sent so far, oldest first. */
    public static synchronized List<JSONObject> cards() {
        return new ArrayList<>(CARDS);
    }

    /** Open to-dos by task id. */
    public static synchronized Map<String, JSONObject> todos() {
        return new LinkedHashMap<>(TODOS);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        Map<String, String> q = OutsideServers.query(ex);
        String raw = OutsideServers.body(ex);
        JSONObject b = raw.isEmpty() ? new JSONObject() : JSON.parseObject(raw);
        JSONObject r;
        synchronized (WeLinkHandler.class) {
            r = answer(ex.getRequestMethod() + " " + path, ex.getRequestHeaders().getFirst("x-wlk-Authorization"), q, b);
        }
        OutsideServers.json(ex, 200, r.toString());
    }

    private static JSONObject answer(String call, String token, Map<String, String> q, JSONObject b) {
        if (call.equals("POST /api/auth/v2/tickets")) {
            String clientId = b.getString("client_id");
            String secret = b.getString("client_secret");
            if (clientId == null || clientId.isEmpty() || secret == null) {
                return err(40013, "client_id或client_secret不合法");
            }
            // The tenant_id sent with a client's first token call is kept and later returned by
            // the userid call; tenant_id on any later call for that client is ignored.
            String[] app = APPS.computeIfAbsent(clientId, k -> new String[]{secret, b.getString("tenant_id")});
            if (!app[0].equals(secret)) {
                return err(40013, "client_id或client_secret不合法");
            }
            String accessToken = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(accessToken, new Object[]{System.currentTimeMillis() + 7200_000L, clientId});
            return ok("access_token", accessToken, "expires_in", 7200);
        }
        Object[] t = token == null ? null : TOKENS.get(token);
        if (t == null) {
            return err(40001, "access token不合法");
        }
        if ((Long) t[0] < System.currentTimeMillis()) {
            return err(42001, "access token已过期");
        }
        if (failTimes > 0) {
            failTimes--;
            return err(failCode, "failNext");
        }
        switch (call) {
            case "GET /api/auth/v1/jstickets": {
                String ticket = UUID.randomUUID().toString().replace("-", "");
                // Tickets are never removed, so checkJsapiSignature accepts a signature made over
                // any ticket issued so far, old or new.
                TICKETS.add(ticket);
                return ok("jstickets", ticket, "expires_in", 7200);
            }
            case "GET /api/auth/v2/userid": {
                // A code works once, since remove takes it out, and it has no time limit in this
                // stub.
                String userId = AUTH_CODES.remove(q.getOrDefault("code", ""));
                return userId == null ? err(47101, "code不合法或已使用")
                        : ok("userId", userId, "tenantId", APPS.get((String) t[1])[1]);
            }
            // ---- departments ----
            case "GET /api/contact/v2/department/list": {
                String code = q.getOrDefault("deptCode", ROOT);
                if (!ROOT.equals(code) && !DEPTS.containsKey(code)) {
                    return err(47003, "部门不存在");
                }
                boolean recursive = "1".equals(q.get("recursiveflag"));
                int pageNo = number(q.get("pageNo"), 1);
                int pageSize = number(q.get("pageSize"), 100);
                if (pageNo < 1 || pageSize < 1) {
                    return err(40003, "分页参数不合法");
                }
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject d : DEPTS.values()) {
                    if (recursive ? under(d.getString("deptCode"), code) : code.equals(d.getString("parentCode"))) {
                        all.add(dept(d));
                    }
                }
                int from = Math.min((pageNo - 1) * pageSize, all.size());
                int to = Math.min(from + pageSize, all.size());
                return ok("hasMore", to < all.size() ? 1 : 0, "data", new ArrayList<>(all.subList(from, to)));
            }
            case "GET /api/contact/v2/department/detail": {
                JSONObject d = DEPTS.get(q.get("deptCode"));
                return d == null ? err(47003, "部门不存在") : ok(dept(d));
            }
            case "POST /api/contact/v1/department/create": {
                String parent = b.getString("parentCode");
                if (isBlank(b.getString("deptNameCn"))) {
                    return err(40003, "部门名称不能为空");
                }
                if (parent == null || !ROOT.equals(parent) && !DEPTS.containsKey(parent)) {
                    return err(47002, "上级部门不存在");
                }
                String code = isBlank(b.getString("deptCode")) ? "D" + IDS.incrementAndGet() : b.getString("deptCode");
                if (ROOT.equals(code) || DEPTS.containsKey(code)) {
                    return err(47004, "部门编号已存在");
                }
                JSONObject d = fields(b, "deptNameCn", "deptNameEn", "parentCode", "orderNo", "visibleRange");
                d.put("deptCode", code);
                d.put("valid", "1");
                DEPTS.put(code, d);
                return ok("deptCode", code);
            }
            case "POST /api/contact/v1/department/update": {
                JSONObject d = DEPTS.get(b.getString("deptCode"));
                if (d == null) {
                    return err(47003, "部门不存在");
                }
                String parent = b.getString("parentCode");
                if (parent != null && (!ROOT.equals(parent) && !DEPTS.containsKey(parent)
                        || parent.equals(d.getString("deptCode")) || under(parent, d.getString("deptCode")))) {
                    return err(47002, "上级部门不存在");
                }
                d.putAll(fields(b, "deptNameCn", "deptNameEn", "parentCode", "orderNo", "visibleRange"));
                return ok();
            }
            case "POST /api/contact/v1/department/delete": {
                String code = b.getString("deptCode");
                if (!DEPTS.containsKey(code)) {
                    return err(47003, "部门不存在");
                }
                for (JSONObject d : DEPTS.values()) {
                    if (code.equals(d.getString("parentCode"))) {
                        return err(47005, "部门下存在子部门");
                    }
                }
                for (JSONObject u : USERS.values()) {
                    if (code.equals(u.getString("deptCode"))) {
                        return err(47005, "部门下存在人员");
                    }
                }
                DEPTS.remove(code);
                return ok();
            }
            // ---- users ----
            case "POST /api/contact/v2/user/detail": {
                JSONObject u = USERS.get(b.getString("userId"));
                return u == null ? err(47201, "用户不存在") : ok(u);
            }
            case "GET /api/contact/v2/user/list":
            case "GET /api/contact/v2/user/userid": {
                String code = q.get("deptCode");
                if (!ROOT.equals(code) && !DEPTS.containsKey(code)) {
                    return err(47003, "部门不存在");
                }
                int pageNo = number(q.get("pageNo"), 1);
                int pageSize = number(q.get("pageSize"), 50);
                if (pageNo < 1 || pageSize < 1) {
                    return err(40003, "分页参数不合法");
                }
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject u : USERS.values()) {
                    if (code.equals(u.getString("deptCode"))) {
                        all.add(call.endsWith("userid") ? JSONObject.of("userId", u.getString("userId")) : u);
                    }
                }
                int from = Math.min((pageNo - 1) * pageSize, all.size());
                int to = Math.min(from + pageSize, all.size());
                return ok("data", new ArrayList<>(all.subList(from, to)));
            }
            case "POST /api/contact/v1/user/create": {
                if (isBlank(b.getString("userNameCn")) || isBlank(b.getString("mobileNumber"))) {
                    return err(40003, "姓名和手机号不能为空");
                }
                String code = b.getString("deptCode");
                if (code == null || !DEPTS.containsKey(code)) {
                    return err(47003, "部门不存在");
                }
                String userId = isBlank(b.getString("userId")) ? "U" + IDS.incrementAndGet() : b.getString("userId");
                if (USERS.containsKey(userId)) {
                    return err(47202, "用户已存在");
                }
                JSONObject u = fields(b, "userNameCn", "userNameEn", "mobileNumber", "userEmail", "deptCode");
                u.put("userId", userId);
                USERS.put(userId, u);
                return ok("userId", userId);
            }
            case "POST /api/contact/v1/user/update": {
                JSONObject u = USERS.get(b.getString("userId"));
                if (u == null) {
                    return err(47201, "用户不存在");
                }
                if (b.getString("deptCode") != null && !DEPTS.containsKey(b.getString("deptCode"))) {
                    return err(47003, "部门不存在");
                }
                u.putAll(fields(b, "userNameCn", "userNameEn", "mobileNumber", "userEmail", "deptCode"));
                return ok();
            }
            case "POST /api/contact/v1/user/batch/updatemobile": {
                JSONArray infos = b.getJSONArray("personInfos");
                if (infos == null || infos.isEmpty()) {
                    return err(40003, "personInfos不能为空");
                }
                for (int i = 0; i < infos.size(); i++) {
                    JSONObject info = infos.getJSONObject(i);
                    if (!USERS.containsKey(info.getString("userId")) || isBlank(info.getString("mobileNumber"))) {
                        return err(47201, "用户不存在或手机号为空: " + info.getString("userId"));
                    }
                }
                for (int i = 0; i < infos.size(); i++) {
                    JSONObject info = infos.getJSONObject(i);
                    USERS.get(info.getString("userId")).put("mobileNumber", info.getString("mobileNumber"));
                }
                return ok();
            }
            case "POST /api/contact/v1/user/delete":
                return USERS.remove(b.getString("userId")) == null ? err(47201, "用户不存在") : ok();
            // ---- messages ----
            case "POST /api/messages/v2/card/common": {
                JSONArray to = b.getJSONArray("toUserList");
                if (to == null || to.isEmpty() || isBlank(b.getString("msgTitle"))) {
                    return err(40003, "接收人和消息主题不能为空");
                }
                CARDS.add(b);
                return ok();
            }
            case "POST /api/todo/v3/addtask": {
                String taskId = b.getString("taskId");
                if (isBlank(taskId) || isBlank(b.getString("taskTitle")) || isBlank(b.getString("userId"))) {
                    return err(40003, "taskId、taskTitle和userId不能为空");
                }
                if (TODOS.containsKey(taskId)) {
                    return err(47301, "待办已存在");
                }
                TODOS.put(taskId, b);
                return ok("data", JSONObject.of("taskId", taskId));
            }
            case "DELETE /api/todo/v1/deltask":
                return TODOS.remove(q.getOrDefault("taskId", "")) == null ? err(47302, "待办不存在") : ok();
            default:
                return err(40400, "接口不存在: " + call);
        }
    }

    /** A department as the API shows it: level and child flag worked out from the tree. */
    private static JSONObject dept(JSONObject d) {
        JSONObject r = new JSONObject(d);
        int level = 1;
        for (String p = d.getString("parentCode"); !ROOT.equals(p) && DEPTS.containsKey(p); p = DEPTS.get(p).getString("parentCode")) {
            level++;
        }
        r.put("deptLevel", String.valueOf(level));
        int hasChild = 0;
        for (JSONObject c : DEPTS.values()) {
            if (d.getString("deptCode").equals(c.getString("parentCode"))) {
                hasChild = 1;
                break;
            }
        }
        r.put("hasChildDept", hasChild);
        return r;
    }

    /** Whether department {@code code} lies below {@code ancestor} (at any depth). */
    private static boolean under(String code, String ancestor) {
        for (JSONObject d = DEPTS.get(code); d != null; d = DEPTS.get(d.getString("parentCode"))) {
            if (ancestor.equals(d.getString("parentCode"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject fields(JSONObject b, String... names) {
        JSONObject r = new JSONObject();
        for (String n : names) {
            if (b.get(n) != null) {
                r.put(n, b.get(n));
            }
        }
        return r;
    }

    private static int number(String v, int dflt) {
        if (v == null || v.isEmpty()) {
            return dflt;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject ok(Object... kv) {
        JSONObject r = JSONObject.of("code", "0", "message", "ok");
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    private static JSONObject ok(JSONObject fields) {
        JSONObject r = ok();
        r.putAll(fields);
        return r;
    }

    private static JSONObject err(int code, String message) {
        return JSONObject.of("code", String.valueOf(code), "message", message);
    }

    private static String sha256Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
