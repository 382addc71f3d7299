/*
 * Exercises two server jobs through the signed HTTP interface of the host fixture: one clears
 * conversations by target id, the other restores a departed user's group roles. The tests check
 * Redis and the social_IMRecentConver, ofturnover and group tables directly. Each test seeds its
 * own rows and keys suffixed with RUN so repeated runs do not collide, and Redis keys get a
 * 60-second lifetime.
 */
package org.jivesoftware.openfire.plugin;

import static org.jivesoftware.openfire.plugin.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zalmevel.server.util.ClearConverThreadUtil;

import java.util.Map;

import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xmpp.packet.JID;

class ConversationAndGroupRestoreTest {

    /**
     * start only builds the host when none exists yet, so this class shares one host with the
     * other test classes in the same JVM.
     */
    @BeforeAll
    static void host() throws Exception {
        start();
    }

    @Test
    void clearConversationsFlagsRedisAndDatabase() throws Exception {
        String user = "cu" + RUN, target = "ct" + RUN;
        // Conversation hash keys take the form conversation:itmes:<target>:<owner>, so this key is
        // the owner user's conversation with target.
        String key = "conversation:itmes:" + target + ":" + user;
        redis().hmset(key, Map.of("isdel", "0", "istop", "1"), 60);
        // Pinning the key in the user's top set lets the test check that clearing removes the pin.
        redis().zadd("conversation:top:" + user, 1, key, 60);
        exec("insert into social_IMRecentConver (userId, targetId, isdel) values (?, ?, '0')", user, target);
        // a longer id holding the id stays; a one-to-one id "a,b" with the id as one side goes
        String longer = "conversation:itmes:x" + target + ":" + user;
        redis().hmset(longer, Map.of("isdel", "0"), 60);
        exec("insert into social_IMRecentConver (userId, targetId, isdel) values (?, ?, '0')", user, "x" + target);
        exec("insert into social_IMRecentConver (userId, targetId, isdel) values (?, ?, '0')", user, user + "," + target);

        // Clearing by target is expected to mark a key only when its target segment equals the id
        // exactly. It marks a row when targetId is a comma pair with the id as one side, so
        // "x"+target, which merely contains the id, stays at 0.
        api("server", "clearConver", "userIds", target);
        assertEquals("0", redis().hget(longer, "isdel"));
        assertEquals("0", query("select isdel from social_IMRecentConver where userId = ? and targetId = ?", user, "x" + target));
        assertEquals("1", query("select isdel from social_IMRecentConver where userId = ? and targetId = ?", user, user + "," + target));
        assertEquals("1", redis().hget(key, "isdel"));
        assertEquals("0", redis().hget(key, "istop"));
        // The cleared key is expected in conversation:queue; the test removes it at the end so the
        // shared queue keeps no entry from this run.
        assertTrue(redis().zrank("conversation:queue", key));
        assertFalse(redis().zrank("conversation:top:" + user, key));
        assertEquals("1", query("select isdel from social_IMRecentConver where userId = ? and targetId = ?", user, target));
        redis().zrem("conversation:queue", key);
    }

    @Test
    void deleteConversationUsesRedisWhenCachedElseDatabase() throws Exception {
        String user = "du" + RUN;
        redis().hmset("conversation:itmes:dt1" + RUN + ":" + user, Map.of("isdel", "0"), 60);
        exec("insert into social_IMRecentConver (userId, targetId, isdel) values (?, ?, '0')", user, "dt1" + RUN);
        exec("insert into social_IMRecentConver (userId, targetId, isdel) values (?, ?, '0')", user, "dt2" + RUN);
        // The utility is built directly with a null argument, so deleteOFConversation runs without
        // the HTTP interface.
        ClearConverThreadUtil util = new ClearConverThreadUtil(null);

        // dt1 has a cached hash, so the call reports 1 but leaves the row at isdel 0, showing the
        // Redis copy was marked. dt2 has no cache, so its row goes to 1. dt3 has neither and
        // yields 0.
        assertEquals(1, util.deleteOFConversation(user, "dt1" + RUN));
        assertEquals("0", query("select isdel from social_IMRecentConver where userId = ? and targetId = ?", user, "dt1" + RUN));
        assertEquals(1, util.deleteOFConversation(user, "dt2" + RUN));
        assertEquals("1", query("select isdel from social_IMRecentConver where userId = ? and targetId = ?", user, "dt2" + RUN));
        assertEquals(0, util.deleteOFConversation(user, "dt3" + RUN));
        // The cached delete of dt1 queued its key; removing it leaves the shared queue as it was.
        redis().zrem("conversation:queue", "conversation:itmes:dt1" + RUN + ":" + user);
    }

    @Test
    void turnoverUserGetsBackAdminManagerAndMemberRoles() throws Exception {
        String back = user("tb", "Back"), admin = user("ta", "Admin");
        String g1 = "tg1" + RUN, g2 = "tg2" + RUN;
        api("server", "createGroup", "groupName", g1, "description", "T1", "users", admin);
        api("server", "createGroup", "groupName", g2, "description", "T2", "users", admin);
        // Three turnover rows: admin and manager rights in g1, plain membership in g2, and a group
        // that was never created, which the restore must skip without failing the call.
        exec("insert into ofturnover (userid, groupid, isUserAdmn, isUserMngr) values (?,?,?,?)", "tb" + RUN, g1, "1", "1");
        exec("insert into ofturnover (userid, groupid, isUserAdmn, isUserMngr) values (?,?,?,?)", "tb" + RUN, g2, "0", "0");
        exec("insert into ofturnover (userid, groupid, isUserAdmn, isUserMngr) values (?,?,?,?)", "tb" + RUN, "gone" + RUN, "1", "0");

        api("server", "reductionUserGroupForTurnover", "userId", "tb" + RUN);
        JID backJid = new JID(back, domain(), null, true), adminJid = new JID(admin, domain(), null, true);
        Group group1 = GroupManager.getInstance().getGroup(g1);
        // In g1 the returned user takes the admin seat and the creator becomes a member, while
        // groupManagers holds a JSON array with just the returned user's name.
        assertTrue(group1.getAdmins().contains(backJid) && !group1.getAdmins().contains(adminJid));
        assertTrue(group1.getMembers().contains(adminJid));
        assertEquals("[\"" + back + "\"]", group1.getProperties().get("groupManagers"));
        Group group2 = GroupManager.getInstance().getGroup(g2);
        assertTrue(group2.getMembers().contains(backJid) && group2.getAdmins().contains(adminJid));
        // With isUserMngr 0 no groupManagers property is written.
        assertFalse(group2.getProperties().containsKey("groupManagers"));
    }
}
