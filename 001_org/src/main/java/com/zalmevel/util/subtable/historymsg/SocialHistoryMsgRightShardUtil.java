/*
 * Monthly sharding of the message right table (who may see a message), in step with
 * HistoryMsgShardUtil: base table Social_historyMsgRight, month tables Social_historyMsgRight_yyyyMM
 * when the server property subtable.historyMsg is on.
 */
package com.zalmevel.util.subtable.historymsg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocialHistoryMsgRightShardUtil {

    private static final Logger Log = LoggerFactory.getLogger(SocialHistoryMsgRightShardUtil.class);

    public static final String BASE_TABLE = "Social_historyMsgRight";

    /** The right table holding a message's rows (newest month first; the base table otherwise). */
    public static String getTableNameByMsgId(String msgId) {
        if (!HistoryMsgShardUtil.isShardingEnabled()) {
            return BASE_TABLE;
        }
        for (String table : HistoryMsgShardUtil.listShards(BASE_TABLE)) {
            try (Connection con = DbConnectionManager.getConnection();
                 PreparedStatement pstmt = con.prepareStatement("select 1 from " + table + " where msgId = ?")) {
                pstmt.setString(1, msgId);
                try (ResultSet rs = pstmt.executeQuery()) {
                    if (rs.next()) {
                        return table;
                    }
                }
            } catch (SQLException e) {
                Log.error("getTableNameByMsgId {} error:{}", table, e.getMessage());
            }
        }
        return BASE_TABLE;
    }

    public static List<String> getAllShardTableNames() {
        return HistoryMsgShardUtil.tablesInRange(BASE_TABLE, null, null);
    }

    public static List<String> getShardTableNamesForTimeRange(String start, String end) {
        return HistoryMsgShardUtil.tablesInRange(BASE_TABLE, start, end);
    }

    /** The right table new rows of a message sent at sendTime go to (made when missing). */
    public static String getTableNameForInsert(String sendTime) {
        if (!HistoryMsgShardUtil.isShardingEnabled() || sendTime == null || sendTime.isEmpty()) {
            return BASE_TABLE;
        }
        String table = BASE_TABLE + "_" + HistoryMsgShardUtil.monthOf(sendTime);
        HistoryMsgShardUtil.createShard(BASE_TABLE, table);
        return table;
    }

    /** The right table that goes with a history table: HistoryMsg[_yyyyMM] -> Social_historyMsgRight[_yyyyMM]. */
    public static String deriveRightTableName(String historyTable) {
        if (historyTable != null && historyTable.length() > HistoryMsgShardUtil.BASE_TABLE.length()
                && historyTable.toLowerCase().startsWith(HistoryMsgShardUtil.BASE_TABLE.toLowerCase() + "_")) {
            return BASE_TABLE + historyTable.substring(HistoryMsgShardUtil.BASE_TABLE.length());
        }
        return BASE_TABLE;
    }
}
