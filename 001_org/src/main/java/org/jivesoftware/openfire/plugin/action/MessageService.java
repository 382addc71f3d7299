/*
 * Sends messages through the started server plug-in (ServerPlugin.serverPlugin): to a user, or
 * unchanged to a group.
 */
package org.jivesoftware.openfire.plugin.action;

import org.jivesoftware.openfire.plugin.servlet.ServerPlugin;
import org.xmpp.packet.Message;

public class MessageService {

    public void sendMessage(Message message) {
        ServerPlugin.serverPlugin.sendMessage(message);
    }

    public void sendMessageToGroup(Message message) {
        ServerPlugin.serverPlugin.sendMessageToGroup(message);
    }
}
