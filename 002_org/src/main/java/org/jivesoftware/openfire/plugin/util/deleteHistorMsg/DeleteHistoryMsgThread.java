package org.jivesoftware.openfire.plugin.util.deleteHistorMsg;

import com.zalmevel.cache.redis.RedisPoolMgr;
import com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 后台删除指定用户的全部历史消息：收件权限标记删除，最近消息权限删除，清理缓存中的会话消息列表
 */
public class DeleteHistoryMsgThread extends Thread {

	private static final Logger Log = LoggerFactory.getLogger(DeleteHistoryMsgThread.class);

	private String taskId;
	private List<String> userIds;

	public DeleteHistoryMsgThread(String taskId, List<String> userIds) {
		this.taskId = taskId;
		this.userIds = userIds;
	}

	@Override
	public void run() {
		Log.info("DeleteHistoryMsgThread start,taskId:{},userIds:{}", taskId, userIds);
		if (userIds == null) {
			return;
		}
		RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
		for (String userId : userIds) {
			deleteFromDb(userId);
			if (redisPoolMgr != null) {
				Set<String> keys = redisPoolMgr.Keys("history:conv:*:" + userId);
				if (keys != null && !keys.isEmpty()) {
					redisPoolMgr.batchDel(keys);
				}
			}
		}
		Log.info("DeleteHistoryMsgThread end,taskId:{}", taskId);
	}

	private void deleteFromDb(String userId) {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			for (String tableName : SocialHistoryMsgRightShardUtil.getAllShardTableNames()) {
				DbConnectionManager.closeStatement(pstmt);
				pstmt = con.prepareStatement("update " + tableName + " set isdel = 1 where userId = ? ");
				pstmt.setString(1, userId);
				pstmt.executeUpdate();
			}
			DbConnectionManager.closeStatement(pstmt);
			pstmt = con.prepareStatement("delete from Social_historyMsgRecentlyRight where userId = ? ");
			pstmt.setString(1, userId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			Log.error("DeleteHistoryMsgThread,taskId:{},userId:{},error:{}", taskId, userId, e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(pstmt, con);
		}
	}
}
