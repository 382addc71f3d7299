/*
 * Stand-in for the dbt Cloud REST API (the calls the dbt-cloud connector makes). It serves the
 * files of a data folder given at start (system property dbtcloud.dir), read once at start:
 *   token.txt                          the API token every request must send as "Authorization: Token <t>"
 *   accounts.json                      array of accounts                -> GET /api/v3/accounts
 *   runs.json                          array of runs, each with its account_id
 *                                      -> GET /api/v2/accounts/{account}/runs?limit=&offset= (paged, file order)
 *   artifacts/<run id>/manifest.json   -> GET /api/v2/accounts/{account}/runs/{run}/artifacts/manifest.json
 * Answers use the API's envelope {"status": {...}, "data": ...}; a wrong token gets 401, an unknown
 * account, run or artifact 404. Mounted under /dbtcloud, so a connection's url is <server>/dbtcloud.
 */
package outside;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class DbtCloudHandler implements HttpHandler {

    public static final String CONTEXT = "/dbtcloud";

    private static final Pattern RUNS = Pattern.compile("/api/v2/accounts/([^/]+)/runs/?");
    private static final Pattern MANIFEST = Pattern.compile("/api/v2/accounts/([^/]+)/runs/([^/]+)/artifacts/manifest\\.json");

    private final Path dir;
    private final String token;
    private final JSONArray accounts;
    private final JSONArray runs;

    /** Reads the folder named by the system property dbtcloud.dir; without it every call gets 404. */
    public static DbtCloudHandler fromSystemProperty() {
        String dir = System.getProperty("dbtcloud.dir");
        return new DbtCloudHandler(dir == null ? null : Path.of(dir));
    }

    public DbtCloudHandler(Path dir) {
        this.dir = dir;
        this.token = dir == null ? null : read(dir.resolve("token.txt")).trim();
        this.accounts = dir == null ? new JSONArray() : JSON.parseArray(read(dir.resolve("accounts.json")));
        this.runs = dir == null ? new JSONArray() : JSON.parseArray(read(dir.resolve("runs.json")));
    }

    private static String read(Path file) {
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (dir == null) {
            status(ex, 404, "No dbt Cloud data folder given (-Ddbtcloud.dir).");
            return;
        }
        if (!("Token " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            status(ex, 401, "Invalid token.");
            return;
        }
        if (!"GET".equals(ex.getRequestMethod())) {
            status(ex, 405, "Method not allowed.");
            return;
        }
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
        Matcher m;
        if (path.equals("/api/v3/accounts") || path.equals("/api/v3/accounts/")) {
            data(ex, accounts);
        } else if ((m = RUNS.matcher(path)).matches()) {
            if (!hasAccount(m.group(1))) {
                status(ex, 404, "Account not found.");
                return;
            }
            Map<String, String> q = OutsideServers.query(ex);
            int limit = Math.min(100, Math.max(1, Integer.parseInt(q.getOrDefault("limit", "100"))));
            int offset = Math.max(0, Integer.parseInt(q.getOrDefault("offset", "0")));
            List<Object> ofAccount = runsOf(m.group(1));
            data(ex, ofAccount.subList(Math.min(offset, ofAccount.size()), Math.min(offset + limit, ofAccount.size())));
        } else if ((m = MANIFEST.matcher(path)).matches()) {
            String runId = m.group(2);
            Path manifest = dir.resolve("artifacts").resolve(runId).resolve("manifest.json");
            boolean known = runsOf(m.group(1)).stream().anyMatch(run -> runId.equals(((JSONObject) run).getString("id")));
            if (!known || !Files.isRegularFile(manifest)) {
                status(ex, 404, "Artifact not found.");
                return;
            }
            OutsideServers.send(ex, 200, "application/json;charset=UTF-8", Files.readAllBytes(manifest));
        } else {
            status(ex, 404, "Not found.");
        }
    }

    private boolean hasAccount(String accountId) {
        return accounts.stream().anyMatch(a -> accountId.equals(((JSONObject) a).getString("id")));
    }

    private List<Object> runsOf(String accountId) {
        return runs.stream()
                .filter(run -> accountId.equals(((JSONObject) run).getString("account_id")))
                .collect(Collectors.toList());
    }

    private static void data(HttpExchange ex, Object data) throws IOException {
        JSONObject body = new JSONObject();
        body.put("status", JSONObject.of("code", 200, "is_success", true));
        body.put("data", data);
        OutsideServers.json(ex, 200, body.toJSONString());
    }

    private static void status(HttpExchange ex, int code, String message) throws IOException {
        JSONObject body = new JSONObject();
        body.put("status", JSONObject.of("code", code, "is_success", false, "user_message", message));
        body.put("data", null);
        OutsideServers.json(ex, code, body.toJSONString());
    }
}
