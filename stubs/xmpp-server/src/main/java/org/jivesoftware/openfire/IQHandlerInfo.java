/*
 * Stand-in for the XMPP server host's IQ handler description: child element name and namespace.
 */
package org.jivesoftware.openfire;

public class IQHandlerInfo {

    private final String name;
    private final String namespace;

    public IQHandlerInfo(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }
}
