/*
 * Redis access shared by the plug-ins, over a Jedis pool. Settings: server properties redis.host,
 * redis.port, redis.password (else system properties / env REDIS_HOST, REDIS_PORT, REDIS_PASSWORD;
 * default 127.0.0.1:6379). getInstance() returns null when Redis is switched off
 * (redis.enable=false) or cannot be reached, and callers then use their non-Redis path.
 * An expire of -1 (or less than 1) means the key keeps no expiry.
 */
package com.zalmevel.cache.redis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.resps.ScanResult;

/**
 * One JedisPool serves the whole process, and every method borrows a connection with
 * try-with-resources so it goes back to the pool even when a command throws. Redis exceptions
 * reach the caller unchanged.
 */
public class RedisPoolMgr {

    private static final Logger Log = LoggerFactory.getLogger(RedisPoolMgr.class);

    /**
     * Set only after a successful ping, so while Redis is unreachable each getInstance call builds
     * a new pool and pings again.
     */
    private static RedisPoolMgr instance;

    /**
     * Shared by all threads and never closed by this class once the instance exists.
     */
    private final JedisPool pool;

    private RedisPoolMgr(JedisPool pool) {
        this.pool = pool;
    }

    /**
     * synchronized so that two first callers cannot each build and keep their own pool.
     */
    public static synchronized RedisPoolMgr getInstance() {
        if (instance != null) {
            return instance;
        }
        // Read only while no instance exists, so switching redis.enable off later does not drop an
        // instance that was already made.
        if (!JiveGlobals.getBooleanProperty("redis.enable", true)) {
            return null;
        }
        String host = setting("redis.host", "REDIS_HOST", "127.0.0.1");
        // A non-numeric port from any of the three sources throws NumberFormatException here
        // rather than returning null.
        int port = Integer.parseInt(setting("redis.port", "REDIS_PORT", "6379"));
        String password = setting("redis.password", "REDIS_PASSWORD", "");
        // 2000 is the timeout in milliseconds, and an empty password becomes null so that no
        // password is sent.
        JedisPool pool = new JedisPool(new JedisPoolConfig(), host, port, 2000, password.isEmpty() ? null : password);
        // The ping proves the server answers before the instance is published; on failure the pool
        // is closed below so its connections are not kept.
        try (Jedis jedis = pool.getResource()) {
            jedis.ping();
        } catch (Exception e) {
            Log.warn("redis {}:{} not reachable: {}", host, port, e.getMessage());
            pool.close();
            return null;
        }
        instance = new RedisPoolMgr(pool);
        return instance;
    }

    /**
     * Lookup order is server property, then JVM system property of the same name, then environment
     * variable, and an empty value counts as unset at each level; e.g. redis.port="" with
     * REDIS_PORT=6380 gives "6380".
     */
    private static String setting(String property, String env, String def) {
        String value = JiveGlobals.getProperty(property);
        if (value == null || value.isEmpty()) {
            value = System.getProperty(property);
        }
        if (value == null || value.isEmpty()) {
            value = System.getenv(env);
        }
        return value == null || value.isEmpty() ? def : value;
    }

    /**
     * Used by every method that takes an expire: zero or negative leaves whatever TTL the key
     * already has untouched and does not clear it.
     */
    private static void expire(Jedis jedis, String key, int seconds) {
        if (seconds > 0) {
            jedis.expire(key, seconds);
        }
    }

    /**
     * Same rule, but queued on the pipeline, so it only runs at the pipeline's sync.
     */
    private static void expire(Pipeline p, String key, int seconds) {
        if (seconds > 0) {
            p.expire(key, seconds);
        }
    }

