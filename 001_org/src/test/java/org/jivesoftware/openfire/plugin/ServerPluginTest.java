/*
 * Covers the server plug-in's lifecycle and its HTTP interface: the component and identifiers set
 * up at start and removed at shutdown, and the sign and admin-password checks. It also covers push
 * devices, group icons and settings, online devices, presence caching, message sending, group
 * creation, membership changes, dissolution and legacy groups. Tests reach the plug-in through its
 * static instance, signed fixture calls and Openfire managers, then check groups, tables, Redis
 * and OUT. One test shuts the plug-in down and loads it again, so later tests rely on the reload
 * restoring its component and path exclusions.
 */
package org.jivesoftware.openfire.plugin;

import static org.jivesoftware.openfire.plugin.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.util.ServerInfo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import org.jivesoftware.admin.AuthCheckFilter;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.component.InternalComponentManager;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.plugin.bean.RongGroup;
import org.jivesoftware.openfire.plugin.servlet.ServerPlugin;
import org.jivesoftware.openfire.session.ClientSession;
import org.jivesoftware.openfire.user.PresenceEventDispatcher;
import org.jivesoftware.util.JiveGlobals;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xmpp.component.ComponentManagerFactory;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;
import org.xmpp.packet.Presence;

class ServerPluginTest {

    /**
     * Reads the static field on each call, so callers see whatever instance the latest load set.
     */
    static ServerPlugin plugin() {
        return ServerPlugin.serverPlugin;
    }

    @BeforeAll
    static void host() throws Exception {
        start();
    }

    @BeforeEach
    void clear() {
        OUT.clear();
    }

    @Test
    void startRegistersComponentAndIdentifiersAndDestroyUndoesIt() throws Exception {
        InternalComponentManager cm = (InternalComponentManager) ComponentManagerFactory.getComponentManager();
        // The plug-in registers itself as the component for the serverapi subdomain.
        assertSame(plugin(), cm.getComponent("serverapi"));
        // The secret is eight characters and mirrored into ServerInfo. The UDID is the lower-cased
        // rongAppUDIDNew value and the CID the systemcid value from mobileProperty.
        assertEquals(8, JiveGlobals.getProperty("serverSecret").length());
        assertEquals(JiveGlobals.getProperty("serverSecret"), ServerInfo.SYSTEM_SECRET);
        assertEquals(query("select propValue from mobileProperty where name = 'rongAppUDIDNew'").toLowerCase(), ServerInfo.SYSTEM_UDID);
        assertEquals(query("select propValue from mobileProperty where name = 'systemcid'"), ServerInfo.SYSTEM_CID);
        // The exclusion lets calls under server/httpservice/api pass the admin console's auth
        // filter, so only the plug-in's own sign check applies.
        assertTrue(AuthCheckFilter.isExcluded("server/httpservice/api/user"));
        assertEquals("server", plugin().getName());
        assertEquals(0, api("server", "getOldGroupCount").getIntValue("errcode"));

        // Shutdown unregisters the component and drops the exclusion, so even a signed call is
        // refused with HTTP status 401 by the filter.
        XMPPServer.getInstance().getPluginManager().shutdown();
        assertNull(cm.getComponent("serverapi"));
        assertFalse(AuthCheckFilter.isExcluded("server/httpservice/api/user"));
        assertEquals(401, call("server", true, new byte[0]).getIntValue("status"));

        String secret = ServerInfo.SYSTEM_SECRET;
        // Loading again must keep the secret saved at the first start instead of making a new one.
        XMPPServer.getInstance().getPluginManager().loadPlugin(pluginDir());
        assertEquals(secret, ServerInfo.SYSTEM_SECRET, "a saved secret is kept");
    }

