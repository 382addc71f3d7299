/*
 * Integration tests that drive a host started once for the class. They cover token issuance
 * through the HTTP API and TokenCacheUtil, one-time user creation from HrmResource rows, and
 * forced offline kicks, both local and clustered. The checks read back through the statically
 * imported helpers: redis() for cache keys, exec/query for database rows, and sent(...) for
 * outgoing packets. Names and keys carry the RUN suffix so repeated runs don't collide. The shared
 * OUT collection is cleared before each test so one test's state doesn't carry into the next.
 */
package org.jivesoftware.openfire.plugin;

import static org.jivesoftware.openfire.plugin.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zalmevel.util.ServerInfo;

import org.jivesoftware.openfire.SessionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.auth.AuthFactory;
import org.jivesoftware.openfire.plugin.util.KillUserOfflineUtil;
import org.jivesoftware.openfire.plugin.util.TokenCacheUtil;
import org.jivesoftware.openfire.session.ClientSession;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.util.JiveGlobals;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xmpp.packet.JID;

class UserTokenTest {

    /**
     * The host is started once, before any test, and every test below depends on it.
     */
    @BeforeAll
    static void host() throws Exception {
        start();
    }

    @BeforeEach
    void clear() {
        OUT.clear();
    }

    @Test
    void getTokenCreatesUserThenReusesTokenAndSyncsName() throws Exception {
        // The name is uppercased on purpose: the assertions look the account up by its lowercased
        // form, so they show that getTokenObj folds the username to lower case.
        String username = ("T1" + RUN + "|" + ServerInfo.SYSTEM_UDID).toUpperCase();
        String token = api("server", "getTokenObj", "username", username, "name", "Tom", "url", "http://a/" + RUN).getString("data");
        String lower = username.toLowerCase();
        // A token is 24 lowercase letters or digits, and the same value is stored both as the
        // account password and in Redis under user_token_<lowercased name>.
        assertTrue(token.matches("[a-z0-9]{24}"));
        assertEquals(token, AuthFactory.getPassword(lower));
        assertEquals(token, redis().get("user_token_" + lower));
        assertEquals("Tom", UserManager.getInstance().getUser(lower).getName());

        // A second call with a different name returns the same token and updates the display name.
        // Its empty url leaves the stored email at the first call's url.
        assertEquals(token, TokenCacheUtil.getTokenObj(lower, "Tommy", ""));
        assertEquals("Tommy", UserManager.getInstance().getUser(lower).getName());
        assertEquals("http://a/" + RUN, UserManager.getInstance().getUser(lower).getEmail());
        // An empty username yields an empty token.
        assertEquals("", TokenCacheUtil.getTokenObj("", "x", "y"));
    }

    @Test
    void badCachedTokenFallsBackToPasswordThenToNewToken() throws Exception {
        String username = user("t2", "T2");
        String stored = "abcdefghijklmnopqrstuvwx";
        AuthFactory.setPassword(username, stored);
        // The cached value "expired" doesn't have the 24-character token shape, so the stored
        // password, which does, is returned instead.
        redis().set("user_token_" + username, "expired", 600);
        assertEquals(stored, TokenCacheUtil.getTokenObj(username, "T2", null));

        // With no cached value and a password that isn't token-shaped, a new token is generated
        // and saved as the password.
        redis().del("user_token_" + username);
        AuthFactory.setPassword(username, "Not-A-Token");
        String fresh = TokenCacheUtil.getTokenObj(username, "T2", null);
        assertTrue(fresh.matches("[a-z0-9]{24}"));
        assertEquals(fresh, AuthFactory.getPassword(username));
    }

