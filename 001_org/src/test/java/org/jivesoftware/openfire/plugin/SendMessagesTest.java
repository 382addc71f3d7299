/*
 * Sends messages through the server plug-in's HTTP jobs and checks the packets the host collects
 * in OUT. Covered are publish messages to users, publish messages routed by resource across
 * cluster nodes, group messages with their receiver lists, and ding messages that are stored,
 * delivered and marked sent. OUT is cleared before each test and between steps, so each sent
 * lookup sees only the packets of the calls just made.
 */
package org.jivesoftware.openfire.plugin;

import static org.jivesoftware.openfire.plugin.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.util.ServerInfo;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.plugin.bean.DingBean;
import org.jivesoftware.openfire.plugin.util.SendPushDingMessageThread;
import org.jivesoftware.util.JiveGlobals;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;

class SendMessagesTest {

    @BeforeAll
    static void host() throws Exception {
        start();
    }

    @BeforeEach
    void clear() {
        OUT.clear();
    }

    /**
     * Rebuilds a captured stanza as a Message and parses its body as JSON, since every body
     * checked here is a JSON object.
     */
    private static JSONObject body(String xml) throws Exception {
        return JSON.parseObject(new Message(DocumentHelper.parseText(xml).getRootElement()).getBody());
    }

    @Test
    void publishGivesNumericSendersFreshMsgIdsAndSendsOthersUnchanged() throws Exception {
        String u1 = user("s1", "S1"), u2 = user("s2", "S2");
        String content = "{\"objectName\":\"RC:TxtMsg\",\"extra\":\"{\\\"msg_id\\\":\\\"old\\\"}\"}";
        // The second recipient is given in upper case and still receives a copy, so two packets
        // come from 100@domain/pc. A numeric sender gets a fresh msg_id in extra for each copy,
        // replacing "old", and the two copies differ.
        api("server", "sendPublishMessage", "tousers", u1 + "," + u2.toUpperCase(), "content", content, "fromUserId", "100", "resource", "pc");
        List<String> sent = sent("from=\"100@" + domain() + "/pc\"");
        assertEquals(2, sent.size());
        String id1 = JSON.parseObject(body(sent.get(0)).getString("extra")).getString("msg_id");
        String id2 = JSON.parseObject(body(sent.get(1)).getString("extra")).getString("msg_id");
        assertNotEquals("old", id1);
        assertNotEquals(id1, id2);

        OUT.clear();
        // A sender of the form app|<UDID> is not numeric, so its extra goes out with msg_id "old"
        // untouched.
        api("server", "sendPublishMessage", "tousers", u1, "content", content, "fromUserId", "app|" + ServerInfo.SYSTEM_UDID);
        assertTrue(sent("to=\"" + u1 + "@").get(0).contains("\\\"old\\\""));

        // an empty extra or an empty content is sent as it is
        OUT.clear();
        // An empty extra and an empty content each still yield exactly one packet to their
        // recipient.
        api("server", "sendPublishMessage", "tousers", u1, "content", "{\"objectName\":\"RC:TxtMsg\",\"extra\":\"\"}", "fromUserId", "100");
        api("server", "sendPublishMessage", "tousers", u2, "content", "", "fromUserId", "100");
        assertEquals(1, sent("to=\"" + u1 + "@").size());
        assertEquals(1, sent("to=\"" + u2 + "@").size());
    }

    @Test
    void publishToResourceUsesLocalSessionElseClusterNode() throws Exception {
        String u1 = user("r1", "R1"), u2 = user("r2", "R2");
        // u1 gets a local pc session, while u2 only has a Redis entry naming another node. With
        // clustering on, u2's copy is expected in that node's queue, not in OUT.
        XMPPServer.getInstance().getSessionManager().createSession(new JID(u1, domain(), "pc", true));
        JiveGlobals.setProperty("xmpp.cluster.enable", "true");
        try {
            // Session keys are cluster:session:<full JID>, and the value is the node name whose
            // queue is cluster:queue:<node>.
            redis().set("cluster:session:" + new JID(u2, domain(), "pc", true), "node3-" + RUN, 60);
            api("server", "sendPublishMessageToMobileOrPc", "tousers", u1 + "," + u2, "content", "pub " + RUN, "fromUserId", "100", "toResource", "pc");
            assertEquals(1, sent("to=\"" + u1 + "@" + domain() + "/pc\"", "pub " + RUN).size());
            assertTrue(sent(u2).isEmpty());
            assertEquals(1, redis().zrange("cluster:queue:node3-" + RUN, 0, -1).stream().filter(x -> x.contains("pub " + RUN)).count());
        } finally {
            // Clustering is switched off and the queue deleted even on failure, so other tests run
            // unclustered.
            JiveGlobals.setProperty("xmpp.cluster.enable", "false");
            redis().del("cluster:queue:node3-" + RUN);
        }
    }

