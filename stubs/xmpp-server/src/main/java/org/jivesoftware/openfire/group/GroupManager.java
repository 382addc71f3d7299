/*
 * Stand-in for the XMPP server host's group manager over the host's ofGroup tables.
 */
package org.jivesoftware.openfire.group;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jivesoftware.database.DbConnectionManager;

/**
 * Every call reads or writes the ofGroup table directly, with no group cache and no group events,
 * unlike the host's manager, which caches groups and raises group events.
 */
public class GroupManager {

    private static final GroupManager instance = new GroupManager();

    public static GroupManager getInstance() {
        return instance;
    }

    public Group getGroup(String name) throws GroupNotFoundException {
        if (name == null) {
            throw new GroupNotFoundException("null group name");
        }
        try (Connection con = DbConnectionManager.getConnection();
             PreparedStatement pstmt = con.prepareStatement("SELECT groupName, description FROM ofGroup WHERE groupName = ?")) {
            pstmt.setString(1, name);
            try (ResultSet rs = pstmt.executeQuery()) {
                if (!rs.next()) {
                    throw new GroupNotFoundException(name);
                }
                return new Group(rs.getString(1), rs.getString(2));
            }
        } catch (SQLException e) {
            throw new GroupNotFoundException(name + ": " + e.getMessage());
        }
    }

    public Group createGroup(String name, String description) throws GroupAlreadyExistsException {
        try (Connection con = DbConnectionManager.getConnection();
             PreparedStatement pstmt = con.prepareStatement("INSERT INTO ofGroup (groupName, description) VALUES (?, ?)")) {
            pstmt.setString(1, name);
            pstmt.setString(2, description);
            pstmt.executeUpdate();
            return new Group(name, description);
        } catch (SQLException e) {
            throw new GroupAlreadyExistsException(name + ": " + e.getMessage());
        }
    }
}
