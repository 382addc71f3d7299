/*
 * Stand-in for the XMPP server host's local in-memory cache: entries expire maxLifetime ms after
 * they were put (-1 = never).
 */
package org.jivesoftware.util.cache;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Limits entries only by age and has no size limit, unlike the host's cache, which also caps its
 * size and drops the least recently used entries.
 */
public class DefaultCache<K, V> extends AbstractMap<K, V> implements Cache<K, V> {

    private final String name;
    private long maxLifetime;
    private final Map<K, Object[]> map = new ConcurrentHashMap<>();

    public DefaultCache(String name, long maxLifetime) {
        this.name = name;
        this.maxLifetime = maxLifetime;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getMaxLifetime() {
        return maxLifetime;
    }

    @Override
    public void setMaxLifetime(long maxLifetime) {
        this.maxLifetime = maxLifetime;
    }

    private void expire() {
        if (maxLifetime > 0) {
            long oldest = System.currentTimeMillis() - maxLifetime;
            map.values().removeIf(entry -> (Long) entry[1] < oldest);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        expire();
        Object[] entry = map.get(key);
        return entry == null ? null : (V) entry[0];
    }

    @Override
    @SuppressWarnings("unchecked")
    public V put(K key, V value) {
        Object[] old = map.put(key, new Object[] {value, System.currentTimeMillis()});
        return old == null ? null : (V) old[0];
    }

    @Override
    @SuppressWarnings("unchecked")
    public V remove(Object key) {
        Object[] old = map.remove(key);
        return old == null ? null : (V) old[0];
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<Entry<K, V>> entrySet() {
        expire();
        return map.entrySet().stream()
                .map(e -> new SimpleEntry<K, V>(e.getKey(), (V) e.getValue()[0]))
                .collect(Collectors.toSet());
    }
}
