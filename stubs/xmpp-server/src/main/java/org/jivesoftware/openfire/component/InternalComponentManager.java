/*
 * Stand-in for the XMPP server host's component manager (given to Tinder's
 * ComponentManagerFactory): components by subdomain; packets they send go through the host router.
 */
package org.jivesoftware.openfire.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.util.JiveGlobals;
import org.xmpp.component.Component;
import org.xmpp.component.ComponentException;
import org.xmpp.component.ComponentManager;
import org.xmpp.component.IQResultListener;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;
import org.xmpp.packet.Packet;

/**
 * Keeps components by subdomain, each addressed as subdomain.domain, and passes what they send or
 * query to the host's router or IQ router.
 */
public class InternalComponentManager implements ComponentManager {

    private final XMPPServer server;
    private final Map<String, Component> components = new ConcurrentHashMap<>();

    public InternalComponentManager(XMPPServer server) {
        this.server = server;
    }

    @Override
    public void addComponent(String subdomain, Component component) throws ComponentException {
        if (components.putIfAbsent(subdomain, component) != null) {
            throw new ComponentException("subdomain already in use: " + subdomain);
        }
        component.initialize(new JID(null, subdomain + "." + getServerName(), null), this);
        component.start();
    }

    @Override
    public void removeComponent(String subdomain) throws ComponentException {
        Component component = components.remove(subdomain);
        if (component != null) {
            component.shutdown();
        }
    }

    /** The component registered for a subdomain, or null. */
    public Component getComponent(String subdomain) {
        return components.get(subdomain);
    }

    /** Hands a packet addressed to a component's domain to that component. */
    public boolean routeToComponent(Packet packet) {
        String domain = packet.getTo().getDomain();
        String suffix = "." + getServerName();
        if (!domain.endsWith(suffix)) {
            return false;
        }
        Component component = components.get(domain.substring(0, domain.length() - suffix.length()));
        if (component == null) {
            return false;
        }
        component.processPacket(packet);
        return true;
    }

    @Override
    public void sendPacket(Component component, Packet packet) throws ComponentException {
        if (packet.getTo() == null) {
            throw new ComponentException("packet without recipient");
        }
        server.route(packet);
    }

    @Override
    public IQ query(Component component, IQ packet, long timeout) throws ComponentException {
        return server.getIQRouter().route(packet);
    }

    @Override
    public void query(Component component, IQ packet, IQResultListener listener) throws ComponentException {
        IQ reply = server.getIQRouter().route(packet);
        if (reply == null) {
            listener.answerTimeout(packet.getID());
        } else {
            listener.receivedAnswer(reply);
        }
    }

    @Override
    public String getProperty(String name) {
        return JiveGlobals.getProperty(name);
    }

    @Override
    public void setProperty(String name, String value) {
        JiveGlobals.setProperty(name, value);
    }

    @Override
    public String getServerName() {
        return server.getServerInfo().getXMPPDomain();
    }

    @Override
    public boolean isExternalMode() {
        return false;
    }
}
