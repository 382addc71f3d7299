/*
 * Stand-in for the XMPP server host's IQ router: keeps the handlers by namespace and hands a
 * request IQ to the one registered for its child element's namespace; a namespace nobody handles
 * gets the service-unavailable error reply.
 */
package org.jivesoftware.openfire;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.openfire.handler.IQHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.IQ;
import org.xmpp.packet.PacketError;

public class IQRouter {

    private static final Logger Log = LoggerFactory.getLogger(IQRouter.class);

    private final XMPPServer server;
    private final Map<String, IQHandler> handlers = new ConcurrentHashMap<>();

    IQRouter(XMPPServer server) {
        this.server = server;
    }

    public void addHandler(IQHandler handler) {
        handler.initialize(server);
        handler.start();
        handlers.put(handler.getInfo().getNamespace(), handler);
    }

    public void removeHandler(IQHandler handler) {
        if (handlers.remove(handler.getInfo().getNamespace(), handler)) {
            handler.stop();
        }
    }

    /** Handles a request IQ and returns the reply (null when the handler gives none). */
    public IQ route(IQ packet) {
        if (!packet.isRequest()) {
            return null;
        }
        Element child = packet.getChildElement();
        IQHandler handler = child == null ? null : handlers.get(child.getNamespaceURI());
        if (handler == null) {
            return error(packet, PacketError.Condition.service_unavailable);
        }
        try {
            return handler.handleIQ(packet);
        } catch (UnauthorizedException e) {
            return error(packet, PacketError.Condition.not_authorized);
        } catch (Exception e) {
            Log.error("IQ handler {} failed: {}", handler.getName(), e.getMessage(), e);
            return error(packet, PacketError.Condition.internal_server_error);
        }
    }

    private IQ error(IQ packet, PacketError.Condition condition) {
        IQ reply = IQ.createResultIQ(packet);
        if (packet.getChildElement() != null) {
            reply.setChildElement(packet.getChildElement().createCopy());
        }
        reply.setError(condition);
        return reply;
    }
}
