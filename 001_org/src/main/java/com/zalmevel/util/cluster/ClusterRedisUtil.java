/*
 * Cluster routing through Redis: each node records the full JIDs of its client sessions under
 * cluster:session:<full jid> (value = node name); a packet for a session on another node is queued
 * in that node's sorted set cluster:queue:<node> (scored by time) for the node to deliver.
 */
package com.zalmevel.util.cluster;

import com.zalmevel.cache.redis.RedisPoolMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;
import org.xmpp.packet.Message;

public class ClusterRedisUtil {

    private static final Logger Log = LoggerFactory.getLogger(ClusterRedisUtil.class);
    private static final String SESSION_KEY = "cluster:session:";
    private static final String QUEUE_KEY = "cluster:queue:";

    private static final ClusterRedisUtil instance = new ClusterRedisUtil();

    public static ClusterRedisUtil getInstance() {
        return instance;
    }

    /** The node holding the session of a full JID, or null. */
    public String getUserResourceNode(JID jid) {
        RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
        if (redisPoolMgr == null) {
            return null;
        }
        return redisPoolMgr.get(SESSION_KEY + jid.toString());
    }

    public void saveToRedis(String node, Message message) {
        RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
        if (redisPoolMgr == null) {
            Log.warn("saveToRedis without redis, node:{}, message dropped:{}", node, message.getID());
            return;
        }
        redisPoolMgr.zadd(QUEUE_KEY + node, System.currentTimeMillis(), message.toXML(), -1);
    }
}
