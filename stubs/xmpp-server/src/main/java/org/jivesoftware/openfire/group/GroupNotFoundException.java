/*
 * Stand-in for the XMPP server host's exception of the same name.
 */
package org.jivesoftware.openfire.group;

public class GroupNotFoundException extends Exception {

    public GroupNotFoundException(String message) {
        super(message);
    }
}
