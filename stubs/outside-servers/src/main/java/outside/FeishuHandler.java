/*
 * Stand-in for the Feishu open platform (open.feishu.cn/open-apis and the approval API on
 * www.feishu.cn) as the web app's Feishu SDK calls it. Mounted under /feishu: point feishu.open.url
 * at <server>/feishu/open and feishu.www.url at <server>/feishu/www.
 * It issues app access tokens (the first secret seen for an app id is the right one) and user
 * tokens from refresh tokens, checks the bearer token on every call (code 99991663), limits each
 * token to a number of calls per second (HTTP 429, code 99991400, header x-ogw-ratelimit-reset),
 * and keeps in memory: jsapi tickets, messages with the identity that sent them, card updates and
 * urgent notices, chats, approval to-dos, employee types and attendance flows (tasks are worked out
 * from the flows: first and last punch of each day).
 * Test hooks (static): issueRefreshToken(userId), expireTokens(), setRateLimit(perSecond),
 * addFlow(flow), message(id).
 */
package outside;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All state sits in static maps, so every handler instance and the static test hooks share it.
 * handle answers app-token requests first, without auth. For everything else it checks the bearer
 * token, then a per-token counter that resets each wall-clock second. Only then does it pass
 * method and path to route, whose code 0 becomes HTTP 200 and any other code HTTP 400. A caller
 * therefore needs an app token, or a user token from a refresh token, before any other call
 * succeeds.
 */
public class FeishuHandler implements HttpHandler {

    public static final String CONTEXT = "/feishu";

    private static final Map<String, String> APPS = new ConcurrentHashMap<>();
    /** token -> {expiresAt, user id or null for an app token} */
    private static final Map<String, Object[]> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> REFRESH_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, long[]> CALLS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> MESSAGES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> CHATS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> APPROVALS = new ConcurrentHashMap<>();
    private static final List<JSONObject> FLOWS = new ArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(7000);
    private static volatile int rateLimit = 1000;

    private static final JSONArray EMPLOYEE_TYPES = JSONArray.of(
            JSONObject.of("enum_id", "1", "enum_value", "1", "content", "正式", "enum_type", 1, "enum_status", 1),
            JSONObject.of("enum_id", "2", "enum_value", "2", "content", "实习", "enum_type", 1, "enum_status", 1),
            JSONObject.of("enum_id", "3", "enum_value", "3", "content", "外包", "enum_type", 1, "enum_status", 1),
            JSONObject.of("enum_id", "4", "enum_value", "4", "content", "劳务", "enum_type", 1, "enum_status", 1),
            JSONObject.of("enum_id", "5", "enum_value", "5", "content", "顾问", "enum_type", 1, "enum_status", 1));

    /** A refresh token for a user, as the user's sign-in would leave it. */
    public static String issueRefreshToken(String userId) {
        String refresh = "ur-" + UUID.randomUUID();
        REFRESH_TOKENS.put(refresh, userId);
        return refresh;
    }

    public static void expireTokens() {
        TOKENS.values().forEach(t -> t[0] = 0L);
    }

    public static void setRateLimit(int perSecond) {
        rateLimit = perSecond;
        CALLS.clear();
    }

    /** A punch: user_id, check_time (seconds), location_name ... */
    public static void addFlow(JSONObject flow) {
        synchronized (FLOWS) {
            flow.put("record_id", String.valueOf(IDS.incrementAndGet()));
            FLOWS.add(flow);
        }
    }

