/*
 * Trims Redis conversation history on a timer. Each run scans for keys matching history:conv:* and
 * calls RedisPoolMgr.deleteExpiredData on each one with a limit of 500. Any exception is logged
 * and ends the run, so the keys after a failing one wait for the next run.
 */
package org.jivesoftware.openfire.plugin.TimerTaskUtil;

import com.zalmevel.cache.redis.RedisPoolMgr;

import java.util.List;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearGroupHistoryConvTimer extends TimerTask {

    private static final Logger Log = LoggerFactory.getLogger(ClearGroupHistoryConvTimer.class);

    private static final String HISTORY_CONVERSATION = "history:conv:*";

    private RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();

    //单个会话中保留消息数量
    private static final int MAX_MESSAGE_STORE_QUANTITY_OF_TARGETID = 500;


    @Override
    public void run() {
        Log.info("ClearGroupHistoryConvTimer running..");
        try {
            // The scan starts from cursor "0" with 50000 as its count argument, and every returned
            // key is processed in the loop below.
            List<String> scanList = redisPoolMgr.scan("0", HISTORY_CONVERSATION, 50000);
            for (String key : scanList) {
                redisPoolMgr.deleteExpiredData(key, MAX_MESSAGE_STORE_QUANTITY_OF_TARGETID);
            }
        } catch (Exception e) {
            Log.error("", e);
        }
        Log.info("ClearGroupHistoryConvTimer end..");

    }
}
