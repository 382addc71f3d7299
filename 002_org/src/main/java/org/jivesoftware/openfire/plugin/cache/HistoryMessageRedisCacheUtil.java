/*
 * Keeps chat history in Redis and moves it into relational tables on a timer. saveHistoryMsg and
 * batchSaveHistoryMsg store each message as a Redis hash and index it per user in a sorted set
 * scored by send time. saveHistoryMsg also queues a sync copy of new messages. run(), driven by
 * the single-thread executor that start() creates, drains that queue in small chunks through
 * record2Db, which writes history, recent-history and per-user right rows. getHistoryList pages
 * the per-user index, while the withdraw, ding and delete paths rewrite cached hashes and the
 * conversation preview. Every instance method uses the static redisPoolMgr that getInstance()
 * assigns, so getInstance() must run first.
 */
package org.jivesoftware.openfire.plugin.cache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.cache.redis.RedisPoolMgr;
import com.zalmevel.emessage.multirouter.messagemanager.MessageStatisticsUtil;
import com.zalmevel.msg.encrypt.EncryptUtil;
import com.zalmevel.util.ServerCheckUtil;
import com.zalmevel.util.ServerInfo;
import com.zalmevel.util.TimerTaskUtil;
import com.zalmevel.util.subtable.historymsg.CreateHistoryMsgTableUtil;
import com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.database.DbConnectionManager.DatabaseType;
import org.jivesoftware.database.SchemaManager;
import org.jivesoftware.openfire.plugin.util.ConverIDUtil;
import org.jivesoftware.openfire.plugin.util.DatabaseUtil;
import org.jivesoftware.openfire.plugin.util.UDIDUtil;
import org.jivesoftware.openfire.user.User;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *	消息记录 处理
 */
public class HistoryMessageRedisCacheUtil implements Runnable{
	private static final Logger Log = LoggerFactory.getLogger(HistoryMessageRedisCacheUtil.class);
	/**
	 * Serializes stop() and reStart() so that two callers cannot shut down and replace the
	 * executor at the same time.
	 */
	private static final ReentrantLock reentrantLock = new ReentrantLock();
	public static final String HISTORY_MSG="history:msg:";
	public static final String HISTORY_MSG_SYNC="sync:history:msg:";
	private static ScheduledThreadPoolExecutor scheduled;
	/**
	 * Sorted set of sync keys waiting to be written to the database, scored by send time so run()
	 * takes the oldest first.
	 */
	private static final String HISTORY_TO_DB_QUEUE="history:queue";
	private static final String HISTORY_CONVERSATION = "history:conv:";
	/**
	 * Holds the JSON of every message whose chunk failed in record2Db, scored by the failure time.
	 */
	private static final String HISTORY_TO_DB_QUEUE_ERROR = "history:errorqueue";
	/**
	 * Lazily created singleton, which is also the Runnable that start() schedules.
	 */
	private static HistoryMessageRedisCacheUtil instance = null;
	/**
	 * Stays null until getInstance() runs; every instance method dereferences it without a check.
	 */
	private static RedisPoolMgr redisPoolMgr = null;
	/**
	 * Cap passed to deleteExpiredData when getHistoryList trims a conversation index.
	 */
	private static final int MAX_MESSAGE_STORE_QUANTITY_OF_TARGETID = 500;
	
	private HistoryMessageRedisCacheUtil(){
		
	}
	
	public static HistoryMessageRedisCacheUtil getInstance() {
		if (instance == null) {
			synchronized (HistoryMessageRedisCacheUtil.class) {
				if (instance == null) {
					instance = new HistoryMessageRedisCacheUtil();
					// Only the call that creates the instance can start the timer, and only when
					// TimerTaskUtil allows this node to run timer tasks.
					boolean needRunTimerTaskUtil = TimerTaskUtil.needRunTimerTaskUtil();
					if(needRunTimerTaskUtil){
						start();
						Log.info("HistoryMessageRedisCacheUtil scheduled start");
					}
				}
			}
		}
		// Refreshed on every call. When no Redis pool is available the method returns null,
		// although the instance already exists and its timer may already be running, so callers
		// must check for null.
		redisPoolMgr = RedisPoolMgr.getInstance();
		if(redisPoolMgr == null){
			return null;
		}
		return instance;
	}

