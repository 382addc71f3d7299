/*
 * Stand-in for the XMPP server host itself: starts the database pool and the host's tables, keeps
 * the session manager, IQ router, component manager and plug-in manager, serves the plug-ins'
 * servlets over HTTP at /plugins/ (port: setting xmpp.http.port / XMPP_HTTP_PORT, default 9090;
 * 0 takes a free one), and routes the packets
 * plug-ins send (to local client sessions, to components, otherwise out as undeliverable). Every
 * packet the host delivers is written as XML to the output (standard output by default).
 */
package org.jivesoftware.openfire;

import java.util.function.Consumer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jivesoftware.openfire.component.InternalComponentManager;
import org.jivesoftware.openfire.container.PluginManager;
import org.jivesoftware.openfire.container.PluginServlet;
import org.jivesoftware.openfire.session.ClientSession;
import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.component.ComponentManagerFactory;
import org.xmpp.packet.IQ;
import org.xmpp.packet.JID;
import org.xmpp.packet.Packet;

public class XMPPServer {

    private static final Logger Log = LoggerFactory.getLogger(XMPPServer.class);

    private static XMPPServer instance;

    private XMPPServerInfo serverInfo;
    private SessionManager sessionManager;
    private IQRouter iqRouter;
    private InternalComponentManager componentManager;
    private PluginManager pluginManager;
    private Server httpServer;
    private volatile Consumer<String> output = System.out::println;

    public static synchronized XMPPServer getInstance() {
        if (instance == null) {
            instance = new XMPPServer();
            instance.start();
        }
        return instance;
    }

    private void start() {
        // reading the properties applies the host's schema and starts the database pool
        serverInfo = new XMPPServerInfo(JiveGlobals.getProperty("xmpp.domain", "localhost"));
        sessionManager = new SessionManager();
        iqRouter = new IQRouter(this);
        componentManager = new InternalComponentManager(this);
        ComponentManagerFactory.setComponentManager(componentManager);
        pluginManager = new PluginManager();
        httpServer = new Server(Integer.parseInt(JiveGlobals.getSetting("xmpp.http.port", "XMPP_HTTP_PORT", "9090")));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(PluginServlet.class, "/plugins/*");
        httpServer.setHandler(context);
        try {
            httpServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("HTTP start failed: " + e.getMessage(), e);
        }
        Log.info("XMPP host started, domain {}, home {}", serverInfo.getXMPPDomain(), JiveGlobals.getHomeDirectory());
    }

    public XMPPServerInfo getServerInfo() {
        return serverInfo;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public IQRouter getIQRouter() {
        return iqRouter;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The port the plug-ins' servlets are served on. */
    public int getHttpPort() {
        return ((ServerConnector) httpServer.getConnectors()[0]).getLocalPort();
    }

    /** Where delivered packets go (XML text). */
    public void setOutput(Consumer<String> output) {
        this.output = output;
    }

    public void deliver(String text) {
        output.accept(text);
    }

    /**
     * Routes a packet: IQs through the IQ router (the reply is routed back), packets to a component
     * address to that component, packets to a user to that user's sessions (all of them for a bare
     * address); anything else is delivered out as it is.
     */
    public void route(Packet packet) {
        if (packet instanceof IQ && ((IQ) packet).isRequest() && isServerAddress(packet.getTo())) {
            IQ reply = iqRouter.route((IQ) packet);
            if (reply != null) {
                route(reply);
            }
            return;
        }
        JID to = packet.getTo();
        if (to != null && componentManager.routeToComponent(packet)) {
            return;
        }
        boolean routed = false;
        if (to != null && to.getNode() != null && serverInfo.getXMPPDomain().equals(to.getDomain())) {
            if (to.getResource() != null) {
                ClientSession session = sessionManager.getSession(to);
                if (session != null) {
                    session.process(packet);
                    routed = true;
                }
            } else {
                for (ClientSession session : sessionManager.getSessions(to.getNode())) {
                    session.process(packet);
                    routed = true;
                }
            }
        }
        if (!routed) {
            deliver(packet.toXML());
        }
    }

    private boolean isServerAddress(JID to) {
        return to == null || (to.getNode() == null && serverInfo.getXMPPDomain().equals(to.getDomain()));
    }

    /** Destroys the plug-ins and closes the sessions. */
    public synchronized void stop() {
        pluginManager.shutdown();
        sessionManager.closeAll();
        try {
            httpServer.stop();
        } catch (Exception e) {
            Log.error("HTTP stop failed: {}", e.getMessage());
        }
    }
}
