/*
 * Keeps message statistics in two stages. recordMsg2Redis counts each day's sends and receives in
 * Redis hashes and keeps each user's conversations for the day in sorted sets. The record2*
 * methods rebuild month and year rows from the daily tables. Every rebuild goes through execute,
 * which deletes the user's rows for the period and then inserts freshly aggregated ones, so
 * rerunning it for the same user and period replaces rather than duplicates.
 */
package com.zalmevel.emessage.multirouter.messagemanager;

import com.zalmevel.cache.redis.RedisPoolMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息统计：入库时在缓存中按天累计收发条数和会话；按天统计表汇总出月、年的聊天会话和活跃数据
 */
public class MessageStatisticsUtil {

	private static final Logger Log = LoggerFactory.getLogger(MessageStatisticsUtil.class);

	public static final String STATISTIC_KEY = "msg:statistic:";
	/**
	 * 2*24*60*60 = 172800 seconds, the expiry given to every hash and sorted set written here.
	 */
	private static final int STATISTIC_EXPIRE = 2 * 24 * 60 * 60;

	/**
	 * 发送人发送数加一，其余收件人接收数加一，并记下双方当天的会话（score 为会话类型）
	 */
	public static void recordMsg2Redis(String fromUserId, List<String> userRight, int targetType, String groupId) {
		RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
		// Without a Redis pool nothing is recorded and no error is raised.
		if (redisPoolMgr == null) {
			return;
		}
		// A new SimpleDateFormat on each call, since instances of that class aren't safe to share
		// between threads. Keys take the form msg:statistic:<yyyy-MM-dd>:send, :receive or
		// :chat:<userId>.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String dayKey = STATISTIC_KEY + day;
		increase(redisPoolMgr, dayKey + ":send", fromUserId);
		// The conversation (groupId) is stored as a sorted-set member whose score is targetType,
		// so repeat messages in one conversation on one day stay one member.
		redisPoolMgr.zadd(dayKey + ":chat:" + fromUserId, targetType, groupId, STATISTIC_EXPIRE);
		for (String userId : userRight) {
			// The sender is skipped among recipients, so it isn't also counted as a receiver of
			// its own message.
			if (userId.equals(fromUserId)) {
				continue;
			}
			increase(redisPoolMgr, dayKey + ":receive", userId);
			redisPoolMgr.zadd(dayKey + ":chat:" + userId, targetType, groupId, STATISTIC_EXPIRE);
		}
	}

	/**
	 * Reads the current count and writes back one more, resetting the expiry. A missing or empty
	 * field gives 1, and "4" gives 5. A non-numeric stored value throws NumberFormatException.
	 */
	private static void increase(RedisPoolMgr redisPoolMgr, String key, String userId) {
		String count = redisPoolMgr.hget(key, userId);
		int value = (count == null || count.isEmpty()) ? 1 : Integer.parseInt(count) + 1;
		redisPoolMgr.hsetex(key, userId, String.valueOf(value), STATISTIC_EXPIRE);
	}

	/**
	 * 月聊天：当月有过消息的会话
	 */
	public void record2Date2DbMonth(String userId, String month, String year) {
		// distinct collapses a conversation that appears on several days of the month into one
		// row.
		execute("delete from OFMSGSTATISTICCHATMONTH where userId = ? and month = ? ",
				"insert into OFMSGSTATISTICCHATMONTH (userId,targetId,targetType,month,year) select distinct userId,targetId,targetType,month,year from OFMSGSTATISTICCHATDAY where userId = ? and month = ? ",
				userId, month);
	}

	/**
	 * 年聊天：当年有过消息的会话
	 */
	public void record2Date2DbYear(String userId, String year) {
		execute("delete from OFMSGSTATISTICCHATYEAR where userId = ? and year = ? ",
				"insert into OFMSGSTATISTICCHATYEAR (userId,targetId,targetType,year) select distinct userId,targetId,targetType,year from OFMSGSTATISTICCHATDAY where userId = ? and year = ? ",
				userId, year);
	}

	/**
	 * 月活跃：当月活跃天数及收发条数
	 */
	public void record2DbSignMonth(String userId, String month, String year) {
		// Example: three daily rows for the month with sendCount 2, 0 and 5 give activeDays 3 and
		// sendCount 7.
		execute("delete from OFMSGSTATISTICMONTH where userId = ? and month = ? ",
				"insert into OFMSGSTATISTICMONTH (userId,month,year,activeDays,sendCount,receiveCount) select userId,month,year,count(distinct day),sum(sendCount),sum(receiveCount) from OFMSGSTATISTICDAY where userId = ? and month = ? group by userId,month,year ",
				userId, month);
	}

	/**
	 * 年活跃：当年活跃天数及收发条数
	 */
	public void record2DbSignYear(String userId, String year) {
		execute("delete from OFMSGSTATISTICYEAR where userId = ? and year = ? ",
				"insert into OFMSGSTATISTICYEAR (userId,year,activeDays,sendCount,receiveCount) select userId,year,count(distinct day),sum(sendCount),sum(receiveCount) from OFMSGSTATISTICDAY where userId = ? and year = ? group by userId,year ",
				userId, year);
	}

	/**
	 * Both statements must take userId as the first parameter and the period as the second. SQL
	 * errors are logged and not rethrown, so callers can't tell whether the rebuild happened.
	 */
	private void execute(String deleteSql, String insertSql, String userId, String period) {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(deleteSql);
			pstmt.setString(1, userId);
			pstmt.setString(2, period);
			pstmt.executeUpdate();
			// The delete statement is closed before the variable is reused, because the finally
			// block only closes the statement held last.
			DbConnectionManager.closeStatement(pstmt);
			pstmt = con.prepareStatement(insertSql);
			pstmt.setString(1, userId);
			pstmt.setString(2, period);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			Log.error("MessageStatisticsUtil,userId:{},period:{},error:{}", userId, period, e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(pstmt, con);
		}
	}
}
