/*
 * Runs the migration of old-system favourites into message collections against a hosted database.
 * It seeds two history messages from one sender and gives the collector a read right on only the
 * first. It then inserts favourites matching both messages, plus 500 voice-type fillers with no
 * history message, sets the flag and runs TransformE8MsgCollectThread. The checks are: the flag is
 * switched off, exactly the permitted message is collected with a source and creation time derived
 * from the sender and the favourite, and a second run collects nothing more.
 */
package org.jivesoftware.openfire.plugin;

import static org.jivesoftware.openfire.plugin.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zalmevel.util.ServerInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.plugin.util.transformmsgcollect.TransformE8MsgCollectThread;
import org.jivesoftware.util.JiveGlobals;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CollectMigrationTest {

    @BeforeAll
    static void host() throws Exception {
        start();
    }

    /**
     * Every favourite gets the same fixed add date and favouritetype '6'. Only the resource,
     * message type, content and sender vary.
     */
    private static void favourite(Connection con, String resource, String objName, String content, String sender) throws Exception {
        try (PreparedStatement p = con.prepareStatement("insert into SysFavourite (RESOURCEID, adddate, msgobjname, content, senderid, favouritetype) values (?, '2026-01-02 10:00:00', ?, ?, ?, '6')")) {
            p.setString(1, resource);
            p.setString(2, objName);
            p.setString(3, content);
            p.setString(4, sender);
            p.executeUpdate();
        }
    }

    @Test
    void collectedMessagesOfTheOldSystemMoveToVisibleHistoryMessagesOnMariaDb() throws Exception {
        // The display names given to this user end up in the expected collectSource text.
        user("es", "{\"zh\":\"\u674e\",\"en\":\"Li\"}");
        String sender = "es" + RUN, collector = "ec" + RUN;
        exec("insert into historyMsg (fromUserId, classname, msgContent, dateTime, msgid) values (?, 'RC:TxtMsg', ?, '2026-01-01 09:00:00', ?)", sender, "hi " + RUN, "em1-" + RUN);
        exec("insert into historyMsg (fromUserId, classname, msgContent, dateTime, msgid) values (?, 'RC:TxtMsg', ?, '2026-01-01 09:00:00', ?)", sender, "secret " + RUN, "em2-" + RUN);
        // Only em1 gets a Social_historyMsgRight row for the collector. This is what should keep
        // the equally matching em2 out of the result.
        exec("insert into Social_historyMsgRight (userId, msgId, isdel) values (?, ?, 0)", collector, "em1-" + RUN);
        try (Connection con = DbConnectionManager.getConnection()) {
            favourite(con, collector, "RC:TxtMsg", "hi " + RUN, sender);
            favourite(con, collector, "RC:TxtMsg", "secret " + RUN, sender);
            for (int i = 0; i < 500; i++) {
                favourite(con, collector, "RC:VcMsg", "filler " + RUN, sender);
            }
        }
        try {
            JiveGlobals.setProperty("xmpp.transformE8MsgCollect", "true");
            new TransformE8MsgCollectThread().run();
            // The default true means a missing property would also fail, so the thread must have
            // written false.
            assertFalse(JiveGlobals.getBooleanProperty("xmpp.transformE8MsgCollect", true));

            String username = (collector + "|" + ServerInfo.SYSTEM_UDID).toLowerCase();
            // group_concat over every row for the user equals just "em1-…" only when em2 and all
            // 500 fillers produced no collection.
            assertEquals("em1-" + RUN, query("select group_concat(msgId) from ofMsgCollect where username = ?", username));
            assertEquals("\u6765\u81ea:\u674e", query("select collectSource from ofMsgCollect where username = ?", username));
            // SimpleDateFormat parses in the JVM's default time zone, so the expected epoch
            // milliseconds match a conversion done in that same zone.
            assertEquals(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-02 10:00:00").getTime()),
                    query("select createTime from ofMsgCollect where username = ?", username));

            new TransformE8MsgCollectThread().run();
            // With the flag now false the second run must not add rows; the count stays at the
            // single em1 collection.
            assertEquals("1", query("select count(*) from ofMsgCollect where username = ?", username), "flag off: not run again");
        } finally {
            // Removes this run's favourites even after a failed assertion, so they are not found
            // by later migration runs.
            exec("delete from SysFavourite where RESOURCEID = ?", collector);
        }
    }
}
