/*
 * Stand-in for the XMPP server host's authentication provider: passwords in the host's ofUser table;
 * the console's admin password is a start setting (xmpp.admin.password / XMPP_ADMIN_PASSWORD,
 * default admin).
 */
package org.jivesoftware.openfire.auth;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.user.UserNotFoundException;
import org.jivesoftware.util.JiveGlobals;

/**
 * Checks and changes passwords directly in the ofUser plainPassword column, and checks the user
 * named admin against a start setting instead; the host's AuthFactory goes through its configured
 * auth provider, and its authenticate returns an AuthToken rather than nothing.
 */
public class AuthFactory {

    public static void authenticate(String username, String password) throws UnauthorizedException {
        try {
            String expected = "admin".equals(username)
                    ? JiveGlobals.getSetting("xmpp.admin.password", "XMPP_ADMIN_PASSWORD", "admin") : getPassword(username);
            if (password == null || !password.equals(expected)) {
                throw new UnauthorizedException("wrong password for " + username);
            }
        } catch (UserNotFoundException e) {
            throw new UnauthorizedException("wrong password for " + username);
        }
    }

    public static String getPassword(String username) throws UserNotFoundException, UnsupportedOperationException {
        try (Connection con = DbConnectionManager.getConnection();
             PreparedStatement pstmt = con.prepareStatement("SELECT plainPassword FROM ofUser WHERE username = ?")) {
            pstmt.setString(1, username);
            try (ResultSet rs = pstmt.executeQuery()) {
                if (!rs.next()) {
                    throw new UserNotFoundException(username);
                }
                return rs.getString(1);
            }
        } catch (SQLException e) {
            throw new UserNotFoundException(username + ": " + e.getMessage());
        }
    }

    public static void setPassword(String username, String password)
            throws UserNotFoundException, ConnectionException, InternalUnauthenticatedException {
        try (Connection con = DbConnectionManager.getConnection();
             PreparedStatement pstmt = con.prepareStatement("UPDATE ofUser SET plainPassword = ? WHERE username = ?")) {
            pstmt.setString(1, password);
            pstmt.setString(2, username);
            if (pstmt.executeUpdate() == 0) {
                throw new UserNotFoundException(username);
            }
        } catch (SQLException e) {
            throw new ConnectionException(e.getMessage());
        }
    }
}
