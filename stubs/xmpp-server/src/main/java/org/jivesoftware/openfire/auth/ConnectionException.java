/*
 * Stand-in for the XMPP server host's exception of the same name.
 */
package org.jivesoftware.openfire.auth;

public class ConnectionException extends Exception {

    public ConnectionException() {
    }

    public ConnectionException(String message) {
        super(message);
    }
}
