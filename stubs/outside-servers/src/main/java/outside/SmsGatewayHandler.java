/*
 * Stand-in for the SMS gateway the web app's SMS sending posts to. It keeps every message it is
 * asked to send in memory, so a try or a test can read the code that was sent:
 *   POST /sms/send   JSON {"mobile","content","apiKey"} -> {"code":0,"msgid":"<n>"}
 *                    (missing mobile or content -> {"code":1,"msg":"..."})
 *   GET  /sms/sent?mobile=<m>  -> JSON array of {"msgid","mobile","content","apiKey","time"} sent to m
 *                               (all messages without the parameter), oldest first
 */
package outside;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmsGatewayHandler implements HttpHandler {

    public static final String CONTEXT = "/sms";

    private final List<JSONObject> sent = new ArrayList<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals(CONTEXT + "/send") && "POST".equals(ex.getRequestMethod())) {
            JSONObject in = JSON.parseObject(OutsideServers.body(ex));
            if (in == null || isBlank(in.getString("mobile")) || isBlank(in.getString("content"))) {
                OutsideServers.json(ex, 200, "{\"code\":1,\"msg\":\"mobile and content are required\"}");
                return;
            }
            JSONObject msg = new JSONObject();
            synchronized (sent) {
                msg.put("msgid", String.valueOf(sent.size() + 1));
                msg.put("mobile", in.getString("mobile"));
                msg.put("content", in.getString("content"));
                msg.put("apiKey", in.getString("apiKey"));
                msg.put("time", System.currentTimeMillis());
                sent.add(msg);
            }
            OutsideServers.json(ex, 200, "{\"code\":0,\"msgid\":\"" + msg.getString("msgid") + "\"}");
        } else if (path.equals(CONTEXT + "/sent")) {
            Map<String, String> q = OutsideServers.query(ex);
            JSONArray out = new JSONArray();
            synchronized (sent) {
                for (JSONObject m : sent) {
                    if (!q.containsKey("mobile") || q.get("mobile").equals(m.getString("mobile"))) {
                        out.add(m);
                    }
                }
            }
            OutsideServers.json(ex, 200, out.toJSONString());
        } else {
            OutsideServers.json(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
