/*
 * Withdraws one chat message on a background thread and removes every trace of it. It first loads
 * the message's sender, target, target type and recipient list from the Redis message hash, or
 * from the history tables if Redis has nothing usable. It then deletes the message from the Redis
 * conversation sets and sync queue, from the database history and rights tables, and from
 * collections. Last, it rebuilds each recipient's conversation preview from the next newest
 * message, or drops the conversation when none is left. Redis must be cleaned before the preview
 * rebuild, because that rebuild reads the newest remaining entry from the same sorted set.
 */
package org.jivesoftware.openfire.plugin.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.cache.redis.RedisPoolMgr;
import com.zalmevel.util.ServerInfo;
import com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil;
import com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.plugin.cache.MsgReadUtil;
import org.jivesoftware.openfire.plugin.msgcollect.MsgCollectUtil;
import org.jivesoftware.openfire.user.User;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.util.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WithdrawDelMsgThread extends Thread {

	

	/**
	 * Id of the message being withdrawn. Redis key building and the preview check in updateCon
	 * read this field directly, not their own parameters.
	 */
	private String msgid ;
	private String notiType;
	/**
	 * Used only in updateCon, to build the conversation sorted-set key whose newest remaining
	 * member becomes the new preview.
	 */
	private String userId;

	
    /**
     * Prefix of the per-message Redis hash. getMsgKey may append ":targetId" to it, and updateCon
     * treats the member "history:msg:0" as not being a real message.
     */
    public static final String HISTORY_MSG = "history:msg:";
    public static final String HISTORY_MSG_SYNC = "sync:history:msg:";
	
	/**
	 * Sorted set of sync keys. The withdrawn message's sync key is removed from it, so the message
	 * is not written back to the database afterward.
	 */
	private static final String HISTORY_TO_DB_QUEUE = "history:queue";
    /**
     * Prefix of a per-user sorted set of message keys for one conversation, shaped
     * "history:conv:<targetId>:<userId>".
     */
    private static final String HISTORY_CONVERSATION = "history:conv:";
    private static final Logger Log = LoggerFactory.getLogger(WithdrawDelMsgThread.class);
	public WithdrawDelMsgThread(String msgid,String notiType,String userId){
		this.msgid = msgid;
		this.notiType = notiType;
		this.userId = userId;
		
	}
	@Override
	public void run() {

		
		// The four steps below run in a fixed order: Redis removal first, so that updateCon's
		// newest-member query already skips the withdrawn message. targetType is read as a string
		// and parsed again in each helper.
		Map<String, Object> msgMap = getMsgObjectById(msgid);
		String fromUserId = (String)msgMap.get("fromUserId");
		String targetId = (String)msgMap.get("targetId");
		String targetType = (String)msgMap.get("targetType");
		List<String> userList = (List<String>)msgMap.get("userRightList");
		if(targetType == null || userList == null){
			Log.warn("WithdrawDelMsgThread message not found, msgid :{}", msgid);
			deleteMsgFromDb(msgid);
			MsgCollectUtil.deleteMsgCollect(msgid);
			return;
		}
		deleteMsgFromRedis(msgid, userList, targetId, targetType, fromUserId);
		deleteMsgFromDb(msgid);
		MsgCollectUtil.deleteMsgCollect(msgid);
		updateCon(targetId, targetType, userList, fromUserId);
		
		
	}
	/**
	 * For each recipient, if their cached conversation still shows the withdrawn message as the
	 * last one, copies in the fields of the newest remaining message and mirrors them to
	 * social_IMRecentConver. It also lowers unreadcount for recipients other than the sender who
	 * had not read the message. When no message remains, it deletes every recipient's conversation
	 * record instead.
	 */
	private void updateCon(String targetid,String targetType,List<String> userList,String fromUserId){
		RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
		// Reads at most one member, the highest score between 0 and now, so it returns the newest
		// message key still in this conversation after deleteMsgFromRedis ran.
		List<String> list = new ArrayList<String>(redisPoolMgr.zrevrangeByScore(getConversationIDKey(targetid, userId, Integer.parseInt(targetType), fromUserId), 0L, System.currentTimeMillis(), 0, 1));
		if(list!=null&&!list.isEmpty()){
			// A member equal to "history:msg:0" is dropped. Since only one member was fetched,
			// this leaves the list empty, and the else branch then deletes the conversations.
			list.remove(HISTORY_MSG+0);
		}
		if(list!=null&&!list.isEmpty()){
			// hgetall2 holds the fields of the message that becomes the new last message. It is
			// shared by every recipient in the loop.
			Map<String, String> hgetall2 = redisPoolMgr.hgetall(list.get(0));
			for(String userId:userList){
				if(list!=null&&list.size()>0){
					 String targetId=targetid;
					 // A target type other than "2" is turned into a generated id from the target
					 // and the sender, the same rule getConversationIDKey applies. Type "2" uses
					 // the target id as it is.
					 if(!"2".equals(targetType)){
						 targetId = ConverIDUtil.genaralTargetId(targetid, fromUserId);
					 }
					 String redisConverKey = "conversation:itmes:"+targetId+":"+userId;
			         Map<String,String> converMap = redisPoolMgr.hgetall(redisConverKey);
					
					String lastMsgSendId = hgetall2.get("fromUserId");
					String converMapMsgId = converMap.get("msgid");
			         // Only a conversation whose cached msgid is the withdrawn one gets a new
			         // preview. Conversations that already show a later message are left alone.
			         if(msgid.equals(converMapMsgId)){
			        	 	String sendTime = hgetall2.get("sendTime");
			       			String objectName = hgetall2.get("objectName");
			       			String msgcontent =getConversationMsgContent(lastMsgSendId,hgetall2.get("content"),objectName);
			       			String content =getConversationContent(lastMsgSendId,hgetall2.get("content"),objectName);
			       			redisPoolMgr.hset(redisConverKey, "lasttime",sendTime );
				            redisPoolMgr.hset(redisConverKey, "msgcontent",msgcontent );
				            redisPoolMgr.hset(redisConverKey, "sendId",lastMsgSendId );
				            // The new msgid is taken from the replacement message's "timestamp"
				            // field, not from its key.
				            redisPoolMgr.hset(redisConverKey, "msgid",hgetall2.get("timestamp") );
				            //添加content和objectName字段
				            redisPoolMgr.hset(redisConverKey, "content", content);
				            redisPoolMgr.hset(redisConverKey, "objectName", objectName);
				            //分享扩展字段
				            String extraStr = hgetall2.get("extra");
							String sharetypename = null;
							String shareType = null;
							// A missing or non-JSON extra gives null here, and both share fields
							// are then removed from the hash. This keeps stale share data from the
							// withdrawn message from staying on the preview.
							JSONObject extra = null;
							try {
								extra = JSON.parseObject(extraStr);
							} catch (Exception e) {
								extra = null;
							}
							if(extra!=null && extra.containsKey("sharetypename")){
								sharetypename = extra.getString("sharetypename");
							}
							if(extra!=null && extra.containsKey("sharetype")){
								shareType = extra.getString("sharetype");
							}
							if(sharetypename == null){
								redisPoolMgr.hdel(redisConverKey, "sharetypename");
							}else{
								redisPoolMgr.hset(redisConverKey, "sharetypename", sharetypename);
							}
							if(shareType == null){
								redisPoolMgr.hdel(redisConverKey, "shareType");
							}else{
								redisPoolMgr.hset(redisConverKey, "shareType", shareType);
							}
				            //更新db
				            updateConversation(targetId, userId, msgcontent, content,objectName,sharetypename,shareType,converMapMsgId,sendTime,hgetall2.get("timestamp"));
			         }
			         if(!userId.equals(fromUserId)){
				 			Set<String> msgReads = MsgReadUtil.getInstance().getMsgReadById(msgid);
				 			// A null read set skips the decrement entirely. Otherwise only a
				 			// recipient missing from the set loses one unread, and the count never
				 			// drops below zero. For example, "3" becomes "2", while "0" stays "0".
				 			if(msgReads!=null&&!msgReads.contains(userId)){
				 				int unreadcount = Integer.parseInt(converMap.get("unreadcount"));
				 				if(unreadcount>0){
				 					unreadcount -- ;
				 					redisPoolMgr.hset(redisConverKey, "unreadcount", String.valueOf(unreadcount));
				 				}
				 			}
				 		}
			         
				}
			}
		}else{
			DatabaseUtil db = new DatabaseUtil();
			 String targetId=targetid;
			 if(!"2".equals(targetType)){
				 targetId = ConverIDUtil.genaralTargetId(targetid, fromUserId);
			 }
			for(String userid:userList){
				// Runs when no message remains in the sorted set. The conversation rows are
				// removed for every recipient.
				db.deleteOFConversation(userid, targetId);//删除会话的object记录
			}
		}
	}
	/**
	 * Rewrites the preview columns and the message id (to newMsgId, as in Redis) of the one
	 * recent-conversation row matched by user, target and old message id. An SQLException is only
	 * logged, so the Redis preview may already hold new values that the row lacks.
	 */
	private void updateConversation(String targetId,String userId,String msgContent,String content,String objectName,String sharetypename, String sharetype,String msgId,String lasttime,String newMsgId){
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(" UPDATE social_IMRecentConver set msgContent = ?,content= ?,objectName= ?, sharetypename= ?,sharetype= ?,lasttime= ?,msgId= ? where userId = ? and targetId = ? and msgId = ?  ");
			pstmt.setString(1, msgContent);
			pstmt.setString(2, content);
			pstmt.setString(3, objectName);
			pstmt.setString(4, sharetypename);
			pstmt.setString(5, sharetype);
			pstmt.setString(6, lasttime);
			pstmt.setString(7, newMsgId);
			pstmt.setString(8, userId);
			pstmt.setString(9, targetId);
			pstmt.setString(10, msgId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			Log.error("updateConversation ,error :{} ,e :{},targetId :{} ,userId :{} ",e.getMessage(),e,targetId,userId);
		}finally{
			DbConnectionManager.closeConnection(pstmt, con);
		}
	}
	/**
	 * Builds the preview text without a sender prefix. The checks run in sequence, so for a listed
	 * objectName the text is replaced by a localized notice, sometimes with the raw content
	 * appended. For example, FW:attachmentMsg gives the attachment notice followed by the content.
	 * Any other type keeps the raw content.
	 */
	private String getConversationContent(String sendId,String msgcontent,String objectName){
		String pushContent = "";
		try {
			pushContent = msgcontent;
			if(objectName.equals("RC:VcMsg")){
				pushContent = LocaleUtils.getLocalizedString("push.notice.Vc", "multirouter");
			}
			if(objectName.equals("RC:LBSMsg")){
				pushContent = LocaleUtils.getLocalizedString("push.notice.lbs", "multirouter");
			}
			if(objectName.equals("FW:UniteMsg")){
				pushContent = LocaleUtils.getLocalizedString("push.notice.uniteMsg", "multirouter");
			}
			if("RC:ExpMsg".equals(objectName)){
				pushContent = LocaleUtils.getLocalizedString("push.notice.ExpMsg", "multirouter");
			}
			if(objectName.equals("RC:ImgMsg")){
				pushContent = LocaleUtils.getLocalizedString("push.notice.img", "multirouter");
			}
			if(objectName.equals("FW:CustomMsg")){
				pushContent = LocaleUtils.getLocalizedString("push.notice.shake", "multirouter");
			}
			if(objectName.equals("FW:attachmentMsg")){
				pushContent = LocaleUtils.getLocalizedString("push.notice.attachment", "multirouter")+msgcontent;
			}
			if(objectName.equals("FW:CustomShareMsg")||objectName.equals("FW:CustomShareMsgVote")){
				pushContent = msgcontent;
			}
			if("FW:VoIPMsg".equals(objectName)){
				pushContent = LocaleUtils.getLocalizedString("push.notice.VoIPMsg", "multirouter")+msgcontent;
			}
			if("FW:Extension_Msg".equals(objectName)){
				pushContent = LocaleUtils.getLocalizedString("push.notice.Extension_Msg", "multirouter");
			}
			if(objectName.equals("RC:PublicNoticeMsg")){
				pushContent = LocaleUtils.getLocalizedString("push.notice.PublicNotice", "multirouter")+msgcontent;
			}
			if(objectName.equals("FW:PersonCardMsg")){
				pushContent = LocaleUtils.getLocalizedString("push.notice.PersonCard", "multirouter")+msgcontent;
			}
			// For command messages, the text is taken from the nested JSON path para, then ding,
			// then content. If any level is missing, the raw content stays.
			if("FW:CMDMsg".equals(objectName)){
				JSONObject msgcontentJSON = JSON.parseObject(msgcontent);
				if(msgcontentJSON!=null&&msgcontentJSON.containsKey("para")){
					String para = msgcontentJSON.getString("para");
					JSONObject paraJSON = JSON.parseObject(para);
					if(paraJSON!=null&&paraJSON.containsKey("ding")){
						String ding = paraJSON.getString("ding");
						JSONObject jsonJSON = JSON.parseObject(ding);
						if(jsonJSON!=null&&jsonJSON.containsKey("content")){
							pushContent = jsonJSON.getString("content");
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error("getConversationMsgContent,error:{},senderId:{},objectName:{},msgContent:{}",e.getMessage(),sendId,objectName,msgcontent);
			pushContent = msgcontent;
		}
		return pushContent;
	}
	/**
	 * Same mapping as getConversationContent, but each result starts with the sender's display
	 * name and a colon. For example, sender "Ann" and an RC:ImgMsg give "Ann:" followed by the
	 * image notice.
	 */
	private String getConversationMsgContent(String sendId,String msgcontent,String objectName){
		String pushContent = "";
		try {
			// The user is looked up by sender id joined with "|" and the lowercased system UDID.
			// If the lookup throws, the catch returns the raw content with no name prefix.
			User user = UserManager.getInstance().getUser(sendId+"|"+ServerInfo.SYSTEM_UDID.toLowerCase());
			String pushBeforeText = user.getName()+"";
			pushContent = pushBeforeText+":"+msgcontent;
			if(objectName.equals("RC:VcMsg")){
				pushContent = pushBeforeText+":"+LocaleUtils.getLocalizedString("push.notice.Vc", "multirouter");
			}
			if(objectName.equals("RC:LBSMsg")){
				pushContent = pushBeforeText+":"+LocaleUtils.getLocalizedString("push.notice.lbs", "multirouter");
			}
			if(objectName.equals("FW:UniteMsg")){
				pushContent = pushBeforeText+":"+LocaleUtils.getLocalizedString("push.notice.uniteMsg", "multirouter");
			}
			if("RC:ExpMsg".equals(objectName)){
				pushContent = pushBeforeText+":"+LocaleUtils.getLocalizedString("push.notice.ExpMsg", "multirouter");
			}
			if(objectName.equals("RC:ImgMsg")){
				pushContent = pushBeforeText+":"+LocaleUtils.getLocalizedString("push.notice.img", "multirouter");
			}
			if(objectName.equals("FW:CustomMsg")){
				pushContent = pushBeforeText+":"+LocaleUtils.getLocalizedString("push.notice.shake", "multirouter");
			}
			if(objectName.equals("FW:attachmentMsg")){
				pushContent = pushBeforeText+":"+LocaleUtils.getLocalizedString("push.notice.attachment", "multirouter")+msgcontent;
			}
			if(objectName.equals("FW:CustomShareMsg")||objectName.equals("FW:CustomShareMsgVote")){
				pushContent = pushBeforeText+":"+msgcontent;
			}
			if("FW:VoIPMsg".equals(objectName)){
				pushContent = pushBeforeText+":"+LocaleUtils.getLocalizedString("push.notice.VoIPMsg", "multirouter")+msgcontent;
			}
			if("FW:Extension_Msg".equals(objectName)){
				pushContent = pushBeforeText+":"+LocaleUtils.getLocalizedString("push.notice.Extension_Msg", "multirouter");
			}
			if(objectName.equals("RC:PublicNoticeMsg")){
				pushContent = pushBeforeText+":"+LocaleUtils.getLocalizedString("push.notice.PublicNotice", "multirouter")+msgcontent;
			}
			if(objectName.equals("FW:PersonCardMsg")){
				pushContent = pushBeforeText+":"+LocaleUtils.getLocalizedString("push.notice.PersonCard", "multirouter")+msgcontent;
			}
			if("FW:CMDMsg".equals(objectName)){
				JSONObject msgcontentJSON = JSON.parseObject(msgcontent);
				if(msgcontentJSON!=null&&msgcontentJSON.containsKey("para")){
					String para = msgcontentJSON.getString("para");
					JSONObject paraJSON = JSON.parseObject(para);
					if(paraJSON!=null&&paraJSON.containsKey("ding")){
						String ding = paraJSON.getString("ding");
						JSONObject jsonJSON = JSON.parseObject(ding);
						if(jsonJSON!=null&&jsonJSON.containsKey("content")){
							pushContent = pushBeforeText+":"+jsonJSON.getString("content");
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error("getConversationMsgContent,error:{},senderId:{},objectName:{},msgContent:{}",e.getMessage(),sendId,objectName,msgcontent);
			pushContent = msgcontent;
		}
		return pushContent;
	}
	/**
	 * Deletes the message from its rights shard table, the recent rights table, every history
	 * shard or the single HistoryMsg table, and historyMsgRecently, all on one connection. The
	 * first SQLException stops the remaining deletes and is only logged.
	 */
	private void deleteMsgFromDb(String msgId){
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement("delete from "+SocialHistoryMsgRightShardUtil.getTableNameByMsgId(msgId)+" where  msgId = ? ");
			pstmt.setString(1, msgId);
			pstmt.executeUpdate();
			// Each statement is closed before the next one is prepared, so only one is open at a
			// time. The last one is closed in finally.
			DbConnectionManager.closeStatement(pstmt);
			pstmt = con.prepareStatement("delete from Social_historyMsgRecentlyRight where msgId = ? ");
			pstmt.setString(1, msgId);
			pstmt.executeUpdate();
			DbConnectionManager.closeStatement(pstmt);
			// With sharding on, the id is deleted from every shard table, because this code does
			// not work out which shard holds the message.
			if (HistoryMsgShardUtil.isShardingEnabled()) {
	            // Get all table names after sharding
	            List<String> tableNames = HistoryMsgShardUtil.getAllShardTableNames();
	            for (String tableName : tableNames) {
	                DbConnectionManager.closeStatement(pstmt);
	    			pstmt = con.prepareStatement("delete from "+tableName+" where msgId = ? ");
	    			pstmt.setString(1, msgId);
	    			pstmt.executeUpdate();
	            }
	            
	        } else {
				pstmt = con.prepareStatement("delete from HistoryMsg where msgId = ? ");
				pstmt.setString(1, msgId);
				pstmt.executeUpdate();
	        }
			DbConnectionManager.closeStatement(pstmt);
			pstmt = con.prepareStatement("delete from historyMsgRecently where msgId = ? ");
			pstmt.setString(1, msgId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			Log.error("deleteMsgFromDb error ,e :{} ,error:{},msgId:{}",e.getMessage(),e,msgId);
		}finally{
			DbConnectionManager.closeConnection(pstmt, con);
		}
	}
	/**
	 * The key helpers use the msgid field rather than the msgId parameter. The conversation keys
	 * are collected into a set, so a recipient listed twice costs one removal.
	 */
	private void deleteMsgFromRedis(String msgId,List<String> userList,String targetId,String targetType,String fromUserId){
		RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
		String msgkey = getMsgKey(msgid, targetId, Integer.parseInt(targetType));
		String msgSyncKey  = getMsgSyncKey(msgid, targetId, Integer.parseInt(targetType));
		Set<String> zaddKeys = new HashSet<>();
		for(String userid:userList){
			zaddKeys.add(getConversationIDKey(targetId, userid, Integer.parseInt(targetType), fromUserId));
		}
		// Removes the message key from every recipient's conversation sorted set in one batch,
		// then deletes the message hash itself.
		redisPoolMgr.batchZrem(new ArrayList<>(zaddKeys), msgkey);
		redisPoolMgr.del(msgkey);
		// Dequeues the pending sync entry and deletes its hash, so the withdrawn message is not
		// synced to the database later.
		redisPoolMgr.zrem(HISTORY_TO_DB_QUEUE, msgSyncKey);
		redisPoolMgr.del(msgSyncKey);
	}


    /**
     * For example, with target "g1", user "u2" and type 2, the key is "history:conv:g1:u2". Any
     * other type first replaces the target with the id generated from the target and the sender.
     */
    private String getConversationIDKey(String targetId, String userId, int targetType,String fromUserId) {
        StringBuilder sbld = new StringBuilder(HISTORY_CONVERSATION);
        if(targetType != 2){
			//不是群组, 单聊
			targetId = ConverIDUtil.genaralTargetId(targetId, fromUserId);
		}
        sbld.append(targetId).append(":");
        sbld.append(userId);
        return sbld.toString();
    }
    /**
     * Only target types above 100 add the target to the key. For example, message "m1", target
     * "t9" and type 101 give "sync:history:msg:m1:t9", while type 2 gives "sync:history:msg:m1".
     */
    private String getMsgSyncKey(String msgid, String targetId, Integer targetType) {
        StringBuilder key = new StringBuilder(HISTORY_MSG_SYNC);
        key.append(msgid);
        if(targetType > 100) {
            key.append(":").append(targetId);
        }
        return key.toString();
    }
    
    /**
     * Uses the same rule as getMsgSyncKey on the "history:msg:" prefix. For example, type 101
     * gives "history:msg:m1:t9".
     */
    private String getMsgKey(String msgid, String targetId, Integer targetType) {
        StringBuilder key = new StringBuilder(HISTORY_MSG);
        key.append(msgid);
        if(targetType > 100) {
            key.append(":").append(targetId);
        }
        return key.toString();
    }
    /**
     * Returns fromUserId, targetId, targetType and userRightList for the message, and never
     * returns null. It tries the Redis hash "history:msg:<msgId>" first. It falls back to the
     * history tables when Redis gives an empty map or the target type fails to parse. If neither
     * source finds the message, the map is empty.
     */
    private Map<String, Object> getMsgObjectById(String msgId){
        RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
        Map<String, Object> resultMap = new HashMap<>();
        if(redisPoolMgr != null){
        	Map<String,String> msgMap = redisPoolMgr.hgetall(HISTORY_MSG + msgId);
        	if(msgMap != null && !msgMap.isEmpty()){
        		String fromUserId = msgMap.get("fromUserId");
        		if(fromUserId != null && !fromUserId.isEmpty()){
        			resultMap.put("fromUserId",fromUserId);
        		}
        		String targetId = msgMap.get("targetid");
        		if(targetId != null && !targetId.isEmpty()){
        			resultMap.put("targetId",targetId);
        		}
        		String targetType = msgMap.get("targetType");
        		if(targetType != null && !targetType.isEmpty()){
        			try {
        				// The Redis value is stored one lower than what the key helpers expect, so
        				// one is added. For example, a stored "1" becomes "2", which
        				// getConversationIDKey treats as a group. The database path further down
        				// uses the column value unchanged.
        				int newTargetType = Integer.parseInt(targetType) + 1;
						resultMap.put("targetType",String.valueOf(newTargetType));
					} catch (Exception e) {
						// A target type that is not a number discards everything read from Redis
						// and forces the database lookup below.
						resultMap = null;
					}
        		}
        		// The recipients come from the comma-separated userRight field, as a fixed-size
        		// list that may contain duplicates.
        		List<String> userRightList = Arrays.asList(msgMap.get("userRight").split(","));
        		if(resultMap != null){
        			resultMap.put("userRightList", userRightList);
        		}
        	}
        }
        if(resultMap == null || resultMap.isEmpty()){
        	resultMap = new HashMap<>();
        	Connection connection = null;
        	PreparedStatement statement = null;
        	ResultSet resultSet = null;
        	try {
        		connection = DbConnectionManager.getConnection();
        		List<String> tableNames;
        		if (HistoryMsgShardUtil.isShardingEnabled()) {
                    // Get all table names after sharding
                    tableNames = HistoryMsgShardUtil.getAllShardTableNames();
                } else {
                    tableNames = new ArrayList<>();
                    tableNames.add("historyMsg");
                }
        		// Shards are scanned in list order, and the first table holding the message wins.
        		// The previous statement and result set are closed before each new query.
        		for(String tableName:tableNames){
	        		DbConnectionManager.closeStatement(statement);
	        		DbConnectionManager.closeResultSet(resultSet);
	        		statement = connection.prepareStatement(" select fromuserId,targetId,targetType from "+tableName+" where msgid = ? ");
	        		statement.setString(1, msgId);
	        		resultSet = statement.executeQuery();
	        		if(resultSet.next()){
	        			String fromuserId = resultSet.getString("fromuserId");
	        			String targetId = resultSet.getString("targetId");
	        			String targetType = resultSet.getString("targetType");
	        			resultMap.put("fromUserId",fromuserId);
	            		resultMap.put("targetId",targetId);
	            		resultMap.put("targetType",targetType);
	            		// Recipients come from the message's rights shard table. This runs on a
	            		// separate connection while this one is still open.
	            		List<String> userRightList = getUserMsgIdRight(msgId);
	            		resultMap.put("userRightList",userRightList);
	            		break;
	        		}
        		}
        	}catch (SQLException e) {
        		Log.error("getMsgIdObject error : {} ,msgid :{},e :{}",e.getMessage(),msgId,e);
			}finally{
				DbConnectionManager.closeConnection(resultSet, statement, connection);
			}
        }
        return resultMap;
    }
    /**
     * Returns the distinct user ids holding a right to the message, in no fixed order. If the
     * query fails, whatever was collected before the failure is returned, possibly an empty list.
     */
    private List<String> getUserMsgIdRight(String msgId){
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<String> userRight = new ArrayList<>();
		Set<String> set = new HashSet<>();
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement("select userId from "+SocialHistoryMsgRightShardUtil.getTableNameByMsgId(msgId)+" where msgId = ? ");
			pstmt.setString(1, msgId);
			rs = pstmt.executeQuery();
			while(rs.next()){
				set.add(rs.getString("userId"));
			}
		} catch (SQLException e) {
			Log.error("getUserMsgIdRight,msgId:{},error:{}",msgId,e.getMessage());
		}finally{
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		userRight.addAll(set);
		return userRight;
	}
}