	/**
	 * 保存历史消息
	 *
	 * @param msgid
	 * @param map
	 * @param userRight
	 * @return
	 */
	public boolean saveHistoryMsg(String msgid, Map<String, String> map, Set<String> userRight) {
		boolean result = true;
		try{
			String targetid = map.get("targetid");
			int targetType = Integer.parseInt(map.get("targetType"));
			// Both keys are built from the raw targetid before it is rewritten below. For example,
			// msgid "m1" with targetType 1 gives "history:msg:m1", and targetType 101 with target
			// "t9" gives "history:msg:m1:t9".
			String msgKey = getMsgKey(msgid, targetid, targetType);
			String msgSyncKey = getMsgSyncKey(msgid, targetid, targetType);
			if(!"1".equals(map.get("targetType"))){
				// For conversations other than type 1, the index key uses the id that ConverIDUtil
				// derives from the target and the sender, not the raw target.
				targetid = ConverIDUtil.genaralTargetId(targetid,map.get("fromUserId"));
			}
			// One index key per user in userRight; the HashSet drops duplicate keys.
			Set<String> zaddKeys = new HashSet<>();
			for(String userid : userRight) {
				zaddKeys.add(getConversationIDKey(targetid, userid, targetType));
			}
			Long dateTime = Long.parseLong(map.get("sendTime"));
			// The score is sendTime in milliseconds, which lets getHistoryList page newest-first
			// by time.
			redisPoolMgr.batchzaddKey(zaddKeys, dateTime, msgKey, HISTORYMSG_EXPIRE);
			//null值替换为空串后再写入redis
			for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext(); ) {
				// This mutates the caller's map in place, so the caller sees "" wherever it had
				// null.
				Map.Entry<String, String> i = it.next();
				if (i.getValue() == null) {
					i.setValue("");
				}
			}
			// The main hash gets HISTORYMSG_EXPIRE. The sync copy and its queue entry pass -1, and
			// run() deletes them once their chunk has been processed.
			boolean hmset1 = redisPoolMgr.hmset(msgKey, map, HISTORYMSG_EXPIRE);
			boolean hmset2 = redisPoolMgr.hmset(msgSyncKey, map, -1);
			boolean zadd = redisPoolMgr.zadd(HISTORY_TO_DB_QUEUE, dateTime, msgSyncKey, -1) == 0;
			// Success requires all three writes to succeed. Earlier writes are not undone when a
			// later one fails, and a parse error such as a missing targetType or sendTime also
			// yields false.
			result = hmset1 && hmset2 && zadd;
		}catch (Exception e){
			result = false;
			Log.error("record msg error :{} ", e);
		}
		return result;
	}

	public boolean batchSaveHistoryMsg(int targetType,String fromUserId,String targetId,List<Map<String, String>> maps,boolean isLastOne){
		// Loads one page of messages into a single user's cache. Each message's key is built from
		// its "timestamp" field and fromUserId, and its score comes from "sendTime".
		Map<String,Map<String,String>> keys_map = new HashMap<String,Map<String,String>>();
		Map<String,Double> scoreMembers = new HashMap<String,Double>();
		for(Map<String, String> temp : maps){
			// getMsgKey appends fromUserId only when targetType is above 100.
			String msgkey = getMsgKey(temp.get("timestamp"), fromUserId, targetType);
			keys_map.put(msgkey,temp);
			scoreMembers.put(msgkey, Double.parseDouble(temp.get("sendTime")));
		}
		if(targetType !=1){
			targetId = ConverIDUtil.genaralTargetId(targetId,fromUserId);
		}
		//最后一条消息记录 score 0
		if(isLastOne)
			scoreMembers.put(HISTORY_MSG + "0", 0d);
		// With score 0 the sentinel sorts below every real send time, so getHistoryList's range
		// starting at 0 reaches it only after all real entries.
		redisPoolMgr.zadd(getConversationIDKey(targetId, fromUserId, targetType), scoreMembers, HISTORYMSG_EXPIRE);
		// The return value reflects only the hash writes; the index zadd result is not checked.
		return redisPoolMgr.batchHmset(keys_map, HISTORYMSG_EXPIRE);
	}
	
	/**
	 * 撤销消息后变更消息记录objectName
	 *
	 * @param msgid     消息id
	 * @param className 消息类型
	 */
	public boolean updateHistoryMsg(String msgid, String className,String userId) {
		// Acts only while the cached hash is still present; otherwise nothing is changed and false
		// is returned.
		if(redisPoolMgr.exists(HISTORY_MSG+msgid)){
			redisPoolMgr.hsetex(HISTORY_MSG+msgid, "objectName", className, HISTORYMSG_EXPIRE);
			redisPoolMgr.hsetex(HISTORY_MSG+msgid, "content", "withdraw", HISTORYMSG_EXPIRE);
			Map<String,String> extra=new HashMap<String,String>();
			extra.put("msg_id", msgid);
			extra.put("receiverids", "");
			extra.put("withdrawUserId", userId);
			DatabaseUtil db = new DatabaseUtil();
			// The at-user list comes from DatabaseUtil for this message and the withdrawing user.
			extra.put("msg_at_userid", db.getMsgAtUserId(msgid, userId, null));
			Map<String,Object> fullAmount=new HashMap<String,Object>();
			fullAmount.put("extra", extra);
			fullAmount.put("content", "withdraw");
			fullAmount.put("objectName", "RC:InfoNtf:withdraw:RC:TxtMsg");
			redisPoolMgr.hsetex(HISTORY_MSG+msgid, "extra", JSON.toJSONString(extra), HISTORYMSG_EXPIRE);
			redisPoolMgr.hsetex(HISTORY_MSG+msgid, "fullAmount", JSON.toJSONString(fullAmount), HISTORYMSG_EXPIRE);
			// The sync copy exists only until run() drains it. Updating it here means a message
			// withdrawn before being drained reaches the database in its withdrawn form.
			if(redisPoolMgr.exists(HISTORY_MSG_SYNC+msgid)){
				redisPoolMgr.hsetex(HISTORY_MSG_SYNC+msgid, "objectName", className, -1);
				redisPoolMgr.hsetex(HISTORY_MSG_SYNC+msgid, "content", "withdraw", -1);
				redisPoolMgr.hsetex(HISTORY_MSG_SYNC+msgid, "extra", JSON.toJSONString(extra), -1);
				redisPoolMgr.hsetex(HISTORY_MSG_SYNC+msgid, "fullAmount", JSON.toJSONString(fullAmount), -1);
			}
			// Returns whatever zrank reports for the sync key in the database queue.
			return redisPoolMgr.zrank(HISTORY_TO_DB_QUEUE, HISTORY_MSG_SYNC + msgid);
		}
		return false;
	}
	
	/**
	 * 加载消息记录
	 *
	 * @param fromUserId 用户ID
	 * @param targetId   会话目标id
	 * @param targetType 会话类型
	 * @param lastTime   上次拉取该会话的最后时间
	 * @param pageSize   每次拉取条数
	 * @return 包含reload、msgObj、msgIdSet的结果
	 */
	public Map<String, Object> getHistoryList(int targetType,String fromUserId,String targetId,Long lastTime, int pageSize,String fromResource){
		Map<String, Object> result = new HashMap<>();
		Set<String> msgIdSet=new HashSet<>();
		// "reload" stays "-1" unless the sentinel is reached or content is missing (both give
		// "0"), or invalid ids were collected (gives "1").
		result.put("reload", "-1");
		if(targetType != 1){
			// The index key is derived the same way saveHistoryMsg derives it, so reads find the
			// entries that writes created.
			targetId = ConverIDUtil.genaralTargetId(targetId, fromUserId);
		}
		int offset=0;
		if(lastTime<System.currentTimeMillis()) { pageSize++; } //无法利用score分页 小于指定lasttime的情况 取pageSize+1 过滤history:msg:0
		String redisKey = getConversationIDKey(targetId, fromUserId, targetType);
		// Reads newest-first from scores 0 through lastTime. For example, pageSize 20 with
		// lastTime in the past fetches up to 21 ids, and if one of them is the sentinel, 20 real
		// ids remain.
		List<String> list=new ArrayList<String>(redisPoolMgr.zrevrangeByScore(redisKey, 0l, lastTime, offset, pageSize));
		// The sentinel from batchSaveHistoryMsg means the cached list has reached its oldest
		// loaded message.
		if(list.contains(HISTORY_MSG+0)){
			result.put("reload", "0");
			list.remove(HISTORY_MSG+0);
		}
		//清理过期的消息ID
		redisPoolMgr.deleteExpiredData(redisKey, MAX_MESSAGE_STORE_QUANTITY_OF_TARGETID);
		List<Map<String, String>> msgObj=new ArrayList<>();
		DatabaseUtil db=new DatabaseUtil();
		List<String> invalMsgIdList = new ArrayList<>();
		for(String msgId:list){
			if(msgObj.size()>pageSize){ break; } //过滤history:msg:0
			String realMsgId=msgId.replace(HISTORY_MSG, "");
			// Message content is loaded from the database through DatabaseUtil, not from the Redis
			// hash.
			Map<String, String> historyMap=db.getMsgById(realMsgId, fromUserId, false, fromResource);
			if (historyMap != null && !historyMap.isEmpty()){
				msgObj.add(historyMap);
			} else {
				result.put("reload", "0");
				try{
					// Example: if the id with score 1700 has no content, every id scored from 0 to
					// 1700 is removed, including that one. The index then keeps only newer
					// entries.
					Double score = redisPoolMgr.zscore(redisKey, msgId);
					Set<String> expireData = redisPoolMgr.zrangeByScore(redisKey, 0.0, score); //删除<=该分数的消息ID数据
					if(expireData != null && expireData.size() > 0)
						redisPoolMgr.batchZrem(redisKey, expireData);
				}catch(Exception e){}
				break; //消息内容已经找不到 那么后面的消息也是找不到的，前端正好要补充这些消息 将从获取的id中去除，加载history:msg:0，防止异常
			}
		}
		result.put("msgObj", msgObj);
		result.put("msgIdSet", msgIdSet);
		if(invalMsgIdList.size() > 0){
			delInvalidMsg(getConversationIDKey(targetId, fromUserId, targetType), invalMsgIdList);
			result.put("reload", "1");
		}
		return result;
	}

	/*定时器任务*/
	@Override
	public void run() {
		Log.info("HistoryMessageRedisCacheUtil task begin");
		// Marks the task as running for ServerCheckUtil before any Redis access.
		ServerCheckUtil.setHistoryTaskRunning();
		if(redisPoolMgr!=null){
			try{
				Set<String> msgSet = null;
				// zrange 0..10 is inclusive, so each pass takes up to 11 of the oldest queued sync
				// keys. The loop repeats until the queue reads empty.
				while((msgSet = redisPoolMgr.zrange(HISTORY_TO_DB_QUEUE,0,10)).size() > 0){
					List<Map<String, String>> msgidsList = redisPoolMgr.batchHgetall(new ArrayList<String>(msgSet));
					List<Map<String, String>> msgList=new ArrayList<Map<String, String>>();
					for(Map<String, String> msgTemp : msgidsList){
						// A key with no hash returns an empty map and is skipped, but its queue
						// entry is still removed below.
						if(msgTemp.size()==0){
							continue;
						}
						msgList.add(msgTemp);
					}
					try{
						record2Db(msgList);
					}catch (Exception e) {
						Log.error("HistoryMessageRedisCacheUtil e :{}", e);
						List<String> msgErrorList = new ArrayList<String>();
						for(Map<String, String> temp : msgList) {
							msgErrorList.add(JSON.toJSONString(temp));
						}
						// When the database write fails, the whole chunk is saved as JSON in the
						// error queue, scored with the current time.
						redisPoolMgr.batchzaddKey(HISTORY_TO_DB_QUEUE_ERROR, System.currentTimeMillis(), msgErrorList, -1);
						ServerCheckUtil.setHistoryRecordErrInfo(e.getMessage());
					}
					//清空同步消息记录
					for (String msgId : msgSet) {
						if(msgId!=null && msgId.startsWith("sync")){
							redisPoolMgr.del(msgId);
						}
					}
					// Removing the chunk from the queue is what lets the while loop advance and
					// eventually end.
					redisPoolMgr.batchZrem(HISTORY_TO_DB_QUEUE, msgSet);
				}
			}catch (Exception e){
				// Any Redis error ends this pass. Entries left in the queue are read again on the
				// next scheduled run.
				Log.error("HistoryMessageRedisCacheUtil error:{},ex:{}", e.getMessage(), e);
			}
		}
		Log.info("HistoryMessageRedisCacheUtil task end");
	}

	/*会话消息ID列表的key*/
	private String getConversationIDKey(String targetId, String userId,int targetType) {
		StringBuilder sbld = new StringBuilder(HISTORY_CONVERSATION);
		sbld.append(targetId);
		sbld.append(":");
		sbld.append(userId);
		return sbld.toString();
	}
	private static String INSERT_HISTORYMSG = "INSERT INTO HistoryMsg "
			+ "(fromUserId,targetId,targetType,GroupId,classname,msgContent,extra,type,imageUri,dateTime,msgid,fullAmount,updatetime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String INSERT_HISTORYMSGRECENTLY = "INSERT INTO HistoryMsgRecently "
			+ "(fromUserId,targetId,targetType,GroupId,classname,msgContent,extra,type,imageUri,dateTime,msgid,fullAmount) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Used for Oracle-family databases, where the id comes from the HistoryMsgRecently_id
	 * sequence.
	 */
	private static String INSERT_HISTORYMSGRECENTLY_oracle = "INSERT INTO HistoryMsgRecently "
			+ "(id,fromUserId,targetId,targetType,GroupId,classname,msgContent,extra,type,imageUri,dateTime,msgid,fullAmount) VALUES (HistoryMsgRecently_id.nextval,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String INSERT_HISTORYMSGRECENTLY_mysql = "INSERT INTO HistoryMsgRecently "
			+ "(fromUserId,targetId,targetType,GroupId,classname,msgContent,extra,type,imageUri,dateTime,msgid,fullAmount) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";

	private static String INSERT_SOCIALHISTORYMSGRIGHT = "INSERT INTO Social_historyMsgRight (userId, msgId,isdel,datetime) " + "VALUES (?,?,?,?)";
	private static String INSERT_SOCIALHISTORYMSGRECENTLYRIGHT = "INSERT INTO Social_historyMsgRecentlyRight (userId, msgId,isdel,datetime,groupId) " + "VALUES (?,?,?,?,?)";
	private static String SELECT_SOCIAL_HISTORYMSGRIGHT_BY_MSGID = " select * from Social_historyMsgRight where  msgId = ? ";

	/**
	 * Read once when the class loads, so a change to the property takes effect only after a
	 * restart.
	 */
	private static final int HISTORYMSG_EXPIRE  = JiveGlobals.getIntProperty("HISTORYMSG_EXPIRE", 604800); //默认7天

	/**
	 * Uses table "historymsg" unless subtable.historyMsg is set, in which case
	 * CreateHistoryMsgTableUtil picks the table from the formatted send time.
	 */
	private static String getInsertHistoryMsgSQL(String sendTime) {
		String tableName = "historymsg";
		if(JiveGlobals.getBooleanProperty("subtable.historyMsg", false)) {
			tableName = CreateHistoryMsgTableUtil.getTableName(sendTime);
		}
		String sql = "INSERT INTO " + tableName + " "	+ "(fromUserId,targetId,targetType,GroupId,classname,msgContent,extra,type,imageUri,dateTime,msgid,fullAmount,updatetime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		return sql;
	}

	/**
	 * 单条插入HostoryMsg
	 * @param map
	 * @throws SQLException
	 */
	private static final void recordHistoryMsg(Map<String, String> map) throws SQLException {
		// Each call opens and closes its own transaction connection, so one message is committed
		// or rolled back on its own.
		boolean abortTransaction = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = DbConnectionManager.getTransactionConnection();
			// A new formatter is created on every call because SimpleDateFormat is not
			// thread-safe.
			SimpleDateFormat SDF_ALL_TIME_FORMAT = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			String sendTime = SDF_ALL_TIME_FORMAT.format(Long.parseLong(map.get("sendTime")));
			String updateTime = SDF_ALL_TIME_FORMAT.format(new Date());
			String imgUrl = map.get("imgUrl");
			// Keeps only the last 100 characters; for example, a 130-character URL keeps
			// characters 30 through 129.
			if(imgUrl != null && imgUrl.length() > 100){
				imgUrl = imgUrl.substring(imgUrl.length() - 100);
				Log.error("imgUrl>100,map:{}",map);
			}
			DbConnectionManager.closeStatement(pstmt);
			String InsertHistoryMsgSQL = getInsertHistoryMsgSQL(sendTime);
			pstmt = conn.prepareStatement(InsertHistoryMsgSQL);
			pstmt.setString(1, map.get("fromUserId"));
			pstmt.setString(2, map.get("targetid"));
			pstmt.setInt(3, Integer.parseInt(map.get("targetType"))+1); //数据库的historymsg：1为单聊、2为群聊，所以加1
			pstmt.setString(4, map.get("GroupId"));
			pstmt.setString(5, map.get("objectName"));
			// Content, extra and fullAmount (columns 6, 7 and 12) are encrypted when encryption is
			// enabled; the other columns are stored as plain text.
			if(EncryptUtil.isEncryptEnable()) {
				pstmt.setString(6, EncryptUtil.encrypt(map.get("content")));
				pstmt.setString(7, EncryptUtil.encrypt(map.get("extra")));
				pstmt.setString(12, EncryptUtil.encrypt(map.get("fullAmount")));
			} else {
				pstmt.setString(6, map.get("content"));
				pstmt.setString(7, map.get("extra"));
				pstmt.setString(12, map.get("fullAmount"));
			}
			pstmt.setString(8, map.get("type"));
			pstmt.setString(9, imgUrl);
			pstmt.setString(10, sendTime);
			pstmt.setString(11, map.get("msgid"));
			pstmt.setString(13, updateTime);
			pstmt.executeUpdate();
		}catch (SQLException e) {
			// The abort flag makes closeTransactionConnection roll back instead of commit, and the
			// exception is rethrown to the caller.
			abortTransaction = true;
			Log.error("存入数据异常:HISTORYMSG msg:{},err:{}",map,e.getMessage());
			throw e;
		} finally {
			DbConnectionManager.closeStatement(pstmt);
			DbConnectionManager.closeTransactionConnection(conn, abortTransaction);
		}
	}

	/**
	 * 逐条插入HistoryMsg
	 * @param list
	 * @throws SQLException
	 */
	private static final void recordHistoryMsg(List<Map<String,String>> list) throws SQLException{
		// Stops at the first failing message; messages before it are already committed in their
		// own transactions.
		for(Map<String,String> map:list){
			recordHistoryMsg(map);
		}
	}

	/**
	 * 消息保存逻辑处理
	 * @param list
	 * @throws Exception
	 */
	private static void record2Db(List<Map<String, String>> list) throws Exception {
		// When update.history.batch is true, each message gets its own single transaction.
		// Otherwise (the default) the list goes through record2DbBatch.
		if(JiveGlobals.getBooleanProperty("update.history.batch", false)) {
			for(Map<String,String> map : list)
				record2Db(map);
		} else {
			record2DbBatch(list);
		}
	}
	/**
	 * 非批量单条插入逻辑
	 * @param map
	 * @throws SQLException
	 */
	private static final void record2Db(Map<String, String> map)
			throws SQLException {
		// The history insert, the recent-history insert and the right rows for this message share
		// one transaction and commit or roll back together.
		boolean abortTransaction = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = DbConnectionManager.getTransactionConnection();
			SimpleDateFormat SDF_ALL_TIME_FORMAT = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			String sendTime = SDF_ALL_TIME_FORMAT.format(Long.parseLong(map.get("sendTime")));
			String updateTime = SDF_ALL_TIME_FORMAT.format(new Date());
			String delUserIds = null;
			if(map != null && map.containsKey("delUsers")) {
				delUserIds = map.get("delUsers");
			}
			List<String> delUser = new ArrayList<String>();
			if(delUserIds != null) {
				// delUsers holds the users who deleted this message before it was drained, as
				// appended by delSyncMsg and deleteHistoryMsg.
				delUser = UDIDUtil.getList(delUserIds);
			}
			String imgUrl = map.get("imgUrl");
			if(imgUrl != null && imgUrl.length() > 100){
				imgUrl = imgUrl.substring(imgUrl.length() - 100);
				Log.error("imgUrl>100,map:{}",map);
			}
			// userRight is required. A missing field throws NullPointerException, which run()
			// catches by moving the chunk to the error queue.
			List<String> userRightList = Arrays.asList(map.get("userRight").split(","));
			DbConnectionManager.closeStatement(pstmt);
			String InsertHistoryMsgSQL = getInsertHistoryMsgSQL(sendTime);
			pstmt = conn.prepareStatement(InsertHistoryMsgSQL);
			pstmt.setString(1, map.get("fromUserId"));
			pstmt.setString(2, map.get("targetid"));
			pstmt.setInt(3, Integer.parseInt(map.get("targetType"))+1); //数据库的historymsg：1为单聊、2为群聊，所以加1
			pstmt.setString(4, map.get("GroupId"));
			if(EncryptUtil.isEncryptEnable()) {
				pstmt.setString(6, EncryptUtil.encrypt(map.get("content")));
				pstmt.setString(7, EncryptUtil.encrypt(map.get("extra")));
				pstmt.setString(12, EncryptUtil.encrypt(map.get("fullAmount")));
			} else {
				pstmt.setString(6, map.get("content"));
				pstmt.setString(7, map.get("extra"));
				pstmt.setString(12, map.get("fullAmount"));
			}
			pstmt.setString(5, map.get("objectName"));
			pstmt.setString(8, map.get("type"));
			pstmt.setString(9, imgUrl);
			pstmt.setString(10, sendTime);
			pstmt.setString(11, map.get("msgid"));
			pstmt.setString(13, updateTime);
			pstmt.executeUpdate();
			// The default SQL is used unless the database is one of the Oracle-family types (which
			// use the sequence form) or MySQL/PostgreSQL (which use the explicit form).
			String sql = INSERT_HISTORYMSGRECENTLY;
			if(DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
					|| DbConnectionManager.getDatabaseType().equals(DatabaseType.dm)
					|| DbConnectionManager.getDatabaseType().equals(DatabaseType.st)
					|| DbConnectionManager.getDatabaseType().equals(DatabaseType.jc)
					|| DbConnectionManager.getDatabaseType().equals(DatabaseType.ob)
					|| DbConnectionManager.getDatabaseType().equals(DatabaseType.gs)) {
				sql = INSERT_HISTORYMSGRECENTLY_oracle;
			}else if(DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())
					|| DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
				sql = INSERT_HISTORYMSGRECENTLY_mysql;
			}
			// The previous statement is closed before the next one is prepared on the same
			// transaction connection.
			DbConnectionManager.closeStatement(pstmt);
			pstmt =conn.prepareStatement(sql);
			pstmt.setString(1, map.get("fromUserId"));
			pstmt.setString(2, map.get("targetid"));
			pstmt.setInt(3, Integer.parseInt(map.get("targetType"))+1); //数据库的historymsg：1为单聊、2为群聊，所以加1
			pstmt.setString(4, map.get("GroupId"));
			pstmt.setString(5, map.get("objectName"));
			if(EncryptUtil.isEncryptEnable()) {
				pstmt.setString(6, EncryptUtil.encrypt(map.get("content")));
				pstmt.setString(7, EncryptUtil.encrypt(map.get("extra")));
				pstmt.setString(12, EncryptUtil.encrypt(map.get("fullAmount")));
			} else {
				pstmt.setString(6, map.get("content"));
				pstmt.setString(7, map.get("extra"));
				pstmt.setString(12, map.get("fullAmount"));
			}
			pstmt.setString(8, map.get("type"));
			pstmt.setString(9, imgUrl);
			pstmt.setString(10, sendTime);
			pstmt.setString(11, map.get("msgid"));
			pstmt.executeUpdate();
			DbConnectionManager.fastcloseStmt(pstmt);
			// The right rows go to the shard table that SocialHistoryMsgRightShardUtil picks from
			// the send time.
			pstmt =conn.prepareStatement("INSERT INTO " + SocialHistoryMsgRightShardUtil.getTableNameForInsert(sendTime) + " (userId, msgId,isdel,datetime) VALUES (?,?,?,?)");
			for(String useridString : userRightList){
				//获取最后一条消息已清空时间 该时间之前的消息已经清理不记入队列
				String str=redisPoolMgr.get("emptyHistoryMsgByConver:" + map.get("GroupId") + ":" + useridString);
				if(str!=null && !str.isEmpty()){
					long sendtime=Long.parseLong(map.get("sendTime"));
					long strtime = Long.parseLong(str);
					if((sendtime-strtime)<0){
						Log.info("record2Db conversation has empty no db map :{} ,userid :{} ", useridString);
						continue;
					}
				}
				if(delUser != null && !delUser.isEmpty()) {
					if(delUser.contains(useridString)) {
						Log.info("record2Db msg has delete no db map :{},userid :{}  ",map,useridString);
						continue;//不存数据
					}
				}
				pstmt.setString(1, useridString);
				pstmt.setString(2, map.get("msgid"));
				pstmt.setInt(3, 0);
				pstmt.setString(4,sendTime);
				pstmt.addBatch();
			}
			// The batch runs even when every user was skipped and nothing was added.
			pstmt.executeBatch();
			pstmt.clearBatch();
			// Right rows for the recent-history table are written only when this property is set,
			// with the same skip rules and with GroupId added.
			if(JiveGlobals.getBooleanProperty("xmpp.social_hisotymsgrecentlyright.save", false)) {
				DbConnectionManager.fastcloseStmt(pstmt);
				pstmt = null;
				pstmt = conn.prepareStatement(INSERT_SOCIALHISTORYMSGRECENTLYRIGHT);
				for (String useridString : userRightList) {
					//获取最后一条消息已清空时间 该时间之前的消息已经清理不记入队列
					String str = redisPoolMgr.get("emptyHistoryMsgByConver:" + map.get("GroupId") + ":" + useridString);
					if (str != null && !str.isEmpty()) {
						long sendtime = Long.parseLong(map.get("sendTime"));
						long strtime = Long.parseLong(str);
						if ((sendtime - strtime) < 0) {
							continue;
						}
					}
					if (delUser != null && !delUser.isEmpty()) {
						if (delUser.contains(useridString)) {
							continue;//不存数据
						}
					}
					pstmt.setString(1, useridString);
					pstmt.setString(2, map.get("msgid"));
					pstmt.setInt(3, 0);
					pstmt.setString(4, sendTime);
					pstmt.setString(5, map.get("GroupId"));
					pstmt.addBatch();
				}
				pstmt.executeBatch();
				pstmt.clearBatch();
			}
		}catch (SQLException e) {
			abortTransaction = true;
			Log.error("存入数据异常:HISTORYMSG msg:{},err:{}",map,e.getMessage());
			throw e;
		} finally {
			DbConnectionManager.closeStatement(pstmt);
			DbConnectionManager.closeTransactionConnection(conn, abortTransaction);
		}
	}

	/**
	 * 批量插入逻辑控制
	 * @param list
	 * @throws Exception
	 */
	private static final void record2DbBatch(List<Map<String, String>> list)
			throws Exception {
		boolean abortTransaction = false;
		Connection conn = null;
		PreparedStatement pstmt2 = null; //HistoryMsgRecently
		PreparedStatement pstmt3 = null; //SocialHistoryMsgRight，按发送时间分表
		String currentRightTable = null;
		PreparedStatement pstmt4 = null;
		int msgCount = 0;
		int pstmt2Count = 0;
		int pstmt3Count = 0;
		int pstmt4Count = 0;
		try {
			// This connection holds the batched recent-history and right inserts. The history rows
			// themselves are written by recordHistoryMsg, which uses its own connections and
			// commits before these batches run.
			conn = DbConnectionManager.getTransactionConnection();
			String sql = INSERT_HISTORYMSGRECENTLY;
			if(DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
					|| DbConnectionManager.getDatabaseType().equals(DatabaseType.dm)
					|| DbConnectionManager.getDatabaseType().equals(DatabaseType.st)
					|| DbConnectionManager.getDatabaseType().equals(DatabaseType.jc)
					|| DbConnectionManager.getDatabaseType().equals(DatabaseType.ob)
					|| DbConnectionManager.getDatabaseType().equals(DatabaseType.gs)
					) {
				sql = INSERT_HISTORYMSGRECENTLY_oracle;
			}else if(DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())
					|| DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
				sql = INSERT_HISTORYMSGRECENTLY_mysql;
			}
			pstmt2 = conn.prepareStatement(sql);
			pstmt3 = null;
			pstmt4 = conn.prepareStatement(INSERT_SOCIALHISTORYMSGRECENTLYRIGHT);
		} catch (Exception e) {
			// Errors while preparing statements are logged and rethrown once the connection is released.
			Log.error(" HistoryMessageRedisCacheUtil e :{} ", e);
			DbConnectionManager.closeStatement(pstmt2);
			DbConnectionManager.closeStatement(pstmt4);
			DbConnectionManager.closeTransactionConnection(conn, true);
			throw e;
		}
		try {
		List<Map<String, String>> newMsgList = new ArrayList<Map<String, String>>();
		int i=0;
		for(Map<String, String> map : list){
			String imgUrl = map.get("imgUrl");
			if(imgUrl != null && imgUrl.length() > 100){
				imgUrl = imgUrl.substring(imgUrl.length() - 100);
				Log.error("imgUrl>100,map:{}",map);
			}
			List<String> userRightList = Arrays.asList(map.get("userRight").split(","));
			String fromUserId = map.get("fromUserId");
			int targetType = Integer.parseInt(map.get("targetType")) + 1;
			String objectName = map.get("objectName");
			String groupId = map.get("GroupId");
			SimpleDateFormat SDF_ALL_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String sendTime = SDF_ALL_TIME_FORMAT.format(Long.parseLong(map.get("sendTime")));
			String updateTime = SDF_ALL_TIME_FORMAT.format(new Date());
			String delUserIds = null;
			if(map != null && map.containsKey("delUsers")) {
				delUserIds = map.get("delUsers");
			}
			List<String> delUser = new ArrayList<String>();
			if(delUserIds != null) {
				delUser = UDIDUtil.getList(delUserIds);
			}
			//校验是否有相同的message存在 如果已存在，跳过此条 否则影响整体数据入库
			boolean checkMessage = JiveGlobals.getBooleanProperty("checkMessage", false);
			if (checkMessage){
				DatabaseUtil du = new DatabaseUtil();
				boolean msgExisted = du.isHistoryMsgExisted(map.get("targetid"), map.get("msgid"));
				if (msgExisted){
					String jsonString = JSON.toJSONString(map);
					SchemaManager.writeErrorSqlToFile(jsonString, "", "historyMessage.txt");
					continue;
				}
			}
			newMsgList.add(map);
			//HistoryMsgRecently
			pstmt2.setString(1, map.get("fromUserId"));
			pstmt2.setString(2, map.get("targetid"));
			pstmt2.setInt(3, Integer.parseInt(map.get("targetType")) + 1); //数据库的historymsg：1为单聊、2为群聊，所以加1
			pstmt2.setString(4, map.get("GroupId"));
			pstmt2.setString(5, map.get("objectName"));
			if(EncryptUtil.isEncryptEnable()) {
				pstmt2.setString(6, EncryptUtil.encrypt(map.get("content")));
				pstmt2.setString(7, EncryptUtil.encrypt(map.get("extra")));
				pstmt2.setString(12, EncryptUtil.encrypt(map.get("fullAmount")));
			} else {
				pstmt2.setString(6, map.get("content"));
				pstmt2.setString(7, map.get("extra"));
				pstmt2.setString(12, map.get("fullAmount"));
			}
			pstmt2.setString(8, map.get("type"));
			pstmt2.setString(9, imgUrl);
			pstmt2.setString(10, sendTime);
			pstmt2.setString(11, map.get("msgid"));
			pstmt2.addBatch();
			pstmt2Count++;
			String rightTableName = SocialHistoryMsgRightShardUtil.getTableNameForInsert(sendTime);
			// A right-table statement is reused while consecutive messages map to the same shard.
			// When the shard changes, pending rows are executed first and a new statement is
			// prepared. For example, messages sent in two shard periods produce two statements.
			if(pstmt3 == null || !rightTableName.equals(currentRightTable)){
				if(pstmt3 != null){
					pstmt3.executeBatch();
					pstmt3.clearBatch();
					DbConnectionManager.closeStatement(pstmt3);
				}
				pstmt3 = conn.prepareStatement("INSERT INTO " + rightTableName + " (userId, msgId,isdel,datetime) VALUES (?,?,?,?)");
				currentRightTable = rightTableName;
			}
			for(String useridString : userRightList){
				//获取最后一条消息已清空时间 该时间之前的消息已经清理不记入队列
				String str=redisPoolMgr.get("emptyHistoryMsgByConver:" + map.get("GroupId") + ":" + useridString);
				if(str!=null && !str.isEmpty()){
					long sendtime=Long.parseLong(map.get("sendTime"));
					long strtime = Long.parseLong(str);
					if((sendtime-strtime)<0){
						Log.info("record2Db conversation has empty no db map :{} ,userid :{} ", useridString);
						continue;
					}
				}
				if(delUser != null && !delUser.isEmpty()) {
					if(delUser.contains(useridString)) {
						Log.info("record2Db msg has delete no db map :{},userid :{}  ",map,useridString);
						continue;//不存数据
					}
				}
				pstmt3.setString(1, useridString);
				pstmt3.setString(2, map.get("msgid"));
				pstmt3.setInt(3, 0);
				pstmt3.setString(4,sendTime);
				pstmt3.addBatch();
				pstmt3Count++;
			}
			if(JiveGlobals.getBooleanProperty("xmpp.social_hisotymsgrecentlyright.save", false)) {
				for (String useridString : userRightList) {
					//获取最后一条消息已清空时间 该时间之前的消息已经清理不记入队列
					String str = redisPoolMgr.get("emptyHistoryMsgByConver:" + map.get("GroupId") + ":" + useridString);
					if (str != null && !str.isEmpty()) {
						long sendtime = Long.parseLong(map.get("sendTime"));
						long strtime = Long.parseLong(str);
						if ((sendtime - strtime) < 0) {
							continue;
						}
					}
					if (delUser != null && !delUser.isEmpty()) {
						if (delUser.contains(useridString)) {
							continue;//不存数据
						}
					}
					pstmt4.setString(1, useridString);
					pstmt4.setString(2, map.get("msgid"));
					pstmt4.setInt(3, 0);
					pstmt4.setString(4, sendTime);
					pstmt4.setString(5, map.get("GroupId"));
					pstmt4.addBatch();
					pstmt4Count++;
				}
			}
			//消息统计
			if(JiveGlobals.getBooleanProperty("message.statistics", true) && (targetType == 1 || targetType == 2)){
				MessageStatisticsUtil.recordMsg2Redis(fromUserId, userRightList, targetType, groupId);
			}
		}
			//historymsg
			recordHistoryMsg(newMsgList);
			//执行SQL
			pstmt2.executeBatch();
			pstmt2.clearBatch();
			//列表为空时pstmt3未创建
			if(pstmt3 != null){
				pstmt3.executeBatch();
				pstmt3.clearBatch();
			}
			pstmt4.executeBatch();
			pstmt4.clearBatch();
		}catch (Exception e) {
			abortTransaction = true;
			Log.error("存入数据异常:msg:{},err:{}",list,e.getMessage());
			throw e;
		} finally {
			try{
				DbConnectionManager.closeStatement(pstmt2);
				DbConnectionManager.closeStatement(pstmt3);
				DbConnectionManager.closeStatement(pstmt4);
			}catch (Exception e){
				//ignore
			}
			DbConnectionManager.closeTransactionConnection(conn, abortTransaction);
		}
	}
	/*定时器操作*/
	public static void stop(){
		// Does nothing when start() never ran on this node. shutdown() lets a pass that is
		// already running finish.
		reentrantLock.lock();
		if(scheduled != null && !scheduled.isShutdown()){
			scheduled.shutdown();
			Log.info("HistoryMessageRedisCacheUtil scheduled stop");
		}
		reentrantLock.unlock();
	}

	private static void start(){
		// A single thread means passes of run() never overlap within one executor.
		scheduled = new ScheduledThreadPoolExecutor(1);
		int historyMsgExcuteTime = JiveGlobals.getIntProperty("xmpp.historyMsg.excuteTime", 300);
		// The interval is in seconds and is raised to at least 30; for example, a property value
		// of 10 becomes 30.
		if(historyMsgExcuteTime < 30) {
			historyMsgExcuteTime = 30;
		}

		/* 延迟10秒启动，按间隔扫描入库队列 */
		scheduled.scheduleAtFixedRate(instance, 10, historyMsgExcuteTime, TimeUnit.SECONDS);
	}

	public static void reStart(){
		// Shuts down the current executor, if any, and builds a new one, which re-reads
		// xmpp.historyMsg.excuteTime.
		reentrantLock.lock();
		if (scheduled != null) {
			if (!scheduled.isShutdown()) {
				scheduled.shutdown();
				Log.info("HistoryMessageRedisCacheUtil scheduled had stopped");
			}
			if (scheduled.isShutdown()) {
				start();
				Log.info("HistoryMessageRedisCacheUtil had restarted");
			}
		}else{
			start();
			Log.info("HistoryMessageRedisCacheUtil had restarted");
		}
		reentrantLock.unlock();
	}

	public static Set<String> getMsgReceiverIds(String msgId){
		Set<String> result = new HashSet<String>();
		// Reads the cached userRight list first. When it is absent, the method queries the shard
		// table chosen by msgId and writes the result back to the Redis hash with
		// HISTORYMSG_EXPIRE.
		if(redisPoolMgr != null){
			String userRight = redisPoolMgr.hget(HISTORY_MSG + msgId, "userRight");
			if(userRight != null){
				result.addAll(Arrays.asList(userRight.split(",")));
				return result;
			}
		}
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(" select * from " + SocialHistoryMsgRightShardUtil.getTableNameByMsgId(msgId) + " where  msgId = ? ");
			pstmt.setString(1, msgId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getString("userId"));
			}
		} catch (SQLException e) {
			Log.error("getMsgReceiverIds,msgid:{},err:{}", msgId, e.getMessage());
			return result;
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		if(redisPoolMgr != null){
			redisPoolMgr.hsetex(HISTORY_MSG + msgId, "userRight", StringUtils.join(result,","), HISTORYMSG_EXPIRE);
		}
		return result;
	}
	/*清理无效的消息*/
	public boolean delInvalidMsg(String key,List<String> set) {
		Log.info("delInvalidMsg,key:{},set={}",key,set);
		boolean result=true;
		try{
			redisPoolMgr.zrem(key,set.toArray(new String[set.size()]));
		}catch(Exception e){
			result=false;
			Log.error("HistoryMessageRedisCacheUtil ->delInvalidMsg  error,key:{},set:{}, err msg:{}",new Object[]{key,set,e.getMessage()});
		}
		return result;
	}

	/**
	 * Overwrites objectName and content on the base message hash (the key without a targetId
	 * suffix), passing -1 as the expiry argument.
	 */
	public void updateDingClassName(String messageId, String msgContent){
		String messagekey = HISTORY_MSG + messageId;
		Map<String, String> map = new HashMap<>();
		map.put("objectName", "FW:CMDMsg");
		map.put("content", msgContent);
		boolean hmset = redisPoolMgr.hmset(messagekey, map, -1);
	}
	/**
	 * Reverses updateDingClassName by restoring objectName to text while writing the supplied
	 * content.
	 */
	public void revertDingClassName(String messageId, String msgContent){
		String messagekey = HISTORY_MSG + messageId;
		Map<String, String> map = new HashMap<>();
		map.put("objectName", "RC:TxtMsg");
		map.put("content", msgContent);
		boolean hmset = redisPoolMgr.hmset(messagekey, map, -1);
	}

	/*消息ID*/
	private String getMsgKey(String msgid, String targetId, Integer targetType) {
		StringBuilder key = new StringBuilder(HISTORY_MSG);
		key.append(msgid);
		// Only targetType values above 100 get the ":targetId" suffix; getMsgSyncKey applies the
		// same rule to the sync prefix.
		if(targetType > 100){
			key.append(":");
			key.append(targetId);
		}
		return key.toString();
	}
	private String getMsgSyncKey(String msgid, String targetId, Integer targetType) {
		StringBuilder key = new StringBuilder(HISTORY_MSG_SYNC);
		key.append(msgid);
		if(targetType > 100){
			key.append(":");
			key.append(targetId);
		}
		return key.toString();
	}
	
	/**
	 * Builds the conversation preview text without a sender prefix. Each matching objectName
	 * replaces the text with a localized label, and some types append the content after the label.
	 */
	private String getConversationContent(String sendId,String msgcontent,String objectName) {
		String pushContent = "";
		try{
			pushContent = msgcontent;
			if (objectName.equals("RC:VcMsg")) {
				pushContent = LocaleUtils.getLocalizedString("push.notice.Vc","multirouter");
			}
			if (objectName.equals("RC:LBSMsg")) {
				pushContent = LocaleUtils.getLocalizedString("push.notice.lbs","multirouter");
			}
			if (objectName.equals("FW:UniteMsg")) {
				pushContent = LocaleUtils.getLocalizedString("push.notice.uniteMsg","multirouter");
			}
			if ("RC:ExpMsg".equals(objectName)) {
				pushContent = LocaleUtils.getLocalizedString("push.notice.ExpMsg","multirouter");
			}
			if (objectName.equals("RC:ImgMsg")) {
				pushContent = LocaleUtils.getLocalizedString("push.notice.img","multirouter");
			}
			if (objectName.equals("FW:CustomMsg")) {
				pushContent = LocaleUtils.getLocalizedString("push.notice.shake","multirouter");
			}
			if (objectName.equals("FW:attachmentMsg")) {
				pushContent = LocaleUtils.getLocalizedString("push.notice.attachment","multirouter")+msgcontent;
			}
			if (objectName.equals("FW:CustomShareMsg")||objectName.equals("FW:CustomShareMsgVote")) {
				pushContent = msgcontent;
			}
			if ("FW:VoIPMsg".equals(objectName)) {
				pushContent = LocaleUtils.getLocalizedString("push.notice.VoIPMsg","multirouter")+msgcontent;
			}
			if("FW:Extension_Msg".equals(objectName)){
				pushContent = LocaleUtils.getLocalizedString("push.notice.Extension_Msg","multirouter");
			}
			if (objectName.equals("RC:PublicNoticeMsg")) {
				pushContent = LocaleUtils.getLocalizedString("push.notice.PublicNotice","multirouter")+msgcontent;
			}
			if (objectName.equals("FW:PersonCardMsg")) {
				pushContent = LocaleUtils.getLocalizedString("push.notice.PersonCard","multirouter")+msgcontent;
			}

			// For ding commands the content is nested JSON: para is a JSON string whose ding field
			// is another JSON string carrying "content", which becomes the preview.
			if("FW:CMDMsg".equals(objectName)){
				JSONObject msgcontentJSON = JSON.parseObject(msgcontent);
				if(msgcontentJSON != null && msgcontentJSON.containsKey("para")){
					String para = msgcontentJSON.getString("para");
					JSONObject paraJSON = JSON.parseObject(para);
					if (paraJSON != null && paraJSON.containsKey("ding")){
						String ding = paraJSON.getString("ding");
						JSONObject jsonJSON = JSON.parseObject(ding);
						if (jsonJSON != null && jsonJSON.containsKey("content")){
							String content = jsonJSON.getString("content");
							pushContent = content;
						}
					}
				}
			}
		}catch(Exception e){
			// Any failure, including a null objectName, falls back to the raw message content.
			Log.error("getConversationMsgContent,error:{},senderId:{},objectName:{},msgContent:{}",e.getMessage(),sendId,objectName,msgcontent);
			pushContent = msgcontent;
		}
		return pushContent;
	}

	private String getConversationMsgContent(String sendId,String msgcontent,String objectName) {
		String pushContent = "";
		try{
			// The user is looked up as "<sendId>|<lowercased system UDID>". If the lookup fails,
			// the catch returns raw content without the name prefix.
			User user = UserManager.getInstance().getUser(sendId+"|"+ServerInfo.SYSTEM_UDID.toLowerCase());
			String pushBeforeText = user.getName() + "";
			// Same mapping as getConversationContent, but each result is prefixed with "<sender
			// name>:".
			pushContent = pushBeforeText + ":" + msgcontent;
			if (objectName.equals("RC:VcMsg")) {
				pushContent = pushBeforeText + ":" +LocaleUtils.getLocalizedString("push.notice.Vc","multirouter");
			}
			if (objectName.equals("RC:LBSMsg")) {
				pushContent = pushBeforeText + ":" +LocaleUtils.getLocalizedString("push.notice.lbs","multirouter");
			}
			if (objectName.equals("FW:UniteMsg")) {
				pushContent = pushBeforeText + ":" +LocaleUtils.getLocalizedString("push.notice.uniteMsg","multirouter");
			}
			if ("RC:ExpMsg".equals(objectName)) {
				pushContent = pushBeforeText + ":" +LocaleUtils.getLocalizedString("push.notice.ExpMsg","multirouter");
			}
			if (objectName.equals("RC:ImgMsg")) {
				pushContent = pushBeforeText + ":" +LocaleUtils.getLocalizedString("push.notice.img","multirouter");
			}
			if (objectName.equals("FW:CustomMsg")) {
				pushContent = pushBeforeText + ":" +LocaleUtils.getLocalizedString("push.notice.shake","multirouter");
			}
			if (objectName.equals("FW:attachmentMsg")) {
				pushContent = pushBeforeText + ":" +LocaleUtils.getLocalizedString("push.notice.attachment", "multirouter")+msgcontent;
			}
			if (objectName.equals("FW:CustomShareMsg")||objectName.equals("FW:CustomShareMsgVote")) {
				pushContent = pushBeforeText + ":" +msgcontent;
			}
			if ("FW:VoIPMsg".equals(objectName)) {
				pushContent = pushBeforeText + ":" +LocaleUtils.getLocalizedString("push.notice.VoIPMsg","multirouter")+msgcontent;
			}
			if("FW:Extension_Msg".equals(objectName)){
				pushContent = pushBeforeText + ":" +LocaleUtils.getLocalizedString("push.notice.Extension_Msg","multirouter");
			}
			if (objectName.equals("RC:PublicNoticeMsg")) {
				pushContent = pushBeforeText + ":" +LocaleUtils.getLocalizedString("push.notice.PublicNotice","multirouter")+msgcontent;
			}
			if (objectName.equals("FW:PersonCardMsg")) {
				pushContent = pushBeforeText + ":" +LocaleUtils.getLocalizedString("push.notice.PersonCard","multirouter")+msgcontent;
			}

			if("FW:CMDMsg".equals(objectName)){
				JSONObject msgcontentJSON = JSON.parseObject(msgcontent);
				if(msgcontentJSON != null && msgcontentJSON.containsKey("para")){
					String para = msgcontentJSON.getString("para");
					JSONObject paraJSON = JSON.parseObject(para);
					if (paraJSON != null && paraJSON.containsKey("ding")){
						String ding = paraJSON.getString("ding");
						JSONObject jsonJSON = JSON.parseObject(ding);
						if (jsonJSON != null && jsonJSON.containsKey("content")){
							String content = jsonJSON.getString("content");
							pushContent = pushBeforeText + ":" + content;
						}
					}
				}
			}
		}catch(Exception e){
			Log.error("getConversationMsgContent,error:{},senderId:{},objectName:{},msgContent:{}",e.getMessage(),sendId,objectName,msgcontent);
			pushContent = msgcontent;
		}
		return pushContent;
	}

	private void updateConversation(String targetId,String userId,String msgContent,String content,String objectName,String sharetypename,String sharetype,String msgId,String lasttime,String newMsgId) {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			// Updates only the recent-conversation row whose userId, targetId and msgId all match,
			// its msgId becoming newMsgId as in Redis; if none match, nothing changes. SQL errors
			// are logged, not thrown.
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
			Log.error("updateConversation ,error :{} ,e :{},targetId :{} ,userId :{} ", new Object[] {e.getMessage(), e, targetId, userId});
		} finally {
			DbConnectionManager.closeConnection(pstmt, con);
		}

	}

	private void delSyncMsg(String userId, String msgid) {
		// The sync hash is looked up first without a suffix and then with ":<userId>", matching
		// the two forms getMsgSyncKey can produce.
		String msgKey = HISTORY_MSG_SYNC + msgid;
		Map<String, String> temp = redisPoolMgr.hgetall(msgKey);
		if (temp.size() == 0) {
			msgKey = msgKey + ":" + userId;
			temp = redisPoolMgr.hgetall(msgKey);
		}
		if (temp.size() > 0) {
			String targetid = temp.get("targetid");
			int targetType = Integer.parseInt(temp.get("targetType"));
			if (1 != targetType) {
				targetid = ConverIDUtil.genaralTargetId(targetid, temp.get("toUserid"));
			}
			String delUsers = null;
			if (temp.containsKey("delUsers")) {
				delUsers = temp.get("delUsers");
			}
			if (delUsers != null && !delUsers.isEmpty()) {
				// Appends this user to the comma-separated delUsers list, for example "u1" becomes
				// "u1,u2". record2Db then skips that user's right rows.
				delUsers += "," + userId;
			} else {
				delUsers = userId;
			}
			temp.put("delUsers", delUsers);
			boolean hmset = redisPoolMgr.hmset(msgKey, temp, -1);
		}
	}

	/*删除消息 标记删除 并更新会话消息id列表*/
	public void deleteHistoryMsg(String userId,String... msgids) {
		// A single try wraps the loop, so an exception on one id stops processing of the remaining
		// ids.
		try {
			for(String str : msgids) {
				if (str != null) {
					String msgKey = HISTORY_MSG + str;
					Map<String, String> temp = redisPoolMgr.hgetall(msgKey);
					if (temp.size() == 0) {
						// Falls back to the suffixed key form used for targetType values above
						// 100.
						msgKey = msgKey + ":" +userId;
						temp = redisPoolMgr.hgetall(msgKey);
					}
					if(temp.size() > 0) {
						String targetid = temp.get("targetid");
						int targetType = Integer.parseInt(temp.get("targetType"));
						if(1 != targetType) {
							targetid = ConverIDUtil.genaralTargetId(targetid, temp.get("toUserid"));
						}
						String delUsers = null;
						if(temp.containsKey("delUsers")) {
							delUsers = temp.get("delUsers");
						}
						if(delUsers != null && !delUsers.isEmpty()) {
							delUsers += "," + userId;
						} else {
							delUsers = userId;
						}
						temp.put("delUsers", delUsers);
						// The deletion is recorded in the cached hash and mirrored into the sync
						// copy. The message is then removed from this user's conversation index.
						boolean hmset = redisPoolMgr.hmset(msgKey, temp, HISTORYMSG_EXPIRE);
						// sync同步
						delSyncMsg(userId, str);
						redisPoolMgr.zrem(getConversationIDKey(targetid, userId, targetType), msgKey);
						// After removal, the newest remaining id becomes the candidate for the
						// conversation's new last message; the sentinel is discarded.
						List<String> list=new ArrayList<String>(redisPoolMgr.zrevrangeByScore(getConversationIDKey(targetid, userId, targetType), 0l, System.currentTimeMillis(), 0, 1));
						if(list!=null && list.contains("history:msg:0")){
							list.remove("history:msg:0");
						}
						Log.info("list + :{}",list);
						if (list != null && list.size() > 0){
							Map<String, String> historyMap = redisPoolMgr.hgetall(list.get(0));
							String redisConverKey = "conversation:itmes:" + targetid + ":"+ userId;
							Map<String, String> converMap = redisPoolMgr.hgetall(redisConverKey);
							String fromUserId = historyMap.get("fromUserId");
							String converMapMsgId = converMap.get("msgid");
							// The preview is rewritten only when the deleted id is the one the
							// conversation currently shows as its last message.
							if(str.equals(converMapMsgId)){
								String sendTime = historyMap.get("sendTime");
								String objectName = historyMap.get("objectName");
								//编辑会话内容
								String msgcontent = getConversationMsgContent(fromUserId, historyMap.get("content"), objectName);
								String content = getConversationContent(fromUserId, historyMap.get("content"), objectName);
								redisPoolMgr.hset(redisConverKey, "lasttime", sendTime);
								redisPoolMgr.hset(redisConverKey, "msgcontent", msgcontent);
								redisPoolMgr.hset(redisConverKey, "sendId", fromUserId);
								redisPoolMgr.hset(redisConverKey, "msgid", historyMap.get("timestamp"));
								redisPoolMgr.hset(redisConverKey, "content", content);
								redisPoolMgr.hset(redisConverKey, "objectName", objectName);
								String extraStr = historyMap.get("extra");
								String sharetypename = null, sharetype = null;
								JSONObject extra = JSON.parseObject(extraStr);
								if (extra != null && extra.containsKey("sharetypename"))
									sharetypename = extra.getString("sharetypename");
								if (extra != null && extra.containsKey("sharetype"))
									sharetype = extra.getString("sharetype");
								// Share fields missing from the new last message are removed from
								// the conversation hash so that stale values are not kept.
								if(sharetypename == null){
									redisPoolMgr.hdel(redisConverKey, "sharetypename");
								}else{
									redisPoolMgr.hset(redisConverKey, "sharetypename", sharetypename);
								}
								if(sharetype == null){
									redisPoolMgr.hdel(redisConverKey, "shareType");
								}else{
									redisPoolMgr.hset(redisConverKey, "shareType", sharetype);
								}
								updateConversation(targetid, userId, msgcontent, content, objectName, sharetypename, sharetype, str, sendTime, historyMap.get("timestamp"));
							}
							if(!userId.equals(fromUserId)){
								Set<String> readUsers = MsgReadUtil.getInstance().getMsgReadById(str);
								// Decrements the unread count, never below zero, when someone
								// other than the sender deletes a message they had not read.
								if (readUsers != null && !readUsers.contains(userId)) {
									//更改会话的未读数
									int unreadCount = Integer.parseInt(converMap.get("unreadcount"));
									if(unreadCount > 0){
										unreadCount -= 1;
										redisPoolMgr.hset(redisConverKey,"unreadcount", String.valueOf(unreadCount));
									}
								}
							}
						} else {
							//会话已经不存在消息了
							DatabaseUtil db=new DatabaseUtil();
							// If no ids remain in the index, the conversation record is deleted
							// from the database.
							db.deleteOFConversation(userId, targetid);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error("deleteHistoryMsg ,userid:{},err:{}", userId, e.getMessage());
		}
	}

}
