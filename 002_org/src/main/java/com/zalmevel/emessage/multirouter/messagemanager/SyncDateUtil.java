/*
 * Builds daily per-user message statistics for a fixed date range. Send and receive counts go to
 * OFMSGSTATISTICDAY, and each user's distinct one-to-one and group conversations go to
 * OFMSGSTATISTICCHATDAY. MessageStatisticsUtil is then called for month and year rollups per user.
 * syncDateUtil drives the days, paging sender rows with getList and expanding each one to its
 * recipients with getUserMsgIdRight. It collects per-day counts and sets that recordDb writes once
 * the day is exhausted. getList keeps a static id cursor per shard table, each only moving forward.
 */
package com.zalmevel.emessage.multirouter.messagemanager;

import com.zalmevel.cache.redis.RedisPoolMgr;
import com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil;
import com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncDateUtil {

	private static final Logger Log = LoggerFactory.getLogger(SyncDateUtil.class);

	private static final String SYNC_REDIS_KEY_ID = "msg:statais:redis:key:id";
	private static final String SYNC_REDIS_KEY_DATE = "msg:statais:redis:key:day";

	/**
	 * Last id read: getList overwrites it with each row's id; being
	 * static, it persists across days and instances.
	 */
	private static int id = 0;

	/**
	 * Paging cursors for getList, keyed by shard table; each holds the last id read from that table.
	 */
	private static final Map<String, Integer> tableIds = new HashMap<String, Integer>();

	/**
	 * Tracing the loop, today starts at 2020-12-31 and the loop exits once today equals
	 * 2021-01-13, so the days processed are 2020-12-31 through 2021-01-12.
	 */
	public void syncDateUtil() {
		RedisPoolMgr.getInstance();
		// 初始化时间，从哪天数据开始同步
		String today = "2020-12-31";
		String nextDay = getNextDay(today);
		List<SyncBeanUtil> list = new ArrayList<SyncBeanUtil>();
		Log.info("SyncDateUtil start  day :{} ,nextday :{} ,id :{} ",today,nextDay,id);
		
		// 设置字段固定值，停止时刻
		while(!"2021-01-13".equals(today)) {
			// hashset只能去重(模拟最近联系人),但放值到数据库,需要多时刻个表记录
			Set<String> userList = new HashSet<String>();
			// userSend and userReceive count messages per user for the day; userList is every user
			// seen as sender or recipient, and it decides who gets rows in recordDb.
			Map<String,Integer> userSend = new HashMap<String,Integer>();
			Map<String,Integer> userReceive = new HashMap<String,Integer>();
			// userConverSign and userConverGroup hold each user's distinct targetIds for
			// targetType 1 and 2 respectively.
			Map<String, Set<String>> userConverSign = new HashMap<String, Set<String>>();
			Map<String, Set<String>> userConverGroup = new HashMap<String, Set<String>>();
			
			// An empty page ends the day; each call resumes from the cursor left by the previous
			// one.
			while((list = getList(today,nextDay)).size()>0) {
				for (SyncBeanUtil s: list) {
					String msgId=s.getMsgId();
					int targetType=s.getTargetType();
					String groupId=s.getGroupId();
					String fromUserId=s.getFromUserId();
					// Each history row counts as one sent message for fromUserId.
					if(userSend != null && userSend.containsKey(fromUserId)) {
						int oldCount = userSend.get(fromUserId);
						userSend.put(fromUserId, oldCount+1);
					}else {
						userSend.put(fromUserId, 1);
					}
					// getList only returns types 1 and 2; targetType picks which conversation set
					// receives groupId.
					if(1 == targetType) {
						
						// Being a set, ten messages into the same conversation still record it
						// once.
						if(userConverSign !=null && userConverSign.containsKey(fromUserId)) {
							Set<String> set = userConverSign.get(fromUserId);
							set.add(groupId);
							userConverSign.put(fromUserId, set);
						} else {
							Set<String> set = new HashSet<String>();
							set.add(groupId);
							userConverSign.put(fromUserId, set);
						}
					} else if(2 == targetType) {
						if(userConverGroup !=null && userConverGroup.containsKey(fromUserId)) {
							Set<String> set = userConverGroup.get(fromUserId);
							set.add(groupId);
							userConverGroup.put(fromUserId, set);
						} else {
							Set<String> set = new HashSet<String>();
							set.add(groupId);
							userConverGroup.put(fromUserId, set);
						}
					}
					
					// 接收消息的人
					List<String> receive=getUserMsgIdRight(msgId);
					// The recipient list comes from a set, so one remove drops the sender
					// completely.
					if(receive != null && receive.contains(fromUserId)) {
						// 消息收件人存在发件人自己，需要去除掉   OFMSGSTATISTICCHATDAY  插入数据就没有收到自己的消息
						receive.remove(fromUserId);
					}
					// 统计收件人接收消息条数
					for (String receiveId : receive) {
						// Each recipient counts one received message per history row.
						if(userReceive != null && userReceive.containsKey(receiveId)) {
							int oldCount = userReceive.get(receiveId);
							userReceive.put(receiveId, oldCount+1);
						}else {
							userReceive.put(receiveId, 1);
						}
					}
					
					// 记录收件人的单聊/群聊会话
					for (String receiveId : receive) {
						// Recipients share the sender's conversation, so they get the same groupId
						// under the same type.
						if(1 == targetType) {
							
							if(userConverSign !=null && userConverSign.containsKey(receiveId)) {
								Set<String> set = userConverSign.get(receiveId);
								set.add(groupId);
								userConverSign.put(receiveId, set);
							} else {
								Set<String> set = new HashSet<String>();
								set.add(groupId);
								userConverSign.put(receiveId, set);
							}
						} else if(2 == targetType) {
							if(userConverGroup !=null && userConverGroup.containsKey(receiveId)) {
								Set<String> set = userConverGroup.get(receiveId);
								set.add(groupId);
								userConverGroup.put(receiveId, set);
							} else {
								Set<String> set = new HashSet<String>();
								set.add(groupId);
								userConverGroup.put(receiveId, set);
							}
						}
					}
					
					// A user who only received still lands in userList and gets a row with
					// sendCount 0.
					userList.addAll(receive);
					userList.add(fromUserId);
				}
			}
			// 插入统计到表中
			recordDb(today,userList,userSend,userReceive,userConverSign,userConverGroup);
			// 切换到下一天
			today = nextDay;
			nextDay = getNextDay(today);
			Log.info("SyncDateUtil .:{} ,nextday :{} ,id :{}  ",today,nextDay,id);
		}
	}

	/**
	 * 插入数据到数据库
	 * 
	 * @param userList
	 * @param day
	 * @param userConverSign
	 */
	private void recordDb(String day, Set<String> userList, Map<String, Integer> userSend,Map<String, Integer> userReceive, Map<String, Set<String>> userConverSign, Map<String, Set<String>> userConverGroup   ) {
		// Year and month strings are computed once and stamped on every row, e.g. "2020-12-31"
		// gives "2020" and "2020-12".
		String year=getYear(day);
		String month=getMonth(day);
		String sql = " INSERT INTO  OFMSGSTATISTICDAY (userId,day,month,year,sendCount,receiveCount)"
				+ " VALUES (?,?,?,?,?,?)  ";
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean abortTransaction = false;
		try {
			con = DbConnectionManager.getTransactionConnection();
			pstmt = con.prepareStatement(sql);
			int i = 0;
				// i is incremented before the modulo test, so the 100th row triggers a flush and
				// the counter restarts.
				for (String userId : userList) {
					i++;
					pstmt.setString(1, userId);
					pstmt.setString(2, day);
					pstmt.setString(3, month);
					pstmt.setString(4, year);
					// 统计用户发送消息条数
					int userSendCount=0;
					// Users absent from a count map get 0 rather than no row.
					if(userSend != null && userSend.containsKey(userId)) {
						 userSendCount = userSend.get(userId);
					}
					pstmt.setInt(5, userSendCount);
					// 统计用户接收消息条数
					int userReceiveCount=0;
					if(userReceive != null && userReceive.containsKey(userId)) {
						userReceiveCount=userReceive.get(userId);
					}
					pstmt.setInt(6, userReceiveCount);
					pstmt.addBatch();
					if (i % 100 == 0) {
						pstmt.executeBatch();
						pstmt.clearBatch();
						i = 0;
					}
				}
				// Sends the last partial batch; with an empty userList nothing runs.
				if (i != 0) {
					pstmt.executeBatch();
					pstmt.clearBatch();
				}
			// 插入用户单聊/群聊会话记录
			String sqlChat = "  INSERT INTO  OFMSGSTATISTICCHATDAY (userId,targetId,targetType,day,month,year)"
					+ " VALUES (?,?,?,?,?,?)  ";
			// Releases the daily-count statement before the per-user chat statements are prepared.
			DbConnectionManager.closeStatement(pstmt);
			for (String userId : userList) {
				// A fresh statement is prepared per user, and j spans both sets. For example, 70
				// single chats plus 50 groups flush once at 100, then the last 20 go out after the
				// group loop.
				Set<String> signChat = userConverSign.get(userId);
				DbConnectionManager.closeStatement(pstmt);
				pstmt = con.prepareStatement(sqlChat);
				int j = 0;
				if(null != signChat && signChat.size() >0) {
					for (String targetId : signChat) {
						j++;
						pstmt.setString(1, userId);
						pstmt.setString(2, targetId);
						pstmt.setInt(3, 1);
						pstmt.setString(4, day);
						pstmt.setString(5, month);
						pstmt.setString(6, year);
						pstmt.addBatch();
						if  (j == 100) {
							pstmt.executeBatch();
							pstmt.clearBatch();
							j = 0;
						}
					}
				}
				// 插入群聊数据
				Set<String> groupChat = userConverGroup.get(userId);
				// Group rows are written with targetType 2 into the same batch as the single-chat
				// rows.
				if(null != groupChat && groupChat.size() >0) {
					for (String targetId : groupChat) {
						j++;
						pstmt.setString(1, userId);
						pstmt.setString(2, targetId);
						pstmt.setInt(3, 2);
						pstmt.setString(4, day);
						pstmt.setString(5, month);
						pstmt.setString(6, year);
						pstmt.addBatch();
						if  (j == 100) {
							pstmt.executeBatch();
							pstmt.clearBatch();
							j = 0;
						}
					}
				}
				Log.info(" groupChat :{} ,j :{} ");
				// Flushes this user's remaining rows before the next user's statement replaces
				// this one.
				if (j !=0) {
					pstmt.executeBatch();
					pstmt.clearBatch();
					
				}
			}
			con.commit();
			// Rollups run only after all daily rows for the day are inserted, once per user in
			// userList.
			MessageStatisticsUtil mMessageStatisticsUtil = new MessageStatisticsUtil();
			// 生成月聊天 
			for (String userId : userList) {
				mMessageStatisticsUtil.record2Date2DbMonth(userId, month,year);// 生成月聊天
				mMessageStatisticsUtil.record2Date2DbYear(userId, year);// 生成年天聊天
			}
			// 生成月活跃
			for (String userId : userList) {
				// Activity rollups run in a second pass over the same users, after every
				// month/year chat call.
				mMessageStatisticsUtil.record2DbSignMonth(userId,month, year);// 生成月活跃
				mMessageStatisticsUtil.record2DbSignYear(userId, year);// 生成年活跃
			}
			
		} catch (SQLException e) {

			// An exception skips every later step, e.g. a failing chat insert means no rollups
			// that day; uncommitted rows are rolled back and the error stops syncDateUtil.
			abortTransaction = true;
			Log.error("SyncDateUtil recordDb error :{}, day :{},userList :{} ,userSend :{} ,userReceive :{} ,userConverSign :{} ,userConverGroup :{} ,e :{} ",e.getMessage(),day,userList,userSend,userReceive,userConverSign,userConverGroup,e);
			throw new IllegalStateException("SyncDateUtil recordDb failed, day " + day, e);
		} finally {
			DbConnectionManager.closeStatement(rs, pstmt);
			DbConnectionManager.closeTransactionConnection(con, abortTransaction);
		}
	}

	/***
	 * 获取SocialHistoryMsg中的发送用户
	 * 
	 * @param today
	 * @param nextDay
	 * @return
	 */
	private List<SyncBeanUtil> getList(String today, String nextDay) {
		// Shard tables covering the window; each is read from its own cursor in tableIds.
		List<String> tableNames = HistoryMsgShardUtil.getShardTableNamesForTimeRange(today, nextDay);
		List<SyncBeanUtil> result = new ArrayList<SyncBeanUtil>();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			for (String tableName : tableNames) {
				// The lower date bound is inclusive and the upper strict, and ordering by id makes
				// the last row read the page's highest id.
				String sql = " select top(1000) id,fromUserId,targetId,targetType,GroupId,msgId from "
									+ tableName + " where datetime >= ? and dateTime < ? AND targetType in(1,2) AND id > ? order by id ";// 输出:发送用户: msgId,fromUserId,targetId,targetType 群组跟单聊的
				// MySQL 没有 top，取前1000条用 LIMIT
				if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())) {
					sql = sql.replace(" select top(1000) ", " select ") + " LIMIT 1000 ";
				}
				// Closes the previous table's statement and result set before reuse.
				DbConnectionManager.closeStatement(pstmt);
				DbConnectionManager.closeResultSet(rs);
				pstmt = con.prepareStatement(sql);
				pstmt.setString(1, today);
				pstmt.setString(2, nextDay);
				Integer tableId = tableIds.get(tableName);
				pstmt.setInt(3, tableId == null ? 0 : tableId);

				rs = pstmt.executeQuery();
				while (rs.next()) {
					SyncBeanUtil s = new SyncBeanUtil();
					s.setFromUserId(rs.getString("fromUserId"));
					s.setGroupId(rs.getString("GroupId"));
					s.setMsgId(rs.getString("msgId"));
					s.setTargetType(rs.getInt("targetType"));
					// The cursor advances per row, so partial results before an error still move
					// it forward.
					id = rs.getInt("id");
					tableIds.put(tableName, id);
					result.add(s);
				}
			}
		} catch (SQLException e) {
			// The error is raised so the day is not ended early with rows unread.
			Log.error("SyncDateUtil getList ,error :{} ,toDay :{} ,nextDay :{} ,e :{} ",e.getMessage(),today,nextDay,e);

			throw new IllegalStateException("SyncDateUtil getList failed, day " + today, e);
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}

		return result;
	}

	/**
	 * 接收消息的人
	 * 
	 * @param msgId
	 * @return
	 */
	private List<String> getUserMsgIdRight(String msgId) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<String> userRight = new ArrayList<String>();
		Set<String> set = new HashSet<String>();
		try {
			con = DbConnectionManager.getConnection();
			// The shard table for recipient rights is derived from the message id.
			pstmt = con.prepareStatement("select userId from "
					+ SocialHistoryMsgRightShardUtil.getTableNameByMsgId(msgId) + " where msgId = ? ");
			pstmt.setString(1, msgId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// The set removes duplicate recipients so each counts once per message.
				set.add(rs.getString("userId"));
			}
		} catch (SQLException e) {
			// The error is raised so the message's recipients are not undercounted.
			Log.error("getUserMsgIdRight,msgId:{},error:{}", msgId, e.getMessage());
			throw new IllegalStateException("getUserMsgIdRight failed for msgId " + msgId, e);
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		userRight.addAll(set);
		return userRight;
	}

	/**
	 * Prints 2020-03-01, confirming the one-day step crosses a leap day.
	 */
	public static void main(String args[]) {
		// 获取下一天的时间
		System.out.println(getNextDay("2020-02-29"));
	}

	// 获取日期所在月份
	private static String getMonth(String date) {
		// 解析日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The current time is the fallback value if the date fails to parse.
		Date nowDate = new Date();
		try {
			nowDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat year = new SimpleDateFormat("yyyy-MM");

		return year.format(nowDate);
	}

	// 获取日期所在年份
	private static String getYear(String date) {
		// 解析日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Same parse-with-fallback as getMonth, formatted to the year only.
		Date nowDate = new Date();
		try {
			nowDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat year = new SimpleDateFormat("yyyy");

		return year.format(nowDate);
	}

	// 获取下一天的日期
	private static String getNextDay(String date) {
		// 解析日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Parses in the default time zone; the current time is used if parsing fails.
		Date nowDate = new Date();
		try {
			nowDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 加一天
		Long nextDate = nowDate.getTime() + (1000 * 60 * 60 * 24);

		// Adds 86,400,000 ms and formats the Long as a Number, e.g. "2020-12-31" becomes
		// "2021-01-01".
		return sdf.format(nextDate);
	}


}
