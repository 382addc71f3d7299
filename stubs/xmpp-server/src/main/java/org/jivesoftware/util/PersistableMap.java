/*
 * Stand-in for the XMPP server host's map whose changes are saved (group properties).
 */
package org.jivesoftware.util;

import java.util.HashMap;

public abstract class PersistableMap<K, V> extends HashMap<K, V> {

    /** Saves one entry. */
    protected abstract void persist(K key, V value);

    /** Puts a value, saving it when persist is true. */
    public V put(K key, V value, boolean persist) {
        if (persist) {
            persist(key, value);
        }
        return super.put(key, value);
    }

    @Override
    public V put(K key, V value) {
        return put(key, value, true);
    }
}
