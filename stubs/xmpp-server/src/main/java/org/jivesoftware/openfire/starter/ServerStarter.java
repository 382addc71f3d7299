/*
 * Launcher of the XMPP server host stand-in. Starts the host (database pool and host tables on
 * MariaDB), loads each plug-in folder named on the command line (the folder holding plugin.xml),
 * prints the address of the plug-ins' servlets, then reads commands from standard input, one per line:
 *   <iq .../>                         routed through the IQ router; the reply is printed
 *   <message .../> or <presence .../> routed like a packet from a client
 *   presence <full jid> [device] [priority]  opens a client session and raises availableSession
 *   unavailable <full jid>            closes that session and raises unavailableSession
 *   quit                              destroys the plug-ins and stops
 * Everything the host delivers (to sessions, components, or undeliverable) is printed as XML.
 */
package org.jivesoftware.openfire.starter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.session.ClientSession;
import org.jivesoftware.openfire.user.PresenceEventDispatcher;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;
import org.xmpp.packet.Presence;

public class ServerStarter {

    public static void main(String[] args) throws Exception {
        XMPPServer server = XMPPServer.getInstance();
        for (String dir : args) {
            server.getPluginManager().loadPlugin(new File(dir));
        }
        System.out.println("plug-in servlets at http://127.0.0.1:" + server.getHttpPort() + "/plugins/");
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if ("quit".equals(line)) {
                break;
            }
            try {
                handle(server, line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
        System.exit(0);
    }

    private static void handle(XMPPServer server, String line) throws Exception {
        if (line.startsWith("<")) {
            Element element = DocumentHelper.parseText(line).getRootElement();
            switch (element.getName()) {
                case "iq":
                    IQ reply = server.getIQRouter().route(new IQ(element));
                    System.out.println(reply == null ? "(no reply)" : reply.toXML());
                    break;
                case "message":
                    server.route(new Message(element));
                    break;
                case "presence":
                    server.route(new Presence(element));
                    break;
                default:
                    System.out.println("unknown stanza: " + element.getName());
            }
            return;
        }
        String[] parts = line.split("\\s+");
        if ("presence".equals(parts[0]) && parts.length > 1) {
            JID jid = new JID(parts[1]);
            ClientSession session = server.getSessionManager().createSession(jid);
            Presence presence = new Presence();
            presence.setFrom(jid);
            presence.setPriority(parts.length > 3 ? Integer.parseInt(parts[3]) : 1);
            if (parts.length > 2) {
                presence.getElement().addElement("device").setText(parts[2]);
            }
            PresenceEventDispatcher.availableSession(session, presence);
            System.out.println("session " + jid + " available");
        } else if ("unavailable".equals(parts[0]) && parts.length > 1) {
            ClientSession session = server.getSessionManager().getSession(new JID(parts[1]));
            if (session != null) {
                Presence presence = new Presence(Presence.Type.unavailable);
                presence.setFrom(session.getAddress());
                session.close();
                PresenceEventDispatcher.unavailableSession(session, presence);
            }
            System.out.println("session " + parts[1] + " closed");
        } else {
            System.out.println("unknown command: " + line);
        }
    }
}
