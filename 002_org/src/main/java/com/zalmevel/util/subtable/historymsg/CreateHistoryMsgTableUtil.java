/*
 * Maps a send time to its shard table name through HistoryMsgShardUtil and makes sure that table
 * exists by running CREATE TABLE IF NOT EXISTS ... LIKE HistoryMsg. Names created successfully are
 * remembered in a process-wide set, so the DDL runs once per table per JVM.
 */
package com.zalmevel.util.subtable.historymsg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按月分表（属性 subtable.historyMsg）：消息写入发送时间所在月份的分表，表不存在时按 HistoryMsg 的结构创建
 */
public class CreateHistoryMsgTableUtil {

	private static final Logger Log = LoggerFactory.getLogger(CreateHistoryMsgTableUtil.class);

	/**
	 * Concurrent set: two threads may both miss it and both issue the CREATE, and IF NOT EXISTS
	 * makes the second one harmless.
	 */
	private static final Set<String> CREATED = ConcurrentHashMap.newKeySet();

	public static String getTableName(String sendTime) {
		String tableName = HistoryMsgShardUtil.getShardTableName(sendTime);
		if (CREATED.contains(tableName)) {
			return tableName;
		}
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement("CREATE TABLE IF NOT EXISTS " + tableName + " LIKE HistoryMsg");
			pstmt.executeUpdate();
			// The name is added only after success, so a failed create is retried on the next
			// call. The name is returned even when creation failed.
			CREATED.add(tableName);
		} catch (SQLException e) {
			Log.error("create history table {} error:{}", tableName, e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(pstmt, con);
		}
		return tableName;
	}
}
