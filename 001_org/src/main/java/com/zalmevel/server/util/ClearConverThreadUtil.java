/*
 * Runs as a separate thread that marks every recent conversation tied to a list of user ids as
 * deleted, in Redis and in the social_IMRecentConver table. For each id, run first scans Redis for
 * conversation item keys that contain the id. It splits each key into target and owner and passes
 * the pair to deleteOFConversation, which flags the Redis hash, re-queues the key and drops it
 * from the owner's top set. After that Redis pass, the same id is matched against targetId in the
 * database, and every matching row gets isdel set to '1'. The list is given once at construction
 * and is only read.
 */
package com.zalmevel.server.util;

import com.zalmevel.cache.redis.RedisPoolMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearConverThreadUtil extends Thread {
	
	/**
	 * May be null; run then only logs a count of 0 and does no work.
	 */
	private List<String> userIds;
	
	private static final Logger Log = LoggerFactory.getLogger(ClearConverThreadUtil.class);
	/**
	 * Redis key prefixes; item keys are prefix + targetId + ":" + userId, while right and top keys
	 * are prefix + userId.
	 */
	private static final String CONVERSATION_QUEUE = "conversation:queue";
	private static final String CONVERSATION_ITMES = "conversation:itmes:";
    private static final String CONVERSATION_RIGHT = "conversation:right:";
    private static final String CONVERSATION_TOP = "conversation:top:";
	
	public ClearConverThreadUtil(List<String> userIds) {
		this.userIds = userIds;
	}
	
	@Override
	public void run() {
		Log.info("start deleteConver userIds:{}", userIds == null ? 0 : userIds.size());
		// Both branches do the same per-id work, Redis first and then the database; a null or
		// empty list skips straight to the end log.
		if(userIds != null && userIds.size() > 1){
			for(int i=0 ; i<userIds.size() ;i++){
				//删除最近会话
				deleteConv(userIds.get(i));
				deleteConvFromDb(userIds.get(i));
			}
		}else if (userIds != null && userIds.size() == 1) {
			//删除最近会话
			deleteConv(userIds.get(0));
			deleteConvFromDb(userIds.get(0));
		}
		
		Log.info("end deleteConver userIds:{}", userIds == null ? 0 : userIds.size());
	}
	
	private void deleteConvFromDb(String userId){
		Log.info("start deleteConvFromDb userId:{}",userId);
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement("update social_IMRecentConver set isdel = '1' where targetId = ? or targetId like ? or targetId like ? ");
			// A targetId matches when it is the id itself or one side of a one-to-one id "a,b",
			// so id 12 does not match targetIds 112 or 123.
			pstmt.setString(1, userId);
			pstmt.setString(2, userId+",%");
			pstmt.setString(3, "%,"+userId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			Log.error("deleteConvFromDb,error:{},userId:{}",e.getMessage(),userId);
		} finally {
			DbConnectionManager.closeConnection(pstmt, con);
		}
		Log.info("end deleteConvFromDb userId:{}",userId);
	}
	
	private void deleteConv(String userId){
		Log.info("start redis delete conv :{}",userId);
		//清除redis中 conversation:itmes:* 中包含此用户的会话
		RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
		// The id may sit in either the target or the owner part of the key, so one scan finds
		// conversations the user owns and those aimed at the user.
		Set<String> converSations = redisPoolMgr.Keys(CONVERSATION_ITMES+"*"+userId+"*");
		
		Log.info("this user has :{} converSations", converSations.size());
		
		for (String conver : converSations) {
			
			String[] s = null;
			if(conver != null && conver.contains(":")){
				s = conver.split(":");
			}
			
			// key 格式: conversation:itmes:targetId:userId
			if(s != null && s.length == 4 && (userId.equals(s[3]) || (","+s[2]+",").contains(","+userId+","))){
				// For example, conversation:itmes:g1:u7 splits into four parts, giving userid u7
				// and targetId g1. A key whose parts contain an extra colon splits into more than
				// four and is skipped.
				String userid = s[3];
				String targetId = s[2]; 
				//删除最近会话
				deleteOFConversation(userid, targetId);
			}
		}
		Log.info("end redis delete conv :{}",userId);
	}
	
	 public int deleteOFConversation(String userid , String targetid){
		// Returns 1 without touching the database when the Redis helper reports true; otherwise it
		// sets isdel and a millisecond updatetime on the single user/target row and returns the
		// update count.
		Log.info("deleteOFConversation,userid:{},targetid:{}",userid,targetid);
		if(deleteOFConversationRedis(userid, targetid)){
			return 1;
		}
		Connection con = null;
        PreparedStatement pstmt = null;
        long updatetime = new Date().getTime();
        int result = 0;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(" update social_IMRecentConver set isdel = '1',updatetime=? where userid = ? and targetid = ? ");
            pstmt.setLong(1, updatetime);
            pstmt.setString(2, userid);
            pstmt.setString(3, targetid);
            result = pstmt.executeUpdate();
        } catch (Exception e) {
        	// On any failure the result is still 0, so callers cannot tell an error from a row
        	// that did not exist.
        	Log.error("deleteOFConversation,error.userid:{},targetid:{},error:{}",userid,targetid,e.getMessage());
        	return result;
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
        return result;
	 }
	 
	 public boolean deleteOFConversationRedis(String userId, String targetId){
		 RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
		 boolean result = false;
		 try {
			 //会话详情key
			 String key = getConversationItmesKeyHead(targetId) + userId;
			 // The isdel field doubles as the test that the conversation hash exists; only an
			 // existing hash is flagged and re-queued.
			 result = redisPoolMgr.hexists(key, "isdel");
			 if(result){
				 //删除会话（状态变为删除）
				 redisPoolMgr.hset(key, "isdel", "1");
				 redisPoolMgr.hset(key, "istop", "0");
				 //变更会话队列key和会话队列key
				 redisPoolMgr.zadd(getConversationRightKey(userId) , System.currentTimeMillis(), key , 604800);
				 redisPoolMgr.zadd(CONVERSATION_QUEUE , System.currentTimeMillis(), key , 604800);
			 }
			 // Runs whether or not the hash existed, so a deleted or unknown conversation never
			 // stays pinned for the user.
			 redisPoolMgr.zrem(getConversationTopKey(userId), key);	 
			 
		 } catch (Exception e) {
			 Log.error("ConversationRedisCacheUtil->deleteOFConversation: " +
                     "userid:{},targetid:{}, error:{}", userId, targetId, e.getMessage());
		 }
		 
		 return result;
	 }
	 
	 private String getConversationRightKey(String userId) {
	        return CONVERSATION_RIGHT+ userId;
	 }
	 
	 private String getConversationItmesKeyHead(String targetId) {
	        return CONVERSATION_ITMES + targetId + ":";
	 }
	 
	 private String getConversationTopKey(String userId) {
	        return CONVERSATION_TOP + userId;
	 }
}
