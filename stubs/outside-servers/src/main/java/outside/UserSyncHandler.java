/*
 * Stand-in for the integrated outside system's staff directory as the web app's user sync
 * (HrmUserSyncServiceImpl) reads it: GET /hrmsync/depts and GET /hrmsync/users, paged with
 * page (from 1) and size, header sync-secret; answers {code, msg, has_more, data:[...]}.
 * Departments: {id, name, parent_id, showorder}; users: {id, name, mobile, email, dept_id, manager_id, status}.
 * The directory starts from usersync.json on the class path (or the file named by system property
 * usersync.file); POST /hrmsync/users with a user object adds or replaces that user.
 * Secret: system property usersync.secret; when unset any non-blank secret is accepted.
 * Point a sync setting's sync_url at http://127.0.0.1:<port>/hrmsync.
 */
package outside;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSyncHandler implements HttpHandler {

    public static final String CONTEXT = "/hrmsync";

    private final List<JSONObject> depts = new ArrayList<>();

    private final List<JSONObject> users = new ArrayList<>();

    public UserSyncHandler() throws IOException {
        String file = System.getProperty("usersync.file");
        String text;
        if (file != null) {
            text = Files.readString(Path.of(file), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = UserSyncHandler.class.getResourceAsStream("/usersync.json")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        JSONObject data = JSON.parseObject(text);
        for (Object o : data.getJSONArray("depts")) {
            depts.add((JSONObject) o);
        }
        for (Object o : data.getJSONArray("users")) {
            users.add((JSONObject) o);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String secret = ex.getRequestHeaders().getFirst("sync-secret");
        String expected = System.getProperty("usersync.secret");
        if (secret == null || secret.isBlank() || (expected != null && !expected.equals(secret))) {
            OutsideServers.json(ex, 200, "{\"code\":401,\"msg\":\"invalid secret\"}");
            return;
        }
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        if ("POST".equals(ex.getRequestMethod()) && "/users".equals(path)) {
            JSONObject user = JSON.parseObject(OutsideServers.body(ex));
            synchronized (users) {
                users.removeIf(u -> u.getString("id").equals(user.getString("id")));
                users.add(user);
            }
            OutsideServers.json(ex, 200, "{\"code\":0,\"msg\":\"ok\"}");
            return;
        }
        List<JSONObject> list;
        if ("/depts".equals(path)) {
            list = depts;
        } else if ("/users".equals(path)) {
            list = users;
        } else {
            OutsideServers.json(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        Map<String, String> q = OutsideServers.query(ex);
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("size", "100")));
        JSONArray data = new JSONArray();
        boolean hasMore;
        synchronized (users) {
            int from = (page - 1) * size;
            for (int i = from; i < Math.min(list.size(), from + size); i++) {
                data.add(list.get(i));
            }
            hasMore = list.size() > page * size;
        }
        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("msg", "ok");
        result.put("has_more", hasMore);
        result.put("data", data);
        OutsideServers.json(ex, 200, result.toJSONString());
    }
}
