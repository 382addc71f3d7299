/*
 * Stand-in for the XMPP server host's client session: a signed-in client at one full address;
 * packets given to it are delivered to the host output while it is open.
 */
package org.jivesoftware.openfire.session;

import org.jivesoftware.openfire.SessionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.xmpp.packet.JID;
import org.xmpp.packet.Packet;

public class ClientSession {

    private final JID address;
    private final SessionManager sessionManager;
    private volatile boolean closed;

    public ClientSession(JID address, SessionManager sessionManager) {
        this.address = address;
        this.sessionManager = sessionManager;
    }

    public JID getAddress() {
        return address;
    }

    /** An open session takes packets at once (it is not fetching offline messages). */
    public boolean canFloodOfflineMessages() {
        return !closed;
    }

    public void process(Packet packet) {
        if (!closed) {
            XMPPServer.getInstance().deliver(packet.toXML());
        }
    }

    public void deliverRawText(String text) {
        if (!closed) {
            XMPPServer.getInstance().deliver(text);
        }
    }

    public void close() {
        closed = true;
        sessionManager.removeSession(this);
    }

    public boolean isClosed() {
        return closed;
    }
}
