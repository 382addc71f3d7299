/*
 * Stand-in for the XMPP server host's IQ handler base class: the router initializes it (which
 * sets sessionManager) and hands it the IQs of its namespace.
 */
package org.jivesoftware.openfire.handler;

import org.jivesoftware.openfire.IQHandlerInfo;
import org.jivesoftware.openfire.SessionManager;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.xmpp.packet.IQ;

public abstract class IQHandler {

    private final String moduleName;
    protected SessionManager sessionManager;

    public IQHandler(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getName() {
        return moduleName;
    }

    public void initialize(XMPPServer server) {
        sessionManager = server.getSessionManager();
    }

    public void start() {
    }

    public void stop() {
    }

    public abstract IQ handleIQ(IQ packet) throws UnauthorizedException;

    public abstract IQHandlerInfo getInfo();
}
