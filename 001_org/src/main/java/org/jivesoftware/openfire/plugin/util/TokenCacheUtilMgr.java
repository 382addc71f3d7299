/*
 * Stores per-user tokens and short-lived per-user counters, backed by Redis when
 * RedisPoolMgr.getInstance() returns an instance and by local Openfire caches otherwise. Tokens
 * live under the user_token_ prefix and counters under user_token_times_. Every method catches and
 * logs its own exceptions, so callers never see a failure: reads fall back to null or 0, and
 * writes are silently lost. The backend is fixed when the single instance is built.
 */
package org.jivesoftware.openfire.plugin.util;

import com.zalmevel.cache.redis.RedisPoolMgr;

import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.cache.Cache;
import org.jivesoftware.util.cache.CacheFactory;
import org.jivesoftware.util.cache.DefaultCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenCacheUtilMgr {
    private static final Logger Log = LoggerFactory.getLogger(TokenCacheUtil.class);
    private RedisPoolMgr redisPoolMgr = null;

    private Cache<String, String> tokenCache = null;

    private Cache<String, Integer> tokenCacheTimes = null;
    private final static String tokenCacheName = "Token Cache";
    private final static String redisCacheKey = "user_token_";
    private final static String redisCacheTimesKey = "user_token_times_";
    private final static String tokenCacheTimesName = "Token Cache Times";
    
    private static TokenCacheUtilMgr instance = null;
    /**
     * The Redis-or-local choice is made only here. The local token cache gets no lifetime setting,
     * while the counter cache is limited to 60000 ms. That limit is set directly on a
     * DefaultCache, or through the cache.TokenCacheTimes.maxLifetime property for other cache
     * types.
     */
    private TokenCacheUtilMgr(){
        redisPoolMgr = RedisPoolMgr.getInstance();
        if(redisPoolMgr == null){
            tokenCache = CacheFactory.createCache(tokenCacheName);
            tokenCacheTimes = CacheFactory.createCache(tokenCacheTimesName);
            if (tokenCacheTimes instanceof DefaultCache) {
                tokenCacheTimes.setMaxLifetime(60*1000L);
            } else {
                JiveGlobals.setProperty(
                        "cache.TokenCacheTimes.maxLifetime",
                        Long.toString(60*1000L));
            }
            Log.info("redis server not install. now token cache name is : {}",tokenCacheName+ tokenCacheTimesName);
        }
    }
    /**
     * Creates the shared instance lazily on the first call.
     */
    public static TokenCacheUtilMgr getInstance() {
        if(instance == null)
            instance = new TokenCacheUtilMgr();
        return instance;
    }
    public void put(String username, String token) {
        try{
            if(redisPoolMgr != null) {
                String key = redisCacheKey + username;
                // 600 is passed to Redis as the lifetime of the token entry.
                redisPoolMgr.set(key, token, 600);
            } else {
                tokenCache.put(username, token);
            }
        }catch(Exception e){
            Log.error("put token to cache or redis error.username:{},error:{}",username,e.getMessage());
        }
    }
    public void remove(String username) {
        try {
            if (redisPoolMgr != null) {
                String key = redisCacheKey + username;
                redisPoolMgr.del(key);
            } else {
                tokenCache.remove(username);
            }
        }catch (Exception e){
            Log.error("remove token from cache or redis error.username:{},error:{}",username,e.getMessage());
        }
    }
    /**
     * Returns null when nothing is stored or the lookup throws, and callers treat null as no
     * token.
     */
    public String get(String username) {
        String token = null;
        try {
            if (redisPoolMgr != null) {
                String key = redisCacheKey + username;
                token = redisPoolMgr.get(key);
            } else {
                token = tokenCache.get(username);
            }
        }catch (Exception e){
            Log.error("get token from cache or redis error.username :{},error:{}",username,e.getMessage());
        }
        return token;
    }

    public void removeTimes(String username){
        try{
            if(redisPoolMgr!=null){
                String key = redisCacheTimesKey + username;
                redisPoolMgr.del(key);
            }else{
                tokenCacheTimes.remove(username);
            }
        }catch(Exception e){
            Log.error("TokenCacheUtil.removeTimes.error.username:{},error:{}",username,e.getMessage());
        }
    }
    /**
     * Reads the count, adds one and writes it back. For example, with 2 stored, 3 is written. In
     * Redis the lifetime of 60 is passed again on each write, so the count lapses 60 after the
     * latest increment.
     */
    public synchronized void putTimes(String username){
        int times = getTimes(username);
        int newTimes = times +1 ;
        try{
            if(redisPoolMgr!=null){
                String key = redisCacheTimesKey + username;
                redisPoolMgr.setex(key,String.valueOf(newTimes),60);
            }else{
                tokenCacheTimes.put(username,newTimes);
            }
        }catch (Exception e){
            Log.error("TokenCacheUtilMgr .putTimes error :{} ,username :{}",e.getMessage(),username);
        }
    }
    /**
     * Returns 0 when nothing is stored, when the stored text is empty, or when reading or parsing
     * throws, because the catch leaves times at 0.
     */
    public int getTimes(String username){
        int times = 0;
        try{
            if(redisPoolMgr!=null){
                String key = redisCacheTimesKey + username;
                String timesStr = redisPoolMgr.get(key);
                if(timesStr!=null&&!timesStr.isEmpty()){
                    times = Integer.parseInt(timesStr);
                }
            }else{
                times = tokenCacheTimes.get(username);
            }
        }catch (Exception e){
            Log.error("TokenCacheUtilMgr . getTimes error .username :{} ,error:{} ",username,e.getMessage());
        }
        return times;
    }

}