    @Test
    void groupMessageListsReceiversWithoutSenderPerGroup() throws Exception {
        String a = user("fa", "A"), b = user("fb", "B");
        String g1 = "fg1" + RUN, g2 = "fg2" + RUN;
        api("server", "createGroup", "groupName", g1, "description", "F1", "users", a + "," + b);
        api("server", "createGroup", "groupName", g2, "description", "F2", "users", b);
        // g1 holds a and b, g2 only b. For g1, receiverids is expected to be b's bare id,
        // "fb"+RUN, without the sender or the UDID suffix, and each group gets its own msg_id.
        api("server", "sendFGroupMessage", "fromUserId", a, "toGroupId", g1 + "," + g2, "content", "{\"extra\":\"{}\"}", "resource", "pc");
        JSONObject extra1 = body(sent("to=\"" + g1 + "@group." + domain() + "\"").get(0)).getJSONObject("extra");
        JSONObject extra2 = body(sent("to=\"" + g2 + "@group." + domain() + "\"").get(0)).getJSONObject("extra");
        assertEquals("fb" + RUN, extra1.getString("receiverids"));
        assertNotNull(extra1.getString("msg_id"));
        assertNotEquals(extra1.getString("msg_id"), extra2.getString("msg_id"));

        OUT.clear();
        // A to_users list inside extra is expected to be passed on as receiverids unchanged.
        api("server", "sendFGroupMessage", "fromUserId", a, "toGroupId", g1, "content", "{\"extra\":\"{\\\"to_users\\\":\\\"x,y\\\"}\"}");
        assertEquals("x,y", body(sent(g1 + "@group.").get(0)).getJSONObject("extra").getString("receiverids"));
    }

    @Test
    void dingIsSavedSentToReceiversAndSenderAndMarkedSent() throws Exception {
        String sender = user("d1", "{\"zh\":\"张\",\"en\":\"Zhang\"}"), receiver = user("d2", "D2");
        // The job answers with the new ding id in data, which the queries below use as the key
        // into mobileding and mobiledingreciver.
        String id = api("server", "sendPushDingMessage", "toUserids", "d2" + RUN, "content", "do it " + RUN, "sendId", "d1" + RUN,
                "messageId", "", "module", "1", "hadSend", "0", "sendTime", "", "isprivate", "0").getString("data");
        assertEquals("d2" + RUN, query("select userid from mobiledingreciver where dingid = ?", id));
        assertEquals("d1" + RUN, query("select sendid from mobileding where id = ?", id));
        // Two command packets come from <UDID>|ding: one to the receiver and one back to the
        // sender.
        List<String> sent = sent("from=\"" + ServerInfo.SYSTEM_UDID + "|ding@" + domain() + "\"", "FW:CMDMsg");
        assertEquals(2, sent.size());
        assertTrue(sent.stream().anyMatch(x -> x.contains("to=\"" + receiver + "@")));
        assertTrue(sent.stream().anyMatch(x -> x.contains("to=\"" + sender + "@")));
        JSONObject dingJson = JSON.parseObject(body(sent.get(0)).getString("content")).getJSONObject("para").getJSONObject("ding");
        // displayedContent is the zh entry of the sender's JSON display name, a colon, then the
        // content.
        assertEquals("张:do it " + RUN, dingJson.getString("displayedContent"));
        // conKey is "bing_" plus the user id. The receiver's row has isReceiver 1 and the sender's
        // row has 0.
        assertEquals("1", query("select isReceiver from mobiledingcon where conKey = ? and receiverId = ?", "bing_d2" + RUN, "d2" + RUN));
        assertEquals("0", query("select isReceiver from mobiledingcon where conKey = ? and receiverId = ?", "bing_d1" + RUN, "d1" + RUN));

        // A new thread object reads the ding back by id and sets hadSend, so both methods work on
        // the stored row apart from the send itself.
        SendPushDingMessageThread again = new SendPushDingMessageThread();
        DingBean bean = again.getDingBeanByDingid(Integer.parseInt(id));
        assertEquals("do it " + RUN, bean.getContent());
        assertTrue(again.updateDingBeanHadSend(Integer.parseInt(id), 1));
        assertEquals("1", query("select hadSend from mobileding where id = ?", id));
    }
}
