/*
 * Stand-in for the XMPP server host's exception of the same name.
 */
package org.jivesoftware.openfire.group;

public class GroupAlreadyExistsException extends Exception {

    public GroupAlreadyExistsException(String message) {
        super(message);
    }
}