    @Test
    void httpInterfaceWantsSignOrAdminPasswordAndServesOnlyExcludedPaths() throws Exception {
        // Refusals by the plug-in arrive as HTTP 200 with errcode 401, not as a status. getSecrect
        // accepts the admin password in place of a sign and returns secret, udid and cid. An
        // unknown method gives errcode 500.
        assertEquals(401, call("server", false, new byte[0], "method", "getOldGroupCount").getIntValue("errcode"));
        assertEquals(401, call("server", false, new byte[0], "method", "getSecrect", "password", "wrong").getIntValue("errcode"));
        JSONObject ids = call("server", false, new byte[0], "method", "getSecrect", "password", "admin").getJSONObject("data");
        assertEquals(ServerInfo.SYSTEM_SECRET, ids.getString("secret"));
        assertEquals(ServerInfo.SYSTEM_UDID, ids.getString("udid"));
        assertEquals(ServerInfo.SYSTEM_CID, ids.getString("cid"));
        assertEquals(500, call("server", true, new byte[0], "method", "nothing").getIntValue("errcode"));
        // a signed call seen ten minutes ago is refused when sent again
        String old = String.valueOf(System.currentTimeMillis() - 600_000L);
        // The sign is built as in HostFixture.call, a hex SHA-1 of secret, UDID and timestamp, so
        // only the timestamp's age can cause the refusal.
        byte[] sign = MessageDigest.getInstance("SHA-1").digest((ServerInfo.SYSTEM_SECRET + ServerInfo.SYSTEM_UDID + old).getBytes(StandardCharsets.UTF_8));
        HttpRequest replay = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + XMPPServer.getInstance().getHttpPort() + "/plugins/server/httpservice/api?method=getOldGroupCount"))
                .header("udid", ServerInfo.SYSTEM_UDID).header("timestamp", old).header("sign", HexFormat.of().formatHex(sign)).POST(HttpRequest.BodyPublishers.noBody()).build();
        assertTrue(HttpClient.newHttpClient().send(replay, HttpResponse.BodyHandlers.ofString()).body().contains("\"errcode\":401"));
        // Without the exclusion the admin filter rejects even a valid signed call with HTTP 401;
        // finally restores it for the other tests.
        AuthCheckFilter.removeExclude("server/httpservice/api");
        try {
            assertEquals(401, call("server", true, new byte[0], "method", "getOldGroupCount").getIntValue("status"));
        } finally {
            AuthCheckFilter.addExclude("server/httpservice/api");
        }
    }

    @Test
    void webConsoleCallsKeepPushDevicesGroupIconAndSettingsAndListOnlineDevices() throws Exception {
        String id = "wc" + RUN, username = user("wc", "WC");
        // Registering the same bare id and device type twice leaves one row holding the later
        // token t2. The row is stored under the full user name id|UDID, not the bare id.
        api("server", "pushRegister", "userid", id, "devicetype", "2", "token", "t1", "language", "en");
        api("server", "pushRegister", "userid", id, "devicetype", "2", "token", "t2", "language", "en");
        assertEquals("t2", query("select group_concat(token) from ofpushdevice where userid = ?", username));
        // Unregistering by bare id removes every row of that user.
        api("server", "unregister", "userid", id);
        assertEquals("0", query("select count(*) from ofpushdevice where userid = ?", username));

        String g = "wg" + RUN;
        api("server", "createGroup", "groupName", g, "description", "W", "users", username);
        api("server", "changeGroupIcon", "groupId", g, "groupIconUrl", "media-" + RUN);
        assertEquals("media-" + RUN, GroupManager.getInstance().getGroup(g).getProperties().get("groupIconUrl"));
        // setProperties writes each given name and value as a JiveGlobals property.
        api("server", "setProperties", "grouplimit", RUN);
        assertEquals(RUN, JiveGlobals.getProperty("grouplimit"));

        ClientSession pc = XMPPServer.getInstance().getSessionManager().createSession(new JID(username, domain(), "pc", true));
        // Only ids with a session appear, keyed by full user name, so nobody+RUN is left out. The
        // pc resource is reported, and mobile is an empty string when absent.
        JSONObject online = api("server", "getDeviceOnline", "userIds", id + ",nobody" + RUN).getJSONObject("data");
        assertEquals(List.of(username), List.copyOf(online.keySet()));
        assertEquals("pc", online.getJSONObject(username).getString("pc"));
        assertEquals("", online.getJSONObject(username).getString("mobile"));
        // Closing the session keeps the user from counting as online in later tests.
        pc.close();
        assertEquals(System.getProperty("java.version"), api("server", "info").getJSONObject("data").getString("javaVersion"));
    }

    @Test
    void availableSessionCachesDeviceOnlyForPriorityOne() throws Exception {
        JID jid = new JID(user("p1", "P1"), domain(), "mobile", true);
        JID other = new JID(user("p2", "P2"), domain(), "mobile", true);
        // A mobile presence with priority 1 caches its device text under device_resource:<JID>;
        // priority 0 caches nothing.
        PresenceEventDispatcher.availableSession(XMPPServer.getInstance().getSessionManager().createSession(jid), presence(jid, 1));
        PresenceEventDispatcher.availableSession(XMPPServer.getInstance().getSessionManager().createSession(other), presence(other, 0));
        assertEquals("dev-" + RUN, redis().get("device_resource:" + jid));
        assertNull(redis().get("device_resource:" + other));
    }

    private static Presence presence(JID from, int priority) {
        Presence p = new Presence();
        p.setFrom(from);
        p.setPriority(priority);
        p.getElement().addElement("device").setText("dev-" + RUN);
        return p;
    }

    @Test
    void sendMessageAddressesTheUsersUidAndSkipsUnknownUsers() throws Exception {
        String u = user("m1", "M1");
        ClientSession session = XMPPServer.getInstance().getSessionManager().createSession(new JID(u, domain(), "pc", true));
        Message m = new Message();
        // The domain "anything" is replaced, and the packet is addressed to the bare user@domain.
        // A message to a user with no record is not sent at all.
        m.setTo(new JID(u, "anything", null, true));
        m.setBody("hello " + RUN);
        api("server", "sendMessage", "message", m.toXML());
        assertEquals(1, sent("to=\"" + u + "@" + domain() + "\"", "hello " + RUN).size());

        Message unknown = new Message();
        unknown.setTo(new JID("nobody" + RUN, domain(), null, true));
        unknown.setBody("lost " + RUN);
        api("server", "sendMessage", "message", unknown.toXML());
        assertTrue(sent("lost " + RUN).isEmpty());
        session.close();
    }

    @Test
    void createGroupFirstUserAdminFlagsOnlyExactTrue() throws Exception {
        String a = user("ga", "A"), b = user("gb", "B");
        String g1 = "g1" + RUN, g2 = "g2" + RUN;
        // The first user, given in upper case, becomes the only admin, b becomes a member, and
        // missing+RUN is skipped. isDisableMsgRead is stored for "true", while "TRUE" stores no
        // isDisableAddUser.
        api("server", "createGroup", "groupName", g1, "description", "Group one", "users", a.toUpperCase() + "," + b + ",missing" + RUN,
                "isDisableMsgRead", "true", "isDisableAddUser", "TRUE");
        Group group = GroupManager.getInstance().getGroup(g1);
        assertEquals(List.of(new JID(a, domain(), null, true)), List.copyOf(group.getAdmins()));
        assertEquals(List.of(new JID(b, domain(), null, true)), List.copyOf(group.getMembers()));
        assertEquals("true", group.getProperties().get("isDisableMsgRead"));
        assertFalse(group.getProperties().containsKey("isDisableAddUser"));

        // With an empty adminuserid, the first listed user, b, becomes admin.
        api("server", "recreateGroup", "groupName", g2, "description", "Group two", "users", b + "," + a, "adminuserid", "");
        Group group2 = GroupManager.getInstance().getGroup(g2);
        assertEquals(List.of(new JID(b, domain(), null, true)), List.copyOf(group2.getAdmins()));
        assertEquals(List.of(new JID(a, domain(), null, true)), List.copyOf(group2.getMembers()));

        api("server", "changeGroupName", "groupName", g1, "description", "Renamed");
        assertEquals("Renamed", GroupManager.getInstance().getGroup(g1).getDescription());
        // The list holds bare ids of admins and members, two here; an unknown group gives an empty
        // array.
        JSONArray members = api("server", "queryGroupUserList", "groupName", g1).getJSONArray("data");
        assertEquals(2, members.size());
        assertTrue(members.contains("ga" + RUN));
        assertTrue(api("server", "queryGroupUserList", "groupName", "none" + RUN).getJSONArray("data").isEmpty());
    }

    @Test
    void addAndDeleteGroupUsersSendNoticeOnlyWhenAsked() throws Exception {
        String a = user("ha", "A"), b = user("hb", "B"), c = user("hc", "C");
        String g = "h" + RUN;
        api("server", "createGroup", "groupName", g, "description", "H", "users", a);

        // With needSendMsg false nothing goes to the group domain. The second call notifies with
        // code 1 and an extension naming only c, since b joined in the first call. The group ends
        // with three users.
        api("server", "addGroupUsers", "groupName", g, "users", a + "," + b, "needSendMsg", "false", "fromUserId", "ha" + RUN);
        assertTrue(sent("group." + domain()).isEmpty());
        api("server", "addGroupUsers", "groupName", g, "users", b + "," + c, "needSendMsg", "true", "fromUserId", "ha" + RUN);
        List<String> notice = sent("to=\"" + g + "@group." + domain() + "\"", "\"code\":1", "\"extension\":\"" + c + "\"");
        assertEquals(1, notice.size(), OUT.toString());
        assertEquals(3, GroupManager.getInstance().getGroup(g).getAll().size());

        OUT.clear();
        // One code 2 notice names both removed users, and the group is left with no members.
        api("server", "deleteGroupUsers", "groupName", g, "users", b + "," + c, "needSendMsg", "true", "fromUserId", "ha" + RUN);
        assertEquals(1, sent("\"code\":2", b, c).size());
        assertTrue(GroupManager.getInstance().getGroup(g).getMembers().isEmpty());
        // the admin leaves the admins too
        api("server", "deleteGroupUsers", "groupName", g, "users", a, "needSendMsg", "false", "fromUserId", "ha" + RUN);
        // Once the admin is removed the group holds no one at all.
        assertTrue(GroupManager.getInstance().getGroup(g).getAll().isEmpty());
    }

    @Test
    void deleteGroupMarksDissolvedAndStripsMembersWithOrWithoutNotice() throws Exception {
        String a = user("da", "A"), b = user("db", "B");
        String quiet = "dq" + RUN, loud = "dl" + RUN;
        api("server", "createGroup", "groupName", quiet, "description", "Q", "users", a + "," + b);
        api("server", "createGroup", "groupName", loud, "description", "L", "users", a + "," + b);
        String from = new JID(a, domain(), null, true).toString();

        // A quiet delete sets deleteGroup and dissolution_time, writes deleteGroup to ofGroup,
        // removes every user and sends no packet.
        api("server", "deleteGroup", "fromJID", from, "groupId", quiet, "needSendMsg", "false");
        Group q = GroupManager.getInstance().getGroup(quiet);
        assertEquals("true", q.getProperties().get("deleteGroup"));
        assertNotNull(q.getProperties().get("dissolution_time"));
        assertEquals("true", query("select deleteGroup from ofGroup where groupName = ?", quiet));
        assertTrue(q.getAll().isEmpty());
        assertTrue(sent("deleteGroup").isEmpty());

        // Here "TRUE" does turn the notice on. It goes to the group's /all address with code 10
        // and arrives asynchronously.
        api("server", "deleteGroup", "fromJID", from, "groupId", loud, "needSendMsg", "TRUE");
        // waitFor polls at most 100 times at 50 ms, about five seconds, and gives up silently, so
        // the assertion after it does the failing.
        waitFor(() -> !sent("deleteGroup", "\"code\":10").isEmpty());
        assertEquals(1, sent("to=\"" + loud + "@group." + domain() + "/all\"", "\"code\":10").size());
        waitFor(() -> "0".equals(count(loud)));
        assertEquals("0", count(loud));

        // a sender without a user record gets no notice, and the members still go
        String unknown = "du" + RUN;
        api("server", "createGroup", "groupName", unknown, "description", "U", "users", a + "," + b);
        api("server", "deleteGroup", "fromJID", new JID("nouser" + RUN, domain(), null, true).toString(), "groupId", unknown, "needSendMsg", "true");
        waitFor(() -> "0".equals(count(unknown)));
        assertEquals("0", count(unknown));
    }

    /**
     * Wraps the checked exception so the count can be used inside the BooleanSupplier passed to
     * waitFor.
     */
    private static String count(String group) {
        try {
            return query("select count(*) from ofGroupUser where groupName = ?", group);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void oldGroupsListMembersWithUdid() throws Exception {
        // Legacy rows hold bare ids. The job is expected to append |<UDID> to the creator and to
        // each comma-separated member, and to leave out a group with no members.
        exec("insert into social_allgroupinfos (groupid, groupname, createuserid, members) values (?,?,?,?)", "og" + RUN, "Old", "7", "7,8");
        exec("insert into social_allgroupinfos (groupid, groupname, createuserid, members) values (?,?,?,?)", "oe" + RUN, "Empty", "7", "");
        List<RongGroup> groups = api("server", "getOldGroups").getJSONArray("data").toJavaList(RongGroup.class);
        RongGroup old = groups.stream().filter(r -> ("og" + RUN).equals(r.groupid)).findFirst().orElseThrow();
        assertEquals("7|" + ServerInfo.SYSTEM_UDID, old.adminuserid);
        assertEquals(List.of("7|" + ServerInfo.SYSTEM_UDID, "8|" + ServerInfo.SYSTEM_UDID), old.members);
        assertTrue(groups.stream().noneMatch(r -> ("oe" + RUN).equals(r.groupid)));
    }
}
