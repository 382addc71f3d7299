/*
 * Each acquire increments a Redis counter keyed by the limit key plus the current window number,
 * and sleeps until the next window once the count passes permits.
 */
package com.zalmevel.sdk.common.limiter.redis;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 基于 redis 的固定窗口频率限制器：同一 key 在每个时间窗口内最多 permits 次调用，多个节点共用计数
 */
public class RedisRateLimiter {

    private final StringRedisTemplate redisTemplate;
    private final String key;
    private final int permits;
    private final long intervalMillis;

    /**
     * @param redisTemplate  redis 操作模板
     * @param key            限制对象的 key
     * @param permits        每个窗口允许的调用次数
     * @param intervalMillis 窗口长度，毫秒
     */
    public RedisRateLimiter(StringRedisTemplate redisTemplate, String key, int permits, long intervalMillis) {
        this.redisTemplate = redisTemplate;
        this.key = key;
        this.permits = permits;
        this.intervalMillis = intervalMillis;
    }

    /**
     * 获取一次调用许可，当前窗口次数用完时等待到下一窗口
     */
    public void acquire() {
        while (true) {
            long now = System.currentTimeMillis();
            // Window number, e.g. interval 1000 and now 12345 give window 12 and key suffix :12;
            // an interval of 0 throws ArithmeticException.
            long window = now / intervalMillis;
            String windowKey = key + ":" + window;
            Long count = redisTemplate.opsForValue().increment(windowKey);
            if (count != null && count == 1) {
                // Only the first caller in a window sets the TTL, at twice the window length, so
                // old window keys expire on their own.
                redisTemplate.expire(windowKey, intervalMillis * 2, TimeUnit.MILLISECONDS);
            }
            if (System.currentTimeMillis() / intervalMillis != window) {
                // 计数期间窗口已过，按新窗口重新计数
                continue;
            }
            // A null count from Redis is treated as allowed.
            if (count == null || count <= permits) {
                return;
            }
            try {
                // Sleeps to the start of the next window, in the example 13000 - 12345 = 655 ms,
                // then loops to count again.
                Thread.sleep((window + 1) * intervalMillis - now);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }
    }
}
