/*
 * Stand-in for the XMPP server host's exception of the same name.
 */
package org.jivesoftware.openfire.auth;

public class InternalUnauthenticatedException extends Exception {

    public InternalUnauthenticatedException() {
    }

    public InternalUnauthenticatedException(String message) {
        super(message);
    }
}
