package org.jivesoftware.openfire.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.cache.redis.RedisPoolMgr;
import com.zalmevel.util.ServerInfo;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.plugin.servlet.ServerPlugin;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.openfire.user.UserNotFoundException;

/**
 * Starts the XMPP host stand-in once per test JVM (MariaDB db xmpp and Redis on localhost) with the
 * server plug-in loaded from its built folder (plugin.xml, database/*.sql, web-custom.xml), as the
 * launcher does, its servlets on a free port. Every packet the host delivers is collected in OUT.
 */
public final class HostFixture {

    public static final List<String> OUT = new CopyOnWriteArrayList<>();
    /** Distinguishes the rows and keys of one test run. */
    public static final String RUN = Long.toString(System.currentTimeMillis() % 100000000L);

    private static XMPPServer server;

    public static synchronized XMPPServer start() throws Exception {
        if (server == null) {
            File pluginDir = new File(ServerPlugin.class.getResource("/plugin.xml").toURI()).getParentFile();
            System.setProperty("xmpp.home", new File(pluginDir.getParentFile(), "xmpp-home").getPath());
            System.setProperty("xmpp.http.port", "0");
            server = XMPPServer.getInstance();
            server.setOutput(OUT::add);
            server.getPluginManager().loadPlugin(pluginDir);
        }
        return server;
    }

    public static File pluginDir() throws Exception {
        return new File(ServerPlugin.class.getResource("/plugin.xml").toURI()).getParentFile();
    }

    public static String domain() {
        return server.getServerInfo().getXMPPDomain();
    }

    /** User name <id>|<UDID> of this run, created with the given display name when missing. */
    public static String user(String id, String name) throws Exception {
        String username = (id + RUN + "|" + ServerInfo.SYSTEM_UDID).toLowerCase();
        try {
            UserManager.getInstance().getUser(username);
        } catch (UserNotFoundException e) {
            UserManager.getInstance().createUser(username, "x", name, null);
        }
        return username;
    }

    /**
     * A call of a plug-in's HTTP interface (/plugins/<plugin>/httpservice/api), parameters as name, value
     * pairs in the query, body as the request body, signed with this server's UDID and secret unless
     * unsigned; returns the JSON answer, or the HTTP status as {"status":n} when it is not 200.
     */
    public static JSONObject call(String plugin, boolean signed, byte[] body, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
            }
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + XMPPServer.getInstance().getHttpPort()
                + "/plugins/" + plugin + "/httpservice/api" + query)).POST(HttpRequest.BodyPublishers.ofByteArray(body));
        if (signed) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            byte[] sign = MessageDigest.getInstance("SHA-1").digest((ServerInfo.SYSTEM_SECRET + ServerInfo.SYSTEM_UDID + timestamp).getBytes(StandardCharsets.UTF_8));
            request.header("udid", ServerInfo.SYSTEM_UDID).header("timestamp", timestamp).header("sign", HexFormat.of().formatHex(sign));
        }
        HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        return response.statusCode() == 200 ? JSON.parseObject(response.body()) : JSON.parseObject("{\"status\":" + response.statusCode() + "}");
    }

    /** A signed call of a plug-in's job named by method; fails unless errcode is 0; returns the answer. */
    public static JSONObject api(String plugin, String method, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "method";
        all[1] = method;
        System.arraycopy(params, 0, all, 2, params.length);
        JSONObject answer = call(plugin, true, new byte[0], all);
        if (answer.getIntValue("errcode") != 0) {
            throw new AssertionError(method + ": " + answer);
        }
        return answer;
    }

    public static RedisPoolMgr redis() {
        return RedisPoolMgr.getInstance();
    }

    public static int exec(String sql, Object... args) throws Exception {
        try (Connection con = DbConnectionManager.getConnection(); PreparedStatement pstmt = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                pstmt.setObject(i + 1, args[i]);
            }
            return pstmt.executeUpdate();
        }
    }

    /** First column of the first row, or null. */
    public static String query(String sql, Object... args) throws Exception {
        try (Connection con = DbConnectionManager.getConnection(); PreparedStatement pstmt = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                pstmt.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = pstmt.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** Packets delivered since the last clear that contain all the given texts. */
    public static List<String> sent(String... texts) {
        List<String> result = new CopyOnWriteArrayList<>();
        for (String xml : OUT) {
            boolean all = true;
            for (String text : texts) {
                all &= xml.contains(text);
            }
            if (all) {
                result.add(xml);
            }
        }
        return result;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
