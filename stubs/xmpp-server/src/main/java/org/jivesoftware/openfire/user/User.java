/*
 * Stand-in for the XMPP server host's user: one row of the host's ofUser table (with the extra
 * columns uid, isTurnover, isExternal, serverUrl the plug-ins use); setters save at once.
 */
package org.jivesoftware.openfire.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.auth.AuthFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class User {

    private static final Logger Log = LoggerFactory.getLogger(User.class);

    private final String username;
    private String name;
    private String email;
    private String uid;
    private boolean isTurnover;

    User(String username, String name, String email, String uid, boolean isTurnover) {
        this.username = username;
        this.name = name;
        this.email = email;
        this.uid = uid;
        this.isTurnover = isTurnover;
    }

    public String getUsername() {
        return username;
    }

    /** The node the user is addressed by (the username unless the row names another). */
    public String getUID() {
        return uid == null || uid.isEmpty() ? username : uid;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        update("name", name);
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        update("email", email);
        this.email = email;
    }

    public void setPassword(String password) {
        try {
            AuthFactory.setPassword(username, password);
        } catch (Exception e) {
            Log.error("setPassword {} failed: {}", username, e.getMessage());
        }
    }

    public boolean isIsTurnover() {
        return isTurnover;
    }

    public void setIsTurnover(boolean isTurnover) {
        update("isTurnover", isTurnover ? "1" : "0");
        this.isTurnover = isTurnover;
    }

    public void setIsExternal(boolean isExternal) {
        update("isExternal", isExternal ? "1" : "0");
    }

    public void setServerUrl(String serverUrl) {
        update("serverUrl", serverUrl);
    }

    /**
     * Each setter writes its column at once and raises no user event, while the host's User also
     * tells its user event listeners of the change.
     */
    private void update(String column, String value) {
        try (Connection con = DbConnectionManager.getConnection();
             PreparedStatement pstmt = con.prepareStatement("UPDATE ofUser SET " + column + " = ?, modificationDate = ? WHERE username = ?")) {
            pstmt.setString(1, value);
            pstmt.setString(2, String.valueOf(System.currentTimeMillis()));
            pstmt.setString(3, username);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            Log.error("update user {} {} failed: {}", username, column, e.getMessage());
        }
    }
}
