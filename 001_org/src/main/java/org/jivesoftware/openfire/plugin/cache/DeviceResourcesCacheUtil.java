/*
 * Caches the push device of a client resource (full JID -> device), in Redis under
 * device_resource:<full jid> with an expiry, or in a local cache when there is no Redis.
 */
package org.jivesoftware.openfire.plugin.cache;

import com.zalmevel.cache.redis.RedisPoolMgr;

import org.jivesoftware.util.cache.Cache;
import org.jivesoftware.util.cache.CacheFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceResourcesCacheUtil {

    private static final Logger Log = LoggerFactory.getLogger(DeviceResourcesCacheUtil.class);
    private static final String KEY = "device_resource:";
    private static final DeviceResourcesCacheUtil instance = new DeviceResourcesCacheUtil();

    public static DeviceResourcesCacheUtil getInstance() {
        return instance;
    }

    public void put(String jid, String device, int seconds) {
        try {
            RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
            if (redisPoolMgr != null) {
                redisPoolMgr.set(KEY + jid, device, seconds);
            } else {
                Cache<String, String> cache = CacheFactory.createCache("Device Resources Cache");
                cache.put(jid, device);
            }
        } catch (Exception e) {
            Log.error("put device resource error,jid:{},error:{}", jid, e.getMessage());
        }
    }
}
