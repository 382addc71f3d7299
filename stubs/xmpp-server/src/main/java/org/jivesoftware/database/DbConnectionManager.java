/*
 * Stand-in for the XMPP server host's database access class (connection pool and close helpers),
 * as the plug-ins call it. Connections come from a HikariCP pool on MariaDB; settings come from
 * <home>/conf/database.properties (url, username, password), overridden by the system properties
 * xmpp.db.url / xmpp.db.user / xmpp.db.password, with localhost defaults.
 */
package org.jivesoftware.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

/**
 * Builds one HikariCP pool lazily, on the first call to getConnection or getDatabaseType, and
 * keeps it for the life of the class. Every close helper logs a SQLException and goes on, so
 * callers get no SQLException from closing.
 */
public class DbConnectionManager {

    private static final Logger Log = LoggerFactory.getLogger(DbConnectionManager.class);

    /** Database kinds the plug-ins branch on; the pool on MariaDB reports mysql. */
    public enum DatabaseType {
        oracle, sqlserver, mysql, postgresql, dm, st, jc, ob, gs, unknown
    }

    private static HikariDataSource dataSource;
    private static DatabaseType databaseType = DatabaseType.unknown;

    private static synchronized HikariDataSource getDataSource() {
        if (dataSource == null) {
            Properties props = new Properties();
            File file = new File(JiveGlobals.getHomeDirectory(), "conf" + File.separator + "database.properties");
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    props.load(in);
                } catch (Exception e) {
                    Log.error("read {} failed: {}", file, e.getMessage());
                }
            }
            HikariConfig config = new HikariConfig();
            config.setJdbcUrl(JiveGlobals.getSetting("xmpp.db.url", "XMPP_DB_URL", props.getProperty("url", "jdbc:mariadb://127.0.0.1:3306/xmpp")));
            config.setUsername(JiveGlobals.getSetting("xmpp.db.user", "XMPP_DB_USER", props.getProperty("username", "emobile")));
            config.setPassword(JiveGlobals.getSetting("xmpp.db.password", "XMPP_DB_PASSWORD", props.getProperty("password", "emobile")));
            config.setMaximumPoolSize(Integer.parseInt(props.getProperty("maxConnections", "20")));
            config.setPoolName("xmpp-host");
            dataSource = new HikariDataSource(config);
            String url = config.getJdbcUrl();
            // The type comes from the JDBC URL prefix alone, unlike Openfire, which takes it from
            // the driver's database metadata. Any URL outside these prefixes gives unknown, so dm,
            // st, jc, ob and gs are never reported here.
            databaseType = url.startsWith("jdbc:mariadb:") || url.startsWith("jdbc:mysql:") ? DatabaseType.mysql
                    : url.startsWith("jdbc:postgresql:") ? DatabaseType.postgresql
                    : url.startsWith("jdbc:sqlserver:") ? DatabaseType.sqlserver
                    : url.startsWith("jdbc:oracle:") ? DatabaseType.oracle : DatabaseType.unknown;
            Log.info("database pool started on {} ({})", url, databaseType);
        }
        return dataSource;
    }

    public static Connection getConnection() throws SQLException {
        return getDataSource().getConnection();
    }

    public static Connection getTransactionConnection() throws SQLException {
        Connection con = getConnection();
        // Auto-commit is switched off unconditionally, whereas Openfire does so only when the
        // database supports transactions.
        con.setAutoCommit(false);
        return con;
    }

    public static void closeTransactionConnection(Connection con, boolean abortTransaction) {
        if (con == null) {
            return;
        }
        try {
            if (abortTransaction) {
                con.rollback();
            } else {
                con.commit();
            }
        } catch (SQLException e) {
            Log.error(e.getMessage(), e);
        }
        try {
            con.setAutoCommit(true);
        } catch (SQLException e) {
            Log.error(e.getMessage(), e);
        }
        closeConnection(con);
    }

    public static DatabaseType getDatabaseType() {
        getDataSource();
        return databaseType;
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                Log.error(e.getMessage(), e);
            }
        }
    }

    public static void closeStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                Log.error(e.getMessage(), e);
            }
        }
    }

    public static void closeStatement(ResultSet rs, Statement stmt) {
        closeResultSet(rs);
        closeStatement(stmt);
    }

    public static void fastcloseStmt(PreparedStatement pstmt) {
        closeStatement(pstmt);
    }

    public static void closeConnection(Connection con) {
        if (con != null) {
            try {
                con.close();
            } catch (SQLException e) {
                Log.error(e.getMessage(), e);
            }
        }
    }

    public static void closeConnection(Statement stmt, Connection con) {
        closeStatement(stmt);
        closeConnection(con);
    }

    public static void closeConnection(ResultSet rs, Statement stmt, Connection con) {
        closeResultSet(rs);
        closeStatement(stmt);
        closeConnection(con);
    }
}
