/*
 * Stand-in for the mobile operator's one-click login token check the web app's phone SSO calls
 * (setting emobile.chinamobile.tokenValidateUrl=http://127.0.0.1:<port>/chinamobile/validate).
 * State is kept in memory:
 *   POST /chinamobile/tokens    JSON {"appid","mobile"} -> {"token":"<t>"} (what the operator's
 *                               client SDK hands the app after the user agrees)
 *   POST /chinamobile/validate  JSON {"header":{"appid",...},"body":{"token"}}
 *                               -> {"header":{"resultcode":"103000"},"body":{"msisdn":"<mobile>"}};
 *                               a token is valid once and only for the appid it was issued to,
 *                               else resultcode "103101" with resultdesc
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

public class ChinaMobileHandler implements HttpHandler {

    public static final String CONTEXT = "/chinamobile";

    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JSONObject in = JSON.parseObject(OutsideServers.body(ex));
        if (path.equals(CONTEXT + "/tokens")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, in);
            OutsideServers.json(ex, 200, "{\"token\":\"" + token + "\"}");
        } else if (path.equals(CONTEXT + "/validate")) {
            JSONObject header = in == null ? null : in.getJSONObject("header");
            JSONObject body = in == null ? null : in.getJSONObject("body");
            String token = body == null ? null : body.getString("token");
            JSONObject issued = token == null ? null : tokens.remove(token);
            JSONObject out = new JSONObject();
            JSONObject outHeader = new JSONObject();
            out.put("header", outHeader);
            if (issued == null || header == null || !String.valueOf(issued.getString("appid")).equals(header.getString("appid"))) {
                outHeader.put("resultcode", "103101");
                outHeader.put("resultdesc", "token invalid");
            } else {
                outHeader.put("resultcode", "103000");
                JSONObject outBody = new JSONObject();
                outBody.put("msisdn", issued.getString("mobile"));
                out.put("body", outBody);
            }
            OutsideServers.json(ex, 200, out.toJSONString());
        } else {
            OutsideServers.json(ex, 404, "{\"header\":{\"resultcode\":\"404\"}}");
        }
    }
}
