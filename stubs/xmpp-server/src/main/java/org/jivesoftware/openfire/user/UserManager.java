/*
 * Stand-in for the XMPP server host's user manager over the host's ofUser table.
 */
package org.jivesoftware.openfire.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jivesoftware.database.DbConnectionManager;

public class UserManager {

    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Looks up the exact username with no cache, while the host's manager first trims and
     * lower-cases the name and caches the users it loads.
     */
    public User getUser(String username) throws UserNotFoundException {
        if (username == null) {
            throw new UserNotFoundException("null username");
        }
        try (Connection con = DbConnectionManager.getConnection();
             PreparedStatement pstmt = con.prepareStatement("SELECT name, email, uid, isTurnover FROM ofUser WHERE username = ?")) {
            pstmt.setString(1, username);
            try (ResultSet rs = pstmt.executeQuery()) {
                if (!rs.next()) {
                    throw new UserNotFoundException(username);
                }
                return new User(username, rs.getString(1), rs.getString(2), rs.getString(3), "1".equals(rs.getString(4)));
            }
        } catch (SQLException e) {
            throw new UserNotFoundException(username + ": " + e.getMessage());
        }
    }

    /**
     * The username is stored without nodeprep and no user-created event is raised, unlike the
     * host, which preps the name and raises that event.
     */
    public User createUser(String username, String password, String name, String email) throws UserAlreadyExistsException {
        String now = String.valueOf(System.currentTimeMillis());
        try (Connection con = DbConnectionManager.getConnection();
             PreparedStatement pstmt = con.prepareStatement("INSERT INTO ofUser (username, plainPassword, name, email, uid, isTurnover, isExternal, creationDate, modificationDate) VALUES (?,?,?,?,?,'0','0',?,?)")) {
            pstmt.setString(1, username);
            pstmt.setString(2, password);
            pstmt.setString(3, name);
            pstmt.setString(4, email);
            pstmt.setString(5, username);
            pstmt.setString(6, now);
            pstmt.setString(7, now);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            throw new UserAlreadyExistsException(username + ": " + e.getMessage());
        }
        return new User(username, name, email, username, false);
    }
}