    @Test
    void initUsersMakesTokensForHrmResourceOnce() throws Exception {
        // The id takes at most the last 8 characters of RUN, so it stays below 100,000,000 and
        // fits in an int.
        int id = Integer.parseInt(RUN.substring(Math.max(0, RUN.length() - 8)));
        exec("insert into HrmResource (id, lastname, messagerurl) values (?,?,?)", id, "Hrm " + RUN, "http://m/" + RUN);
        // initUsers=false lets the init run. The run sets the flag to true, and the second call is
        // then skipped, which leaves the changed lastname unapplied.
        JiveGlobals.setProperty("initUsers", "false");
        api("server", "initUsersMethod");
        String username = id + "|" + ServerInfo.SYSTEM_UDID;
        assertEquals("Hrm " + RUN, UserManager.getInstance().getUser(username).getName());
        assertTrue(JiveGlobals.getBooleanProperty("initUsers"));

        exec("update HrmResource set lastname = ? where id = ?", "Changed", id);
        api("server", "initUsersMethod");
        assertEquals("Hrm " + RUN, UserManager.getInstance().getUser(username).getName(), "second run skipped");
    }

    @Test
    void killAllClosesMobileAndPcUnregistersAndResetsPassword() throws Exception {
        String username = user("k1", "K1");
        SessionManager sm = XMPPServer.getInstance().getSessionManager();
        ClientSession mobile = sm.createSession(new JID(username, domain(), "mobile", true));
        ClientSession pc = sm.createSession(new JID(username, domain(), "pc", true));
        exec("insert into ofpushdevice (userid, devicetype, token) values (?, 1, 't')", username);
        AuthFactory.setPassword(username, "before");
        redis().set("user_token_" + username, "before", 600);

        // An empty clientType kicks every client. The API takes the userId "k1"+RUN, while the
        // sessions are bound to the full username returned by user(...).
        api("server", "killUserOffline", "userId", "k1" + RUN, "clientType", "");
        // Each resource gets exactly one close message, both sessions end, the push registration
        // row is deleted, the password is replaced by a fresh token, and the cached token is
        // removed.
        assertEquals(1, sent("to=\"" + username + "@" + domain() + "/mobile\"", "FW:CloseMsg").size());
        assertEquals(1, sent("to=\"" + username + "@" + domain() + "/pc\"", "FW:CloseMsg").size());
        assertTrue(mobile.isClosed() && pc.isClosed());
        assertEquals("0", query("select count(*) from ofpushdevice where userid = ?", username));
        assertTrue(AuthFactory.getPassword(username).matches("[a-z0-9]{24}"));
        assertNull(redis().get("user_token_" + username));
    }

    @Test
    void killPcLeavesMobileSessionAndPushRegistration() throws Exception {
        String username = user("k2", "K2");
        SessionManager sm = XMPPServer.getInstance().getSessionManager();
        ClientSession mobile = sm.createSession(new JID(username, domain(), "mobile", true));
        ClientSession pc = sm.createSession(new JID(username, domain(), "pc", true));
        exec("insert into ofpushdevice (userid, devicetype, token) values (?, 1, 't')", username);

        // Kicking only "pc" leaves the mobile session and its push row in place. The mobile
        // session is closed by hand afterwards.
        api("server", "killUserOffline", "userId", "k2" + RUN, "clientType", "pc");
        assertTrue(pc.isClosed());
        assertFalse(mobile.isClosed());
        assertEquals("1", query("select count(*) from ofpushdevice where userid = ?", username));
        mobile.close();
    }

    @Test
    void killInClusterQueuesCloseForTheNodeHoldingTheSession() throws Exception {
        String username = user("k3", "K3");
        JID jid = new JID(username, domain(), "pc", true);
        // Cluster mode is switched on for this test only, and the finally block restores it and
        // removes the queue key.
        JiveGlobals.setProperty("xmpp.cluster.enable", "true");
        try {
            // The session owner is recorded under cluster:session:<full JID>, so the kill is
            // queued as a close message in that node's sorted set instead of being sent locally.
            redis().set("cluster:session:" + jid, "node2-" + RUN, 60);
            KillUserOfflineUtil.killUserOffline("k3" + RUN, "pc");
            assertEquals(1, redis().zrange("cluster:queue:node2-" + RUN, 0, -1).stream()
                    .filter(x -> x.contains("FW:CloseMsg") && x.contains(username)).count());
        } finally {
            JiveGlobals.setProperty("xmpp.cluster.enable", "false");
            redis().del("cluster:queue:node2-" + RUN);
        }
    }
}
