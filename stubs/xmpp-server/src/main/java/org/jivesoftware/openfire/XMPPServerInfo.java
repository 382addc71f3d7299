/*
 * Stand-in for the XMPP server host's server information: the XMPP domain (property
 * xmpp.domain, default localhost).
 */
package org.jivesoftware.openfire;

public class XMPPServerInfo {

    private final String domain;

    XMPPServerInfo(String domain) {
        this.domain = domain;
    }

    public String getXMPPDomain() {
        return domain;
    }
}
