/*
 * Stand-in for the outside OA / document system the web app integrates (its address is the sys_url of a
 * row in em_integrate_outsys_info, e.g. http://127.0.0.1:<port>/ecology). Kept in memory:
 *  documents  POST /api/doc/upload?userid&filename&open&from&touserids&togroupids (body = bytes) -> {code,docid}
 *             GET  /api/doc/download?docid&userid (bytes, Content-Disposition), GET /api/doc/preview|edit?docid&userid
 *             -> {code,url}, POST /api/doc/share {userid,docids,touserids,togroupids}, POST /api/doc/delete?docid&userid
 *             (only the owner), POST /api/doc/clouddisk?docid&userid, POST /api/doc/checkbill {docids,url} -> {code,bills}
 *             (one entry per document: name, size and SHA-256 of its bytes), GET /api/doc/list -> every document's state;
 *  users      POST /api/hrm/users [{id,name,...}] registers users; /api/hrm/organization {userids} and /api/hrm/userinfo
 *             {userid} answer {userlist}; /api/hrm/logout {userid} records the logout;
 *  device-bind approval POST /api/workflow/deviceBind {userid,deviceid} -> {success:1} (request recorded);
 *  mail       POST /api/email/send {userid,email} -> {status:1} for an address with '@', else {status:0,msg}.
 *  SMS code   GET /api/hrm/gzh/sendyzm?mobile sends a six-digit code (recorded) -> {status:true};
 *             POST /api/hrm/gzh/yzyzm?mobile&yzm with the code last sent -> {status:true,userid,lastname} of the registered
 *             user with that mobile, else {status:false,msg}.
 *  watermark  GET /api/tjnc/addWaterMark?userid&ismobile&fileId&fileName fetches the file from the fileId link, keeps the
 *             copy as a document of userid (stored as fetched: this stand-in stamps no watermark) and answers
 *             {api_status:true,download_url:"/api/doc/download?docid=.."} (relative to this context), or api_status false.
 * GET /api/records lists logouts, approvals, mails, SMS codes and watermark requests.
 */
