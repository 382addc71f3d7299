/*
 * Performs a one-time backfill of per-user message rights. Unless the save property is true, it
 * pages through historyMsgRecently rows with targetType 1 or 2 in id order. For each message, it
 * copies the users who hold a non-deleted right in the sharded right table into
 * Social_historyMsgRecentlyRight. The static id cursor is shared: getList advances it to the last
 * id read, and run stores it after each page, so a later run resumes there. An empty page sets the
 * save flag, and every later run then does nothing.
 */
package org.jivesoftware.openfire.plugin.TimerTaskUtil;

import com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransHistoryMsgRecentlyTimerTask extends TimerTask {
    private static final Logger Log = LoggerFactory.getLogger(TransHistoryMsgRecentlyTimerTask.class);
    //已处理到的最大记录id
    private static int id = 0;

    @Override
    public void run() {
        if (!JiveGlobals.getBooleanProperty("xmpp.social_hisotymsgrecentlyright.save", false)) {
            // The cursor is reloaded from the stored property, so progress saved by an earlier run
            // is kept.
            id = JiveGlobals.getIntProperty("xmpp.social_hisotymsgrecentlyright.saveId", 0);
            List<Map<String, String>> msgs = new ArrayList<>();
            // The loop ends on an empty page. getList returns null when its query fails, and the
            // run then stops without setting the flag, so a later run resumes from the stored id.
            while ((msgs = getList()) != null && msgs.size() > 0) {
                for (Map<String, String> msg : msgs) {
                    String groupId = msg.get("groupId");
                    String dateTime = msg.get("datetime");
                    String msgId = msg.get("msgId");
                    //查询消息的有效权限用户列表
                    List<String> userIds = this.getUserMsgIdRight(msgId);
                    if (userIds == null) {
                        return;
                    }
                    if (userIds.size() > 0) {
                        //批量插入数据库
                        if (!this.recordMsgRight(groupId, dateTime, msgId, userIds)) {
                            return;
                        }
                    }
                }
                // The cursor is stored only after a whole page, so a stop partway through a page
                // repeats that page's messages on the next run and inserts their rows again.
                JiveGlobals.setProperty("xmpp.social_hisotymsgrecentlyright.saveId", String.valueOf(id));
            }
            if (msgs != null) {
                JiveGlobals.setProperty("xmpp.social_hisotymsgrecentlyright.save", String.valueOf(true));
            }
        }
    }

    /**
     * Writes one batch per message, one row per user, with isdel set to "0" and the message's
     * group and time copied. An SQL error is logged and gives false, which stops the run, so the page is read again later.
     */
    private boolean recordMsgRight(String groupId, String dateTime, String msgId, List<String> userIds) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("INSERT INTO Social_historyMsgRecentlyRight (userId, msgId,isdel,datetime,groupId) VALUES (?,?,?,?,?)");
            for (String userId : userIds) {
                pstmt.setString(1, userId);
                pstmt.setString(2, msgId);
                pstmt.setString(3, "0");
                pstmt.setString(4, dateTime);
                pstmt.setString(5, groupId);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            pstmt.clearBatch();
            return true;
        } catch (SQLException e) {
            Log.error("recordMsgRight ,error :{} .groupId:{},dateTime:{},msgId:{},userIds:{},e :{} ", e.getMessage(), groupId, dateTime, msgId, userIds, e);
            return false;
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }

    /**
     * The table name comes from SocialHistoryMsgRightShardUtil for this msgId. A row counts as a
     * right when isdel is null or not '1'. The HashSet gives a list in no defined order.
     */
    private List<String> getUserMsgIdRight(String msgId) {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<String> userRight = new ArrayList<>();
        //避免分表中出现重复数据 set去重
        Set<String> set = new HashSet<>();
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("select DISTINCT userId from " + SocialHistoryMsgRightShardUtil.getTableNameByMsgId(msgId) +
                    " where msgId = ? and (isdel is null or isdel <> '1') ");
            pstmt.setString(1, msgId);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                set.add(rs.getString("userId"));
            }
        } catch (SQLException e) {
            Log.error("getUserMsgIdRight,msgId:{},error:{}", msgId, e.getMessage());
            return null;
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        userRight.addAll(set);
        return userRight;
    }

    /**
     * The page size depends on the database: SQL Server's top(1000) and MySQL's limit 1000 return
     * up to 1000 rows, while the rownum < 1000 form returns at most 999.
     */
    private List<Map<String, String>> getList() {

        String sql = "";
        List<Map<String, String>> result = new ArrayList<>();

        if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
            sql = " select top(1000) id,fromUserId,targetId,targetType,GroupId,msgId,datetime from historyMsgRecently where id > ? AND targetType in(1,2) order by id ";
        } else if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())) {
            sql = " select id,fromUserId,targetId,targetType,GroupId,msgId,datetime from historyMsgRecently where id > ? AND targetType in(1,2) order by id limit 1000  ";
        } else {
            sql = "SELECT * FROM (SELECT id,fromUserId,targetId,targetType,GroupId,msgId,datetime FROM historyMsgRecently WHERE id > ? AND targetType in(1,2) ORDER BY id)a WHERE rownum < 1000 ";
        }

        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sql);
            pstmt.setInt(1, id);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                Map<String, String> msgs = new HashMap<>();
                // Because rows come ordered by id, the cursor ends at the page's largest id, for
                // example 1000 after reading ids 1 to 1000, and the next page starts above it. An
                // empty page leaves it unchanged.
                id = rs.getInt("id");
                msgs.put("groupId", rs.getString("GroupId"));
                msgs.put("msgId", rs.getString("msgId"));
                msgs.put("datetime", rs.getString("datetime"));
                result.add(msgs);
            }
        } catch (SQLException e) {
            Log.error("getList :{} ,id :{} ,e :{} ", e.getMessage(), id, e);
            return null;
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        return result;
    }
}