    public static JSONObject message(String messageId) {
        return MESSAGES.get(messageId);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        Map<String, String> q = OutsideServers.query(ex);
        String raw = OutsideServers.body(ex);
        JSONObject b = raw.isEmpty() ? new JSONObject() : JSON.parseObject(raw);
        if (path.equals("/open/open-apis/auth/v3/app_access_token/internal")) {
            String appId = b.getString("app_id");
            String secret = appId == null ? null : APPS.computeIfAbsent(appId, k -> b.getString("app_secret"));
            if (secret == null || !secret.equals(b.getString("app_secret"))) {
                reply(ex, 400, JSONObject.of("code", 10014, "msg", "app secret invalid"));
                return;
            }
            String token = "t-" + UUID.randomUUID();
            TOKENS.put(token, new Object[]{System.currentTimeMillis() + 7200_000L, null});
            reply(ex, 200, JSONObject.of("code", 0, "msg", "ok", "app_access_token", token, "tenant_access_token", token, "expire", 7200));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? null : auth.replaceFirst("^Bearer ", "");
        Object[] t = token == null ? null : TOKENS.get(token);
        if (t == null || (Long) t[0] < System.currentTimeMillis()) {
            reply(ex, 400, JSONObject.of("code", 99991663, "msg", "Invalid access token for authorization."));
            return;
        }
        long second = System.currentTimeMillis() / 1000;
        long[] calls = CALLS.computeIfAbsent(token, k -> new long[2]);
        synchronized (calls) {
            if (calls[0] != second) {
                calls[0] = second;
                calls[1] = 0;
            }
            if (++calls[1] > rateLimit) {
                ex.getResponseHeaders().set("x-ogw-ratelimit-reset", "1");
                reply(ex, 429, JSONObject.of("code", 99991400, "msg", "request trigger frequency limit"));
                return;
            }
        }
        JSONObject r = route(ex.getRequestMethod(), path, q, b, (String) t[1]);
        reply(ex, r.getIntValue("code") == 0 ? 200 : 400, r);
    }

    private static void reply(HttpExchange ex, int status, JSONObject r) throws IOException {
        OutsideServers.json(ex, status, r.toString());
    }

    private static JSONObject ok(Object data) {
        return JSONObject.of("code", 0, "msg", "success", "data", data);
    }

    private static JSONObject err(int code, String msg) {
        return JSONObject.of("code", code, "msg", msg);
    }

    private static JSONObject route(String method, String p, Map<String, String> q, JSONObject b, String user) {
        String m = method + " " + p;
        if (m.startsWith("PATCH /open/open-apis/im/v1/messages/")) {
            String[] s = p.split("/");
            JSONObject msg = MESSAGES.get(s[6]);
            if (msg == null) {
                return err(230001, "message not found");
            }
            // Any path segment after the message id counts as an urgent notice. The stub records
            // only the user list and does not tell urgent_app, urgent_sms and urgent_phone apart,
            // which Feishu delivers differently.
            if (s.length > 7) {
                msg.put("urgent", b.getJSONArray("user_id_list"));
                return ok(JSONObject.of("invalid_user_id_list", new JSONArray()));
            }
            msg.put("content", b.get("content"));
            return ok(new JSONObject());
        }
        if (m.startsWith("DELETE /open/open-apis/im/v1/chats/")) {
            return CHATS.remove(p.substring(p.lastIndexOf('/') + 1)) == null ? err(232006, "chat not found") : ok(new JSONObject());
        }
        switch (m) {
            case "GET /open/open-apis/jssdk/ticket/get":
            case "POST /open/open-apis/jssdk/ticket/get":
                // A fresh ticket is made on each call, and nothing stores it or checks it later.
                return ok(JSONObject.of("ticket", "fsticket-" + UUID.randomUUID(), "expire_in", 7200));
            case "POST /open/open-apis/authen/v1/oidc/refresh_access_token": {
                String userId = REFRESH_TOKENS.remove(String.valueOf(b.get("refresh_token")));
                if (userId == null) {
                    return err(20026, "refresh token invalid");
                }
                String access = "u-" + UUID.randomUUID();
                TOKENS.put(access, new Object[]{System.currentTimeMillis() + 7200_000L, userId});
                return ok(JSONObject.of("access_token", access, "refresh_token", issueRefreshToken(userId),
                        "expires_in", 7200, "refresh_expires_in", 2592000, "token_type", "Bearer"));
            }
            case "POST /open/open-apis/message/v4/send/":
            case "POST /open/open-apis/message/v4/batch_send/":
            case "POST /open/open-apis/im/v1/messages": {
                String chatId = "chat_id".equals(q.get("receive_id_type")) ? b.getString("receive_id") : b.getString("chat_id");
                // Only a chat id is checked for existence; open ids, user ids and any other
                // receivers are accepted without lookup.
                if (chatId != null && !CHATS.containsKey(chatId)) {
                    return err(230002, "The bot is not in the chat");
                }
                String id = "om_" + IDS.incrementAndGet();
                b.put("receive_id_type", q.get("receive_id_type"));
                b.put("sender", JSONObject.of("id", user == null ? "app" : user, "sender_type", user == null ? "app" : "user"));
                MESSAGES.put(id, b);
                return ok(JSONObject.of("message_id", id, "chat_id", chatId, "sender", b.get("sender")));
            }
            case "GET /open/open-apis/contact/v3/employee_type_enums":
                // The five employee types are a fixed list, so custom types created on a tenant
                // never appear here.
                return ok(JSONObject.of("items", EMPLOYEE_TYPES, "has_more", false));
            case "POST /open/open-apis/attendance/v1/user_flows/query": {
                long from = b.getLongValue("check_time_from");
                long to = b.getLongValue("check_time_to");
                return ok(JSONObject.of("user_flow_results", flows(b.getJSONArray("user_ids"), from, to)));
            }
            case "POST /open/open-apis/attendance/v1/user_tasks/query": {
                DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault());
                Map<String, JSONObject> tasks = new TreeMap<>();
                for (JSONObject f : flows(b.getJSONArray("user_ids"), 0, Long.MAX_VALUE)) {
                    String d = day.format(Instant.ofEpochSecond(f.getLongValue("check_time")));
                    if (d.compareTo(b.getString("check_date_from")) < 0 || d.compareTo(b.getString("check_date_to")) > 0) {
                        continue;
                    }
                    JSONObject task = tasks.computeIfAbsent(f.getString("user_id") + d, k -> JSONObject.of("user_id", f.get("user_id"),
                            "day", Integer.parseInt(d), "records", JSONArray.of(new JSONObject())));
                    JSONObject rec = task.getJSONArray("records").getJSONObject(0);
                    if (!rec.containsKey("check_in_record")) {
                        rec.put("check_in_record", f);
                        rec.put("check_in_record_id", f.get("record_id"));
                        // Every punch is marked Normal without any shift or time rules, unlike
                        // Feishu, which judges lateness and early leaving against the user's
                        // shift. With three or more punches the check-out keeps being overwritten
                        // until the last one, and a day with a single punch later gets
                        // check_out_result Lack.
                        rec.put("check_in_result", "Normal");
                    } else {
                        rec.put("check_out_record", f);
                        rec.put("check_out_record_id", f.get("record_id"));
                        rec.put("check_out_result", "Normal");
                    }
                }
                tasks.values().forEach(task -> task.getJSONArray("records").getJSONObject(0).putIfAbsent("check_out_result", "Lack"));
                return ok(JSONObject.of("user_task_results", new ArrayList<>(tasks.values())));
            }
            case "POST /open/open-apis/im/v1/chats": {
                if (b.getString("name") == null) {
                    return err(232001, "chat name required");
                }
                String chatId = "oc_" + IDS.incrementAndGet();
                CHATS.put(chatId, b);
                return ok(JSONObject.of("chat_id", chatId, "name", b.get("name")));
            }
            case "POST /www/approval/openapi/v1/message/send": {
                String id = String.valueOf(IDS.incrementAndGet());
                b.put("status", "PENDING");
                APPROVALS.put(id, b);
                return ok(JSONObject.of("message_id", id));
            }
            case "POST /www/approval/openapi/v1/message/update": {
                JSONObject a = APPROVALS.get(b.getString("message_id"));
                if (a == null) {
                    return err(60001, "message not found");
                }
                a.put("status", b.get("status"));
                return ok(JSONObject.of("message_id", b.get("message_id")));
            }
            default:
                return err(404, "no such api: " + m);
        }
    }

    private static List<JSONObject> flows(JSONArray userIds, long from, long to) {
        List<JSONObject> r = new ArrayList<>();
        synchronized (FLOWS) {
            for (JSONObject f : FLOWS) {
                long time = f.getLongValue("check_time");
                if (userIds.contains(f.getString("user_id")) && time >= from && time <= to) {
                    r.add(f);
                }
            }
        }
        r.sort((x, y) -> Long.compare(x.getLongValue("check_time"), y.getLongValue("check_time")));
        return r;
    }
}
