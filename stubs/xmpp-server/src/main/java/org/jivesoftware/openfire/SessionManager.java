/*
 * Stand-in for the XMPP server host's session manager: the client sessions connected to this node,
 * by full address.
 */
package org.jivesoftware.openfire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.openfire.session.ClientSession;
import org.xmpp.packet.JID;

public class SessionManager {

    private final Map<String, ClientSession> sessions = new ConcurrentHashMap<>();

    public static SessionManager getInstance() {
        return XMPPServer.getInstance().getSessionManager();
    }

    /** Opens a session for a full address (a client that has signed in); an open one is reused. */
    public ClientSession createSession(JID address) {
        return sessions.computeIfAbsent(address.toString(), a -> new ClientSession(address, this));
    }

    public ClientSession getSession(JID from) {
        return from == null ? null : sessions.get(from.toString());
    }

    public Collection<ClientSession> getSessions(String username) {
        List<ClientSession> result = new ArrayList<>();
        for (ClientSession session : sessions.values()) {
            if (username != null && username.equals(session.getAddress().getNode())) {
                result.add(session);
            }
        }
        return result;
    }

    public void removeSession(ClientSession session) {
        sessions.remove(session.getAddress().toString());
    }

    void closeAll() {
        for (ClientSession session : new ArrayList<>(sessions.values())) {
            session.close();
        }
    }
}
