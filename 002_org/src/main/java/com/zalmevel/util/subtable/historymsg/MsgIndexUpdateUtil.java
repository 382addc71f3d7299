/*
 * Locates which history shard table holds a given message by probing each table in turn, and logs
 * full-text index change notices.
 */
package com.zalmevel.util.subtable.historymsg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息所在的历史消息表，以及全文索引的变更通知
 */
public class MsgIndexUpdateUtil {

	private static final Logger Log = LoggerFactory.getLogger(MsgIndexUpdateUtil.class);

	/**
	 * 依次在各历史消息表中查找该消息，返回第一个含有它的表；都没有时返回第一个表
	 */
	public static String getTableNameByMsgId(String msgId) {
		String first = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			for (String tableName : HistoryMsgShardUtil.getAllShardTableNames()) {
				if (first == null) {
					first = tableName;
				}
				// The previous table's result set and statement are closed before the next query,
				// so only one is open on the shared connection at a time.
				DbConnectionManager.closeStatement(rs, pstmt);
				pstmt = con.prepareStatement("select 1 from " + tableName + " where msgid = ? ");
				pstmt.setString(1, msgId);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					return tableName;
				}
			}
		} catch (Exception e) {
			Log.error("getTableNameByMsgId,msgId:{},error:{}", msgId, e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		// "historyMsg" is used only when no table name was obtained. If an error occurs after the
		// first table was read, that first table is returned.
		return first == null ? "historyMsg" : first;
	}

	/**
	 * 通知全文索引更新（操作码 9 为删除）；本部署没有索引服务，只记录通知
	 */
	public void updateMsgIndex(String operate, Object data, String msgId) {
		// Only writes a log line. Nothing is sent anywhere.
		Log.info("updateMsgIndex,operate:{},msgId:{},data:{}", operate, msgId, data);
	}
}
