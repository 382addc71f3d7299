/*
 * Stand-in for the XMPP server host's global settings: the home directory (system property
 * xmpp.home, env XMPP_HOME, default ./xmpp-home), the host's start settings (system property, else
 * environment, else default) and the server properties kept in the host's ofProperty table (read
 * once, cached, written through).
 */
package org.jivesoftware.util;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.database.SchemaManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiveGlobals {

    private static final Logger Log = LoggerFactory.getLogger(JiveGlobals.class);

    private static Map<String, String> properties;

    /** A start setting: the system property, else the environment variable, else the default. */
    public static String getSetting(String property, String env, String def) {
        String value = System.getProperty(property);
        if (value == null || value.isEmpty()) {
            value = System.getenv(env);
        }
        return value == null || value.isEmpty() ? def : value;
    }

    public static String getHomeDirectory() {
        File dir = new File(getSetting("xmpp.home", "XMPP_HOME", "xmpp-home")).getAbsoluteFile();
        new File(dir, "conf").mkdirs();
        return dir.getPath();
    }

    private static synchronized Map<String, String> getProperties() {
        if (properties == null) {
            Map<String, String> loaded = new ConcurrentHashMap<>();
            try {
                SchemaManager.checkSchema("/database/openfire.sql");
                try (Connection con = DbConnectionManager.getConnection();
                     PreparedStatement pstmt = con.prepareStatement("SELECT name, propValue FROM ofProperty");
                     ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) {
                        if (rs.getString(2) != null) {
                            loaded.put(rs.getString(1), rs.getString(2));
                        }
                    }
                }
            } catch (Exception e) {
                Log.error("load properties failed: {}", e.getMessage(), e);
            }
            properties = loaded;
        }
        return properties;
    }

    public static String getProperty(String name) {
        return getProperties().get(name);
    }

    public static String getProperty(String name, String defaultValue) {
        String value = getProperty(name);
        return value == null ? defaultValue : value;
    }

    public static boolean getBooleanProperty(String name) {
        return Boolean.valueOf(getProperty(name));
    }

    public static boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = getProperty(name);
        return value == null ? defaultValue : Boolean.valueOf(value);
    }

    public static int getIntProperty(String name, int defaultValue) {
        String value = getProperty(name);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // use the default
            }
        }
        return defaultValue;
    }

    /**
     * Saving here raises no property event, while the host's setProperty also tells its property
     * listeners of the new value.
     */
    public static void setProperty(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        try (Connection con = DbConnectionManager.getConnection();
             PreparedStatement pstmt = con.prepareStatement(
                     "INSERT INTO ofProperty (name, propValue) VALUES (?, ?) ON DUPLICATE KEY UPDATE propValue = ?")) {
            pstmt.setString(1, name);
            pstmt.setString(2, value);
            pstmt.setString(3, value);
            pstmt.executeUpdate();
            getProperties().put(name, value);
        } catch (SQLException e) {
            Log.error("setProperty {} failed: {}", name, e.getMessage());
        }
    }
}
