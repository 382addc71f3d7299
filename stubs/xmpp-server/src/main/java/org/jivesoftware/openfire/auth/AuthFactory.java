/*
 * Stand-in for the XMPP server host's authentication provider: passwords in the host's ofUser table.
 */
package org.jivesoftware.openfire.auth;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.user.UserNotFoundException;

public class AuthFactory {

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
