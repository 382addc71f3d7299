/*
 * Stand-in for the XMPP server host's group: a row of ofGroup with its members and admins
 * (ofGroupUser, administrator 0/1) and properties (ofGroupProp). Changes to the member and admin
 * collections and the properties are saved at once; adding a user as admin drops them from the
 * members and the other way round. The properties deleteGroup, createUser, groupIconUrl and
 * secretGroupType are also kept in the ofGroup columns of those names.
 */
package org.jivesoftware.openfire.group;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.util.PersistableMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;

/**
 * Loads a group's members, admins and properties straight from the database and writes each change
 * back at once through SQL, only logging a failed write; the host's Group works through its group
 * provider instead.
 */
public class Group {

    private static final Logger Log = LoggerFactory.getLogger(Group.class);
    private static final List<String> COLUMN_PROPERTIES = Arrays.asList("deleteGroup", "createUser", "groupIconUrl", "secretGroupType");

    private final String name;
    private String description;
    private final MemberCollection members;
    private final MemberCollection admins;
    private final GroupProperties properties = new GroupProperties();

    Group(String name, String description) throws SQLException {
        this.name = name;
        this.description = description;
        Set<JID> memberSet = new LinkedHashSet<>();
        Set<JID> adminSet = new LinkedHashSet<>();
        String domain = XMPPServer.getInstance().getServerInfo().getXMPPDomain();
        try (Connection con = DbConnectionManager.getConnection()) {
            // Rows whose isdel holds anything but '0' are skipped; the host's ofGroupUser table
            // has no isdel column.
            try (PreparedStatement pstmt = con.prepareStatement(
                    "SELECT username, administrator FROM ofGroupUser WHERE groupName = ? AND (isdel IS NULL OR isdel = '0')")) {
                pstmt.setString(1, name);
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) {
                        String username = rs.getString(1);
                        JID jid = username.contains("@") ? new JID(username) : new JID(username, domain, null, true);
                        (rs.getInt(2) == 1 ? adminSet : memberSet).add(jid);
                    }
                }
            }
            try (PreparedStatement pstmt = con.prepareStatement("SELECT name, propValue FROM ofGroupProp WHERE groupName = ?")) {
                pstmt.setString(1, name);
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) {
                        properties.put(rs.getString(1), rs.getString(2), false);
                    }
                }
            }
        }
        members = new MemberCollection(memberSet, false);
        admins = new MemberCollection(adminSet, true);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        execute("UPDATE ofGroup SET description = ? WHERE groupName = ?", description, name);
        this.description = description;
    }

    public Collection<JID> getMembers() {
        return members;
    }

    public Collection<JID> getAdmins() {
        return admins;
    }

    /** Members and admins. */
    public Collection<JID> getAll() {
        List<JID> all = new ArrayList<>(members);
        all.addAll(admins);
        return all;
    }

    public PersistableMap<String, String> getProperties() {
        return properties;
    }

    private static String toUsername(JID jid) {
        String domain = XMPPServer.getInstance().getServerInfo().getXMPPDomain();
        return jid.getNode() != null && domain.equals(jid.getDomain()) ? jid.getNode() : jid.toBareJID();
    }

    private static void execute(String sql, String... args) {
        try (Connection con = DbConnectionManager.getConnection(); PreparedStatement pstmt = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                pstmt.setString(i + 1, args[i]);
            }
            pstmt.executeUpdate();
        } catch (SQLException e) {
            Log.error("group update failed: {} ({})", e.getMessage(), sql);
        }
    }

    private class MemberCollection extends AbstractCollection<JID> {
        private final Set<JID> jids;
        private final boolean adminCollection;

        MemberCollection(Set<JID> jids, boolean adminCollection) {
            this.jids = jids;
            this.adminCollection = adminCollection;
        }

        @Override
        public Iterator<JID> iterator() {
            Iterator<JID> it = jids.iterator();
            return new Iterator<JID>() {
                private JID current;

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public JID next() {
                    current = it.next();
                    return current;
                }

                @Override
                public void remove() {
                    it.remove();
                    execute("DELETE FROM ofGroupUser WHERE groupName = ? AND username = ? AND administrator = ?",
                            name, toUsername(current), adminCollection ? "1" : "0");
                }
            };
        }

        @Override
        public int size() {
            return jids.size();
        }

        @Override
        public boolean contains(Object o) {
            return o instanceof JID && jids.contains(((JID) o).asBareJID());
        }

        /**
         * Unlike the host's Group, adding or removing a member or admin here dispatches no group
         * event.
         */
        @Override
        public boolean add(JID jid) {
            JID bare = jid.asBareJID();
            if (jids.contains(bare)) {
                return false;
            }
            MemberCollection other = adminCollection ? members : admins;
            other.remove(bare);
            jids.add(bare);
            execute("INSERT INTO ofGroupUser (groupName, username, administrator, isdel) VALUES (?, ?, ?, '0')",
                    name, toUsername(bare), adminCollection ? "1" : "0");
            return true;
        }

        @Override
        public boolean remove(Object o) {
            if (!(o instanceof JID) || !jids.remove(((JID) o).asBareJID())) {
                return false;
            }
            execute("DELETE FROM ofGroupUser WHERE groupName = ? AND username = ? AND administrator = ?",
                    name, toUsername((JID) o), adminCollection ? "1" : "0");
            return true;
        }
    }

    private class GroupProperties extends PersistableMap<String, String> {
        @Override
        protected void persist(String key, String value) {
            execute("INSERT INTO ofGroupProp (groupName, name, propValue) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE propValue = ?",
                    name, key, value, value);
            if (COLUMN_PROPERTIES.contains(key)) {
                // The host's Group does no such copying; its ofGroup table holds only the group
                // name and description.
                execute("UPDATE ofGroup SET " + key + " = ? WHERE groupName = ?", value, name);
            }
        }
    }
}
