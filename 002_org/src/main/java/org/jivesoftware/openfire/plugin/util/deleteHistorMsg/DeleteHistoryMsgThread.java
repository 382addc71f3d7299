/*
 * Runs on its own thread to delete all history for a list of users. For each user, every right
 * shard is flagged, the recent rights are removed and the user's Redis conversation lists are
 * deleted. Progress is kept in a static map keyed by task id. The constructor sets it to 0 so it
 * can be polled before the thread starts, and it rises after each user that succeeds. The shown
 * code never removes entries from this map.
 */
package org.jivesoftware.openfire.plugin.util.deleteHistorMsg;

import com.zalmevel.cache.redis.RedisPoolMgr;
import com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 后台删除指定用户的全部历史消息：收件权限标记删除，最近消息权限删除，清理缓存中的会话消息列表；
 * 进度（已处理用户的百分比）按任务id保存在内存中
 */
public class DeleteHistoryMsgThread extends Thread {

	private static final Logger Log = LoggerFactory.getLogger(DeleteHistoryMsgThread.class);

	/**
	 * Shared by all tasks and read from other threads through getProgress, which is why it is a
	 * concurrent map.
	 */
	private static final Map<String, Integer> PROGRESS = new ConcurrentHashMap<String, Integer>();

	private String taskId;
	private List<String> userIds;

	public DeleteHistoryMsgThread(String taskId, List<String> userIds) {
		this.taskId = taskId;
		this.userIds = userIds;
		PROGRESS.put(taskId, 0);
	}

	/** 任务进度0-100，未知任务为null */
	public static Integer getProgress(String taskId) {
		return taskId == null ? null : PROGRESS.get(taskId);
	}

	@Override
	public void run() {
		Log.info("DeleteHistoryMsgThread start,taskId:{},userIds:{}", taskId, userIds);
		if (userIds == null || userIds.isEmpty()) {
			// A null or empty list finishes at once with progress 100.
			PROGRESS.put(taskId, 100);
			return;
		}
		RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
		int done = 0;
		for (String userId : userIds) {
			// A user whose database step failed is skipped without clearing the cache or being
			// counted, so the task can end below 100.
			if (!deleteFromDb(userId)) {
				continue;
			}
			if (redisPoolMgr != null) {
				// The pattern history:conv:*:<userId> matches every conversation list whose key
				// ends with this user, for example history:conv:g1:u1 for user u1.
				Set<String> keys = redisPoolMgr.Keys("history:conv:*:" + userId);
				if (keys != null && !keys.isEmpty()) {
					redisPoolMgr.batchDel(keys);
				}
			}
			// An integer percentage of all listed users: with 3 users it reads 33, 66 and then
			// 100.
			PROGRESS.put(taskId, ++done * 100 / userIds.size());
		}
		Log.info("DeleteHistoryMsgThread end,taskId:{}", taskId);
	}

	private boolean deleteFromDb(String userId) {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			// Every right shard gets the update, since the user's rows can sit in any of them.
			for (String tableName : SocialHistoryMsgRightShardUtil.getAllShardTableNames()) {
				DbConnectionManager.closeStatement(pstmt);
				pstmt = con.prepareStatement("update " + tableName + " set isdel = 1 where userId = ? ");
				pstmt.setString(1, userId);
				pstmt.executeUpdate();
			}
			// The loop's last statement must be closed here before the variable is reassigned,
			// because the finally block closes only the final one.
			DbConnectionManager.closeStatement(pstmt);
			pstmt = con.prepareStatement("delete from Social_historyMsgRecentlyRight where userId = ? ");
			pstmt.setString(1, userId);
			pstmt.executeUpdate();
			return true;
		} catch (SQLException e) {
			Log.error("DeleteHistoryMsgThread,taskId:{},userId:{},error:{}", taskId, userId, e.getMessage());
			return false;
		} finally {
			DbConnectionManager.closeConnection(pstmt, con);
		}
	}
}
