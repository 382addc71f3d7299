/*
 * Monthly sharding of the message history table. With the server property subtable.historyMsg
 * off (default) there is only the base table HistoryMsg. With it on, messages of a month go to
 * HistoryMsg_yyyyMM (made from the base table when first needed) and readers search the base
 * table plus the month tables that exist.
 */
package com.zalmevel.util.subtable.historymsg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryMsgShardUtil {

    private static final Logger Log = LoggerFactory.getLogger(HistoryMsgShardUtil.class);

    public static final String BASE_TABLE = "HistoryMsg";

    public static boolean isShardingEnabled() {
        return JiveGlobals.getBooleanProperty("subtable.historyMsg", false);
    }

    /** The month table for a send time (epoch millis text or "yyyy-MM-dd HH:mm:ss"). */
    public static String getShardTableName(String sendTime) {
        return BASE_TABLE + "_" + monthOf(sendTime);
    }

    public static List<String> getAllShardTableNames() {
        return getShardTableNamesForTimeRange(null, null);
    }

    /** Base table plus the month tables between start and end (either may be null = open). */
    public static List<String> getShardTableNamesForTimeRange(String start, String end) {
        return tablesInRange(BASE_TABLE, start, end);
    }

    static List<String> tablesInRange(String base, String start, String end) {
        List<String> tables = new ArrayList<>();
        tables.add(base);
        if (!isShardingEnabled()) {
            return tables;
        }
        String from = start == null || start.isEmpty() ? null : monthOf(start);
        String to = end == null || end.isEmpty() ? null : monthOf(end);
        for (String table : listShards(base)) {
            String month = table.substring(table.length() - 6);
            if ((from == null || month.compareTo(from) >= 0) && (to == null || month.compareTo(to) <= 0)) {
                tables.add(table);
            }
        }
        return tables;
    }

    /** Existing month tables of a base table, newest first. */
    static List<String> listShards(String base) {
        List<String> shards = new ArrayList<>();
        try (Connection con = DbConnectionManager.getConnection();
             PreparedStatement pstmt = con.prepareStatement(
                     "SELECT table_name FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name LIKE ?")) {
            pstmt.setString(1, base + "\\_%");
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    String name = rs.getString(1);
                    if (name.length() == base.length() + 7 && name.substring(base.length() + 1).matches("\\d{6}")) {
                        shards.add(base + name.substring(base.length()));
                    }
                }
            }
        } catch (SQLException e) {
            Log.error("listShards {} error:{}", base, e.getMessage());
        }
        Collections.sort(shards, Collections.reverseOrder());
        return shards;
    }

    /** Makes a month table from its base table when missing. */
    static void createShard(String base, String table) {
        try (Connection con = DbConnectionManager.getConnection(); Statement stmt = con.createStatement()) {
            stmt.execute("CREATE TABLE IF NOT EXISTS " + table + " LIKE " + base);
        } catch (SQLException e) {
            Log.error("createShard {} error:{}", table, e.getMessage());
        }
    }

    static String monthOf(String time) {
        if (time.matches("\\d+")) {
            return new SimpleDateFormat("yyyyMM").format(new Date(Long.parseLong(time)));
        }
        return time.substring(0, 4) + time.substring(5, 7);
    }
}
