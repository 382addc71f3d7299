/*
 * Stand-in for the team-collaboration platform (SSO ticket check and user info) the web app's
 * etlogin calls. The app builds its addresses as <prefix>base.<url>/..., so with the settings
 * emobile.useEteamsRequestPreff=http://127.0.0.1:<port>/eteams/ and emobile.useEteamsRequestUrl=local
 * the calls arrive here as /eteams/base.local/... . State is kept in memory:
 *   POST /eteams/users   JSON user {"employeeId","name","loginName","isAdmin","isEbuilderAdmin",
 *                        "tenantKey","tenantName","language"} -> {"ticket":"ST-<n>","ETEAMSID":"<id>"}
 *                        (issues a one-time service ticket and a session id for that user)
 *   GET  .../remote/ebuilder/checkTicket?ticket=&service=  -> {"code":"0","data":{user fields + ETEAMSID}}
 *                        (each ticket is valid once; unknown/used ticket -> {"code":"401","msg":...})
 *   GET  .../ebuilder/getUserInfoByEteamsId?ETEAMSID=      -> user fields (unknown id -> {"code":"401",...})
 *   GET  .../remote/ebuilder/logout?ETEAMSID=              -> ends the session, {"code":"0"}
 */
package outside;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EteamsHandler implements HttpHandler {

    public static final String CONTEXT = "/eteams";

    private final AtomicInteger seq = new AtomicInteger();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = OutsideServers.query(ex);
        if (path.equals(CONTEXT + "/users") && "POST".equals(ex.getRequestMethod())) {
            JSONObject user = JSON.parseObject(OutsideServers.body(ex));
            String eteamsId = UUID.randomUUID().toString().replace("-", "");
            String ticket = "ST-" + seq.incrementAndGet();
            sessions.put(eteamsId, user);
            tickets.put(ticket, eteamsId);
            OutsideServers.json(ex, 200, "{\"ticket\":\"" + ticket + "\",\"ETEAMSID\":\"" + eteamsId + "\"}");
        } else if (path.endsWith("/remote/ebuilder/checkTicket")) {
            String eteamsId = q.get("ticket") == null ? null : tickets.remove(q.get("ticket"));
            JSONObject user = eteamsId == null ? null : sessions.get(eteamsId);
            if (user == null) {
                OutsideServers.json(ex, 200, "{\"code\":\"401\",\"msg\":\"ticket invalid\"}");
                return;
            }
            JSONObject data = new JSONObject(user);
            data.put("ETEAMSID", eteamsId);
            JSONObject out = new JSONObject();
            out.put("code", "0");
            out.put("data", data);
            OutsideServers.json(ex, 200, out.toJSONString());
        } else if (path.endsWith("/ebuilder/getUserInfoByEteamsId")) {
            JSONObject user = q.get("ETEAMSID") == null ? null : sessions.get(q.get("ETEAMSID"));
            if (user == null) {
                OutsideServers.json(ex, 200, "{\"code\":\"401\",\"msg\":\"ETEAMSID invalid\"}");
                return;
            }
            OutsideServers.json(ex, 200, user.toJSONString());
        } else if (path.endsWith("/remote/ebuilder/logout")) {
            if (q.get("ETEAMSID") != null) {
                sessions.remove(q.get("ETEAMSID"));
            }
            OutsideServers.json(ex, 200, "{\"code\":\"0\"}");
        } else {
            OutsideServers.json(ex, 404, "{\"code\":\"404\",\"msg\":\"not found\"}");
        }
    }
}
