/*
 * Stand-in for the XMPP server host's presence event dispatcher: tells the registered listeners
 * when a session becomes available or unavailable.
 */
package org.jivesoftware.openfire.user;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.openfire.session.ClientSession;
import org.xmpp.packet.Presence;

/**
 * Raises only the available and unavailable events, while the host's dispatcher also raises
 * presenceChanged and the two subscription events.
 */
public class PresenceEventDispatcher {

    private static final List<PresenceEventListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(PresenceEventListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PresenceEventListener listener) {
        listeners.remove(listener);
    }

    public static void availableSession(ClientSession session, Presence presence) {
        for (PresenceEventListener listener : listeners) {
            listener.availableSession(session, presence);
        }
    }

    public static void unavailableSession(ClientSession session, Presence presence) {
        for (PresenceEventListener listener : listeners) {
            listener.unavailableSession(session, presence);
        }
    }
}