package outside;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EcologyHandler implements HttpHandler {

    public static final String CONTEXT = "/ecology";

    private final AtomicLong ids = new AtomicLong(1000);

    private final Map<String, JSONObject> docs = new LinkedHashMap<>();

    private final Map<String, byte[]> contents = new LinkedHashMap<>();

    private final Map<String, JSONObject> users = new LinkedHashMap<>();

    private final JSONArray records = new JSONArray();

    private final Map<String, String> smsCodes = new LinkedHashMap<>();

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        Map<String, String> q = OutsideServers.query(ex);
        switch (path) {
            case "/api/doc/upload": {
                String docid = newDoc(q.get("filename"), q.get("userid"), q.get("open"), q.get("from"), ex.getRequestBody().readAllBytes());
                ok(ex, new JSONObject().fluentPut("docid", docid));
                return;
            }
            case "/api/tjnc/addWaterMark": {
                byte[] data;
                try (InputStream in = new URL(q.get("fileId")).openStream()) {
                    data = in.readAllBytes();
                } catch (IOException e) {
                    OutsideServers.json(ex, 200, new JSONObject().fluentPut("api_status", false).fluentPut("msg", e.toString()).toJSONString());
                    return;
                }
                String docid = newDoc(q.get("fileName"), q.get("userid"), "0", "watermark", data);
                records.add(new JSONObject().fluentPut("type", path).fluentPut("userid", q.get("userid")).fluentPut("docid", docid));
                OutsideServers.json(ex, 200, new JSONObject().fluentPut("api_status", true)
                        .fluentPut("download_url", "/api/doc/download?docid=" + docid).toJSONString());
                return;
            }
            case "/api/doc/download": {
                JSONObject doc = live(q.get("docid"));
                if (doc == null) {
                    OutsideServers.json(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
                    return;
                }
                ex.getResponseHeaders().set("Content-Disposition",
                        "attachment;filename*=UTF-8''" + URLEncoder.encode(doc.getString("name"), StandardCharsets.UTF_8).replace("+", "%20"));
                OutsideServers.send(ex, 200, "application/octet-stream", contents.get(doc.getString("docid")));
                return;
            }
            case "/api/doc/preview":
            case "/api/doc/edit": {
                JSONObject doc = live(q.get("docid"));
                if (doc == null) {
                    error(ex, 404, "document not found");
                    return;
                }
                String mode = path.endsWith("edit") ? "edit" : "view";
                ok(ex, new JSONObject().fluentPut("url", "http://" + ex.getLocalAddress().getHostString() + ":"
                        + ex.getLocalAddress().getPort() + CONTEXT + "/docs/" + mode + "?docid=" + doc.getString("docid")
                        + "&userid=" + q.get("userid")));
                return;
            }
            case "/api/doc/share": {
                JSONObject body = JSON.parseObject(OutsideServers.body(ex));
                for (Object id : body.getJSONArray("docids")) {
                    JSONObject doc = live(String.valueOf(id));
                    if (doc == null) {
                        error(ex, 404, "document not found: " + id);
                        return;
                    }
                    doc.getJSONArray("shares").add(new JSONObject().fluentPut("userid", body.getString("userid"))
                            .fluentPut("touserids", body.getString("touserids")).fluentPut("togroupids", body.getString("togroupids")));
                }
                ok(ex, new JSONObject());
                return;
            }
            case "/api/doc/delete": {
                JSONObject doc = live(q.get("docid"));
                if (doc == null || !doc.getString("owner").equals(q.get("userid"))) {
                    error(ex, 403, "not the owner or not found");
                    return;
                }
                doc.put("deleted", true);
                ok(ex, new JSONObject());
                return;
            }
            case "/api/doc/clouddisk": {
                JSONObject doc = live(q.get("docid"));
                if (doc == null) {
                    error(ex, 404, "document not found");
                    return;
                }
                doc.put("clouddisk", true);
                ok(ex, new JSONObject());
                return;
            }
            case "/api/doc/checkbill": {
                JSONObject body = JSON.parseObject(OutsideServers.body(ex));
                JSONArray bills = new JSONArray();
                for (Object id : body.getJSONArray("docids")) {
                    JSONObject doc = live(String.valueOf(id));
                    if (doc == null) {
                        error(ex, 404, "document not found: " + id);
                        return;
                    }
                    bills.add(new JSONObject().fluentPut("docid", id).fluentPut("name", doc.getString("name"))
                            .fluentPut("size", doc.getIntValue("size")).fluentPut("sha256", sha256(contents.get(String.valueOf(id)))));
                }
                if (body.getString("url") != null && !body.getString("url").isEmpty()) {
                    bills.add(new JSONObject().fluentPut("url", body.getString("url")));
                }
                ok(ex, new JSONObject().fluentPut("bills", bills));
                return;
            }
            case "/api/doc/list":
                ok(ex, new JSONObject().fluentPut("docs", new JSONArray(docs.values())));
                return;
            case "/api/hrm/users":
                for (Object u : JSON.parseArray(OutsideServers.body(ex))) {
                    users.put(((JSONObject) u).getString("id"), (JSONObject) u);
                }
                ok(ex, new JSONObject());
                return;
            case "/api/hrm/organization":
            case "/api/hrm/userinfo": {
                JSONObject body = JSON.parseObject(OutsideServers.body(ex));
                JSONArray ids = path.endsWith("organization") ? body.getJSONArray("userids")
                        : new JSONArray().fluentAdd(body.getString("userid"));
                JSONArray list = new JSONArray();
                for (Object id : ids) {
                    if (users.containsKey(String.valueOf(id))) {
                        list.add(users.get(String.valueOf(id)));
                    }
                }
                ok(ex, new JSONObject().fluentPut("userlist", list));
                return;
            }
            case "/api/hrm/logout":
            case "/api/workflow/deviceBind": {
                JSONObject body = JSON.parseObject(OutsideServers.body(ex));
                records.add(new JSONObject().fluentPut("type", path).fluentPut("request", body));
                ok(ex, new JSONObject().fluentPut("success", 1));
                return;
            }
            case "/api/email/send": {
                JSONObject body = JSON.parseObject(OutsideServers.body(ex));
                String email = body.getString("email");
                if (email == null || !email.contains("@")) {
                    OutsideServers.json(ex, 200, new JSONObject().fluentPut("status", 0).fluentPut("msg", "invalid email").toJSONString());
                    return;
                }
                // Unlike a real mail service, nothing is delivered: any body whose email contains
                // '@' is only appended to records and answered with status 1, so a caller can see
                // the mail only through GET /api/records.
                records.add(new JSONObject().fluentPut("type", path).fluentPut("request", body));
                OutsideServers.json(ex, 200, new JSONObject().fluentPut("status", 1).toJSONString());
                return;
            }
            case "/api/hrm/gzh/sendyzm": {
                String code = String.format("%06d", new java.util.Random().nextInt(1000000));
                // No text message goes out here, unlike a real SMS gateway: the code is only kept
                // per mobile number and copied into records. A later request for the same mobile
                // replaces the earlier code, so only the latest one passes /api/hrm/gzh/yzyzm.
                smsCodes.put(q.get("mobile"), code);
                records.add(new JSONObject().fluentPut("type", path).fluentPut("mobile", q.get("mobile")).fluentPut("code", code));
                OutsideServers.json(ex, 200, new JSONObject().fluentPut("status", true).toJSONString());
                return;
            }
            case "/api/hrm/gzh/yzyzm": {
                JSONObject user = users.values().stream().filter(u -> q.get("mobile") != null && q.get("mobile").equals(u.getString("mobile")))
                        .findFirst().orElse(null);
                if (user == null || q.get("yzm") == null || !q.get("yzm").equals(smsCodes.get(q.get("mobile")))) {
                    OutsideServers.json(ex, 200, new JSONObject().fluentPut("status", false).fluentPut("msg", "wrong code").toJSONString());
                    return;
                }
                smsCodes.remove(q.get("mobile"));
                OutsideServers.json(ex, 200, new JSONObject().fluentPut("status", true).fluentPut("userid", user.getString("id"))
                        .fluentPut("lastname", user.getString("name")).toJSONString());
                return;
            }
            case "/api/records":
                ok(ex, new JSONObject().fluentPut("records", records));
                return;
            default:
                error(ex, 404, "no such api: " + path);
        }
    }

    private String newDoc(String name, String owner, String open, String from, byte[] data) {
        String docid = String.valueOf(ids.incrementAndGet());
        JSONObject doc = new JSONObject();
        doc.put("docid", docid);
        doc.put("name", name);
        doc.put("owner", owner);
        doc.put("open", open);
        doc.put("from", from);
        doc.put("size", data.length);
        doc.put("shares", new JSONArray());
        doc.put("deleted", false);
        doc.put("clouddisk", false);
        docs.put(docid, doc);
        contents.put(docid, data);
        return docid;
    }

    private JSONObject live(String docid) {
        JSONObject doc = docid == null ? null : docs.get(docid);
        return doc == null || doc.getBooleanValue("deleted") ? null : doc;
    }

    private static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void ok(HttpExchange ex, JSONObject data) throws IOException {
        data.put("code", 0);
        OutsideServers.json(ex, 200, data.toJSONString());
    }

    private static void error(HttpExchange ex, int code, String msg) throws IOException {
        OutsideServers.json(ex, 200, new JSONObject().fluentPut("code", code).fluentPut("msg", msg).toJSONString());
    }
}
