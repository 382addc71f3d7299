package org.jivesoftware.openfire.plugin;

import com.zalmevel.cache.redis.RedisPoolMgr;
import com.zalmevel.util.ServerInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
 * server plug-in loaded from its built folder (plugin.xml, database/*.sql), as the launcher does.
 * Every packet the host delivers is collected in OUT.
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
