/*
 * Stand-in for the XMPP server host's cache interface.
 */
package org.jivesoftware.util.cache;

import java.util.Map;

public interface Cache<K, V> extends Map<K, V> {

    String getName();

    long getMaxLifetime();

    void setMaxLifetime(long maxLifetime);
}
