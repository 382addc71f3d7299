/*
 * Stand-in for the XMPP server host's cache factory: one local cache per name, lifetime from the
 * property cache.<name without spaces>.maxLifetime (default 6 hours).
 */
package org.jivesoftware.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.util.JiveGlobals;

public class CacheFactory {

    private static final Map<String, Cache<?, ?>> caches = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <K, V> Cache<K, V> createCache(String name) {
        return (Cache<K, V>) caches.computeIfAbsent(name, n -> new DefaultCache<K, V>(n,
                Long.parseLong(JiveGlobals.getProperty("cache." + n.replace(" ", "") + ".maxLifetime", String.valueOf(6 * 3600 * 1000L)))));
    }
}
