/*
 * Stand-in for the messaging server's HTTP API as the web app's MsgApiUtils / ServerApiHttpClient
 * call it. Mounted under /serverapi: point the message setting's apiIp/serverPort at this server.
 * POST /checksecret checks the admin password (system property msgserver.password, default
 * "admin") and issues a new secret plus the server's udid and message domain. Every other call
 * must carry the headers udid, timestamp and sign = sha1hex(secret + udid + timestamp), else 403.
 * It keeps in memory what it is told: push registrations and online devices (POST /device/login
 * tells it a client connected), offline calls, group icons, the settings pushed to it
 * (/setting/<name>) and the web server address (/server/sync); GET /settings lists them, GET /info
 * reports this process's own runtime figures (plus dbInfo/redisInfo when msgserver.db.url /
 * msgserver.redis.host are given).
 */
package outside;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MsgServerHandler implements HttpHandler {

    public static final String CONTEXT = "/serverapi";

    private static final long MB = 1024L * 1024L;

    private final String udid = UUID.randomUUID().toString().replace("-", "");
    private volatile String secret;
    private volatile String emServerUrl;
    private final Map<String, JSONObject> pushDevices = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> online = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> groupIcons = new ConcurrentHashMap<>();
    private final Map<String, Object> settings = new ConcurrentHashMap<>();
    private final JSONArray offlines = new JSONArray();
    private final java.util.List<JSONObject> messages = new java.util.ArrayList<>();
    private final Map<String, Integer> deleteTasks = new ConcurrentHashMap<>();
    private final Map<String, String> imTokens = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        JSONObject in = "POST".equals(ex.getRequestMethod()) ? parse(OutsideServers.body(ex)) : new JSONObject();
        if (path.equals("/checksecret")) {
            checkSecret(ex, in);
            return;
        }
        if (!signed(ex)) {
            OutsideServers.json(ex, 403, error(403, "sign error").toJSONString());
            return;
        }
        JSONObject out = ok();
        String userid = in.getString("userid");
        if (path.equals("/info")) {
            out.putAll(info(ex));
        } else if (path.equals("/settings")) {
            out.put("settings", settings);
            out.put("pushDevices", pushDevices);
            out.put("online", online);
            out.put("groupIcons", groupIcons);
            out.put("offlines", offlines);
            out.put("emServerUrl", emServerUrl);
        } else if (path.equals("/push/register") && userid != null) {
            pushDevices.put(userid, in);
            online.computeIfAbsent(userid, k -> ConcurrentHashMap.newKeySet()).add("mobile");
        } else if (path.equals("/push/unregister") && userid != null) {
            out.put("removed", pushDevices.remove(userid) != null);
        } else if (path.equals("/device/login") && userid != null) {
            online.computeIfAbsent(userid, k -> ConcurrentHashMap.newKeySet()).add(isPc(in.getString("clienttype")) ? "pc" : "mobile");
        } else if (path.equals("/user/offline") && userid != null) {
            String clientType = in.getString("clienttype");
            Set<String> devices = online.get(userid);
            if (devices != null) {
                if (clientType == null) {
                    devices.clear();
                } else {
                    devices.remove(isPc(clientType) ? "pc" : "mobile");
                }
            }
            synchronized (offlines) {
                offlines.add(in);
            }
        } else if (path.equals("/device/online")) {
            JSONArray userids = in.getJSONArray("userids");
            for (int i = 0; userids != null && i < userids.size(); i++) {
                Set<String> devices = online.get(userids.getString(i));
                if (devices != null && !devices.isEmpty()) {
                    JSONObject detail = new JSONObject();
                    detail.put("pc", devices.contains("pc") ? "pc" : "");
                    detail.put("mobile", devices.contains("mobile") ? "mobile" : "");
                    out.put(userids.getString(i) + "|" + udid, detail);
                }
            }
        } else if (path.equals("/group/icon")) {
            String groupid = in.getString("groupid");
            if (groupid == null || groupid.isEmpty() || in.getString("mediaid") == null) {
                out = error(40001, "groupid and mediaid required");
            } else {
                groupIcons.put(groupid, in);
                out.put("groupid", groupid);
                out.put("mediaid", in.getString("mediaid"));
            }
        } else if (path.startsWith("/setting/")) {
            String name = path.substring("/setting/".length());
            settings.put(name, in.containsKey("value") && in.size() == 1 ? String.valueOf(in.get("value")) : in);
        } else if (path.startsWith("/msg/") || path.equals("/user/token")) {
            out.putAll(messages(path, in));
        } else if (path.equals("/server/sync")) {
            emServerUrl = in.getString("emServerUrl");
            out.put("udid", udid);
        } else {
            OutsideServers.json(ex, 404, error(404, "unknown api " + path).toJSONString());
            return;
        }
        OutsideServers.json(ex, 200, out.toJSONString());
    }

    /**
     * History messages kept in memory (POST /msg/save feeds them: msgid, from_userid, to_id, content,
     * time "yyyy-MM-dd HH:mm:ss", unite_id), searched, deleted by range or one by one; IM tokens.
     */
    private JSONObject messages(String path, JSONObject in) {
        JSONObject out = new JSONObject();
        synchronized (messages) {
            if (path.equals("/user/token")) {
                String token = UUID.randomUUID().toString().replace("-", "");
                imTokens.put(token, in.getString("userid"));
                out.put("token", token);
            } else if (path.equals("/msg/save")) {
                if (in.getString("msgid") == null) {
                    in.put("msgid", UUID.randomUUID().toString().replace("-", ""));
                }
                messages.add(in);
                out.put("msgid", in.getString("msgid"));
            } else if (path.equals("/msg/search")) {
                JSONArray found = new JSONArray();
                for (JSONObject m : messages) {
                    if (matches(m, in)) {
                        found.add(m);
                    }
                }
                int size = in.getIntValue("page_size", 10) < 1 ? 10 : in.getIntValue("page_size", 10);
                int from = (Math.max(in.getIntValue("page_num", 1), 1) - 1) * size;
                out.put("total", found.size());
                out.put("list", new JSONArray(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))));
            } else if (path.equals("/msg/delete")) {
                JSONArray users = in.getJSONArray("userids");
                int before = messages.size();
                messages.removeIf(m -> matches(m, in) && (users == null || users.isEmpty()
                        || users.contains(m.getString("from_userid")) || users.contains(m.getString("to_id"))));
                String taskId = UUID.randomUUID().toString().replace("-", "");
                deleteTasks.put(taskId, before - messages.size());
                out.put("task_id", taskId);
            } else if (path.equals("/msg/delete/progress")) {
                Integer deleted = deleteTasks.get(String.valueOf(in.getString("task_id")));
                if (deleted == null) {
                    return error(40001, "task not found");
                }
                out.put("progress", "100");
                out.put("deleted", deleted);
            } else if (path.equals("/msg/designate/delete")) {
                String msgid = in.getString("msgid");
                if (!messages.removeIf(m -> m.getString("msgid").equals(msgid))) {
                    return error(40002, "msg not found");
                }
                out.put("msgid", msgid);
            } else {
                return error(404, "unknown api " + path);
            }
        }
        return out;
    }

    private static boolean matches(JSONObject m, JSONObject q) {
        String time = String.valueOf(m.getString("time"));
        return (isBlank(q.getString("keyword")) || String.valueOf(m.getString("content")).contains(q.getString("keyword")))
                && (isBlank(q.getString("from_userid")) || q.getString("from_userid").equals(m.getString("from_userid")))
                && (isBlank(q.getString("to_id")) || q.getString("to_id").equals(m.getString("to_id")))
                && (isBlank(q.getString("unite_id")) || q.getString("unite_id").equals(m.getString("unite_id")))
                && (isBlank(q.getString("start_time")) || time.compareTo(q.getString("start_time")) >= 0)
                && (isBlank(q.getString("end_time")) || time.compareTo(q.getString("end_time")) <= 0);
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private void checkSecret(HttpExchange ex, JSONObject in) throws IOException {
        String password = System.getProperty("msgserver.password", "admin");
        if (!password.equals(in.getString("password"))) {
            OutsideServers.json(ex, 200, error(1001, "password error").toJSONString());
            return;
        }
        secret = UUID.randomUUID().toString().replace("-", "");
        emServerUrl = in.getString("emServerUrl");
        JSONObject out = ok();
        out.put("secret", secret);
        out.put("udid", udid);
        out.put("msgDomain", ex.getLocalAddress().getHostString());
        OutsideServers.json(ex, 200, out.toJSONString());
    }

    private boolean signed(HttpExchange ex) {
        String u = ex.getRequestHeaders().getFirst("udid");
        String timestamp = ex.getRequestHeaders().getFirst("timestamp");
        String sign = ex.getRequestHeaders().getFirst("sign");
        return secret != null && udid.equals(u) && timestamp != null && sign != null
                && sign.equals(sha1(secret + u + timestamp));
    }

    private JSONObject info(HttpExchange ex) {
        JSONObject info = new JSONObject();
        Runtime rt = Runtime.getRuntime();
        info.put("applicationServer", "outside-servers (JDK HttpServer)");
        info.put("serverVersion", "stand-in");
        info.put("securityVersion", "sha1-sign");
        info.put("javaVersion", System.getProperty("java.version"));
        info.put("systemVersion", System.getProperty("os.name") + " " + System.getProperty("os.version"));
        info.put("homeDirectory", System.getProperty("user.dir"));
        info.put("jvmUsedMemory", (rt.totalMemory() - rt.freeMemory()) / MB + "MB");
        info.put("jvmMaxMemory", rt.maxMemory() / MB + "MB");
        if (ManagementFactory.getOperatingSystemMXBean() instanceof com.sun.management.OperatingSystemMXBean os) {
            info.put("physicalTotal", os.getTotalMemorySize() / MB + "MB");
            info.put("physicalFree", os.getFreeMemorySize() / MB + "MB");
        }
        JSONArray cluster = new JSONArray();
        JSONObject node = new JSONObject();
        node.put("node", ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort());
        node.put("startTime", ManagementFactory.getRuntimeMXBean().getStartTime());
        cluster.add(node);
        info.put("clusterInfo", cluster);
        if (System.getProperty("msgserver.db.url") != null) {
            JSONObject db = new JSONObject();
            db.put("version", System.getProperty("msgserver.db.version", ""));
            db.put("dbUrl", System.getProperty("msgserver.db.url"));
            db.put("minCon", System.getProperty("msgserver.db.minCon", "5"));
            db.put("maxCon", System.getProperty("msgserver.db.maxCon", "50"));
            info.put("dbInfo", db);
        }
        if (System.getProperty("msgserver.redis.host") != null) {
            JSONObject redis = new JSONObject();
            redis.put("version", System.getProperty("msgserver.redis.version", ""));
            redis.put("host", System.getProperty("msgserver.redis.host"));
            redis.put("used_memory", System.getProperty("msgserver.redis.used_memory", ""));
            redis.put("maxmemory_human", System.getProperty("msgserver.redis.maxmemory_human", "-1"));
            redis.put("total_system_memory_human", System.getProperty("msgserver.redis.total_system_memory_human", ""));
            info.put("redisInfo", redis);
        }
        return info;
    }

    private static boolean isPc(String clientType) {
        return "1".equals(clientType) || "4".equals(clientType);
    }

    private static JSONObject parse(String body) {
        JSONObject o = body.isBlank() ? null : JSON.parseObject(body);
        return o == null ? new JSONObject() : o;
    }

    private static JSONObject ok() {
        JSONObject o = new JSONObject();
        o.put("errcode", 0);
        o.put("errormsg", "");
        return o;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("errcode", code);
        o.put("errormsg", msg);
        return o;
    }

    private static String sha1(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
