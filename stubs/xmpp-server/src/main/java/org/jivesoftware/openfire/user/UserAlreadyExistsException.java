/*
 * Stand-in for the XMPP server host's exception of the same name.
 */
package org.jivesoftware.openfire.user;

public class UserAlreadyExistsException extends Exception {

    public UserAlreadyExistsException(String message) {
        super(message);
    }
}