    public String get(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.get(key);
        }
    }

    /**
     * With seconds > 0, SETEX writes value and TTL in one command; otherwise it is a plain SET,
     * which in Redis also drops any TTL the key had.
     */
    public void set(String key, String value, int seconds) {
        try (Jedis jedis = pool.getResource()) {
            if (seconds > 0) {
                jedis.setex(key, seconds, value);
            } else {
                jedis.set(key, value);
            }
        }
    }

    /**
     * Only delegates to set, so seconds of 0 or less stores the key with no expiry despite the
     * name.
     */
    public void setex(String key, String value, int seconds) {
        set(key, value, seconds);
    }

    public void del(String key) {
        try (Jedis jedis = pool.getResource()) {
            jedis.del(key);
        }
    }

    public boolean exists(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.exists(key);
        }
    }

    /**
     * Scans the whole keyspace from cursor "0" in batches of about 1000; the LinkedHashSet removes
     * duplicates SCAN may return and keeps first-seen order.
     */
    public Set<String> Keys(String pattern) {
        return new LinkedHashSet<>(scan("0", pattern, 1000));
    }

    /**
     * Null or empty input returns before borrowing a connection, since Redis rejects DEL with no
     * keys; otherwise all keys go in one DEL.
     */
    public void batchDel(Set<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        try (Jedis jedis = pool.getResource()) {
            jedis.del(keys.toArray(new String[0]));
        }
    }

    /** All keys matching the pattern, scanning from the cursor to the end. */
    public List<String> scan(String cursor, String pattern, int count) {
        List<String> keys = new ArrayList<>();
        ScanParams params = new ScanParams().match(pattern).count(count);
        try (Jedis jedis = pool.getResource()) {
            String next = cursor;
            // Keeps asking until the server returns cursor "0", so one call may send many SCANs;
            // COUNT is only a hint, and a key may appear more than once in the list.
            do {
                ScanResult<String> result = jedis.scan(next, params);
                keys.addAll(result.getResult());
                next = result.getCursor();
            } while (!"0".equals(next));
        }
        return keys;
    }

    public boolean hexists(String key, String field) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.hexists(key, field);
        }
    }

    public void hset(String key, String field, String value) {
        try (Jedis jedis = pool.getResource()) {
            jedis.hset(key, field, value);
        }
    }

    /**
     * HSET and EXPIRE are two separate commands, and the TTL applies to the whole hash, not just
     * this field.
     */
    public void hsetex(String key, String field, String value, int expire) {
        try (Jedis jedis = pool.getResource()) {
            jedis.hset(key, field, value);
            expire(jedis, key, expire);
        }
    }

    public String hget(String key, String field) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.hget(key, field);
        }
    }

    public Map<String, String> hgetall(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.hgetAll(key);
        }
    }

    public void hdel(String key, String field) {
        try (Jedis jedis = pool.getResource()) {
            jedis.hdel(key, field);
        }
    }

    /**
     * A null or empty map returns false without a Redis call, because HMSET needs at least one
     * field.
     */
    public boolean hmset(String key, Map<String, String> map, int expire) {
        if (map == null || map.isEmpty()) {
            return false;
        }
        try (Jedis jedis = pool.getResource()) {
            boolean ok = "OK".equals(jedis.hmset(key, map));
            expire(jedis, key, expire);
            return ok;
        }
    }

    /**
     * Entries whose field map is null or empty are skipped, and all commands go in one pipeline;
     * the method returns true whenever sync returns, and a null keysMap throws.
     */
    public boolean batchHmset(Map<String, Map<String, String>> keysMap, int expire) {
        try (Jedis jedis = pool.getResource()) {
            Pipeline p = jedis.pipelined();
            for (Map.Entry<String, Map<String, String>> e : keysMap.entrySet()) {
                if (e.getValue() != null && !e.getValue().isEmpty()) {
                    p.hset(e.getKey(), e.getValue());
                    expire(p, e.getKey(), expire);
                }
            }
            p.sync();
            return true;
        }
    }

    /**
     * The result has one map per key, in the same order as keys; Response.get is only valid after
     * sync, hence the second loop.
     */
    public List<Map<String, String>> batchHgetall(List<String> keys) {
        List<Map<String, String>> result = new ArrayList<>();
        try (Jedis jedis = pool.getResource()) {
            Pipeline p = jedis.pipelined();
            List<redis.clients.jedis.Response<Map<String, String>>> responses = new ArrayList<>();
            for (String key : keys) {
                responses.add(p.hgetAll(key));
            }
            p.sync();
            for (redis.clients.jedis.Response<Map<String, String>> r : responses) {
                result.add(r.get());
            }
        }
        return result;
    }

    /** Adds a member; returns the number of new members (0 when it was already there). */
    public long zadd(String key, double score, String member, int expire) {
        try (Jedis jedis = pool.getResource()) {
            long added = jedis.zadd(key, score, member);
            // The TTL is set or refreshed on every call, even when no member was added.
            expire(jedis, key, expire);
            return added;
        }
    }

    /**
     * A null or empty map returns 0 with no Redis call; otherwise one ZADD covers all members,
     * with the map key as member and the value as score.
     */
    public long zadd(String key, Map<String, Double> scoreMembers, int expire) {
        if (scoreMembers == null || scoreMembers.isEmpty()) {
            return 0;
        }
        try (Jedis jedis = pool.getResource()) {
            long added = jedis.zadd(key, scoreMembers);
            expire(jedis, key, expire);
            return added;
        }
    }

    /** Adds one member to several sorted sets. */
    public void batchzaddKey(Set<String> keys, double score, String member, int expire) {
        // Each key gets its own ZADD and EXPIRE in the same pipeline.
        try (Jedis jedis = pool.getResource()) {
            Pipeline p = jedis.pipelined();
            for (String key : keys) {
                p.zadd(key, score, member);
                expire(p, key, expire);
            }
            p.sync();
        }
    }

    /** Adds several members with one score to a sorted set. */
    public void batchzaddKey(String key, double score, List<String> members, int expire) {
        try (Jedis jedis = pool.getResource()) {
            Pipeline p = jedis.pipelined();
            for (String member : members) {
                p.zadd(key, score, member);
            }
            // Queued once after all members, since they share one key.
            expire(p, key, expire);
            p.sync();
        }
    }

    /**
     * A null or empty members array returns 0 because ZREM needs at least one member.
     */
    public long zrem(String key, String... members) {
        if (members == null || members.length == 0) {
            return 0;
        }
        try (Jedis jedis = pool.getResource()) {
            return jedis.zrem(key, members);
        }
    }

    /** Removes one member from several sorted sets. */
    public void batchZrem(List<String> keys, String member) {
        try (Jedis jedis = pool.getResource()) {
            Pipeline p = jedis.pipelined();
            for (String key : keys) {
                p.zrem(key, member);
            }
            p.sync();
        }
    }

    public void batchZrem(String key, Set<String> members) {
        // Goes through zrem, so an empty set returns 0 without a call, while a null set throws.
        zrem(key, members.toArray(new String[0]));
    }

    public Set<String> zrange(String key, long start, long end) {
        try (Jedis jedis = pool.getResource()) {
            // The LinkedHashSet keeps Redis's ascending-score order; start and end are inclusive
            // ranks, negative ones counting from the end, so (0, -1) returns every member.
            return new LinkedHashSet<>(jedis.zrange(key, start, end));
        }
    }

    public Set<String> zrangeByScore(String key, double min, double max) {
        try (Jedis jedis = pool.getResource()) {
            return new LinkedHashSet<>(jedis.zrangeByScore(key, min, max));
        }
    }

    /** Members with min <= score <= max, highest score first, one page. */
    public Set<String> zrevrangeByScore(String key, long min, long max, int offset, int count) {
        try (Jedis jedis = pool.getResource()) {
            // ZREVRANGEBYSCORE takes max before min, hence the swapped arguments; e.g. offset 20,
            // count 10 returns the 21st to 30th member from the top.
            return new LinkedHashSet<>(jedis.zrevrangeByScore(key, (double) max, (double) min, offset, count));
        }
    }

    public Double zscore(String key, String member) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.zscore(key, member);
        }
    }

    /** True when the member is in the sorted set. */
    public boolean zrank(String key, String member) {
        try (Jedis jedis = pool.getResource()) {
            // ZRANK gives null for a missing member or key, so only that test is kept and the rank
            // itself is dropped.
            return jedis.zrank(key, member) != null;
        }
    }

    /** Keeps only the keepCount members with the highest scores. */
    public void deleteExpiredData(String key, int keepCount) {
        try (Jedis jedis = pool.getResource()) {
            // Ranks ascend by score, so removing 0..-(keepCount+1) leaves the top keepCount; e.g.
            // keepCount 100 removes ranks 0..-101, and keepCount 0 gives end -1, which empties the
            // set.
            jedis.zremrangeByRank(key, 0, -keepCount - 1);
        }
    }
}
