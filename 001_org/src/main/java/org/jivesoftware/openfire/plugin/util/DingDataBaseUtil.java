/*
 * Database side of dings: the ding and its receivers (mobileding, mobiledingreciver), the ding
 * conversation row per receiver (mobiledingcon, one row per key and receiver, updated in place),
 * marking the original message as a ding (classname FW:CMDMsg in the history tables), and the
 * mapping between user ids and XMPP user names (<userid>|<UDID>).
 */
package org.jivesoftware.openfire.plugin.util;

import com.zalmevel.util.ServerInfo;
import com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.plugin.bean.DingBean;
import org.jivesoftware.openfire.plugin.bean.DingReciver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances hold no state and each database method opens and closes its own pooled connection.
 * Every SQLException is logged and not rethrown, so callers see a failure only as a result: an
 * untouched row, a bean without an id, a partly filled bean, or -1.
 */
public class DingDataBaseUtil {

    private static final Logger Log = LoggerFactory.getLogger(DingDataBaseUtil.class);

    /** User id -> XMPP user name (<userid>|<UDID>, lowercase); a user name stays as it is. */
    public String getJIDNode(String userId) {
        // A null id passes through as null instead of becoming "null|..." in the name.
        if (userId == null) {
            return null;
        }
        // A value that already contains "|" is treated as a finished user name and is only
        // lowercased, so calling this twice gives the same result.
        if (userId.contains("|")) {
            return userId.toLowerCase();
        }
        // Example: "Alice" becomes "alice|" followed by the lowercased ServerInfo.SYSTEM_UDID; the
        // whole string is lowercased, the UDID included.
        return (userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase();
    }

    /** XMPP user name -> user id (the part before "|"). */
    public String getRealUserId(String username) {
        if (username == null) {
            return null;
        }
        // Only a "|" after the first character splits the name: "42|abc" gives "42", while "|abc"
        // (index 0) and "42" (no "|") come back unchanged.
        int i = username.indexOf("|");
        return i > 0 ? username.substring(0, i) : username;
    }

    /**
     * Upsert keyed on (conKey, receiverId). It tries the update first and inserts only when the
     * update matched no row, so a repeat call for the same key and receiver rewrites that row.
     */
    public void updateDingCon(String sendId, String key, String type, String title, String displayed, String xmppId,
            String receiverId, boolean isReceiver, String objectName, String content) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("update mobiledingcon set sendId = ?, type = ?, title = ?, displayedContent = ?, xmppId = ?, isReceiver = ?, objectName = ?, content = ?, updateTime = ? where conKey = ? and receiverId = ? ");
            pstmt.setString(1, sendId);
            pstmt.setString(2, type);
            pstmt.setString(3, title);
            pstmt.setString(4, displayed);
            pstmt.setString(5, xmppId);
            // isReceiver is stored as the text "1" or "0", not as a boolean column.
            pstmt.setString(6, isReceiver ? "1" : "0");
            pstmt.setString(7, objectName);
            pstmt.setString(8, content);
            // updateTime is epoch milliseconds when the call runs. The insert reads the clock
            // again, so its time can be a few milliseconds later than the update's would have
            // been.
            pstmt.setLong(9, System.currentTimeMillis());
            pstmt.setString(10, key);
            pstmt.setString(11, receiverId);
            // A count of 0 means no conversation row exists yet for this key and receiver.
            if (pstmt.executeUpdate() == 0) {
                // The update statement is closed before pstmt is reassigned; otherwise finally
                // would close only the insert.
                DbConnectionManager.closeStatement(pstmt);
                // The parameters bind in the same order as the update: the nine set columns, then
                // conKey and receiverId. Both column lists must stay aligned with the eleven
                // setters.
                pstmt = con.prepareStatement("insert into mobiledingcon (sendId, type, title, displayedContent, xmppId, isReceiver, objectName, content, updateTime, conKey, receiverId) values (?,?,?,?,?,?,?,?,?,?,?)");
                pstmt.setString(1, sendId);
                pstmt.setString(2, type);
                pstmt.setString(3, title);
                pstmt.setString(4, displayed);
                pstmt.setString(5, xmppId);
                pstmt.setString(6, isReceiver ? "1" : "0");
                pstmt.setString(7, objectName);
                pstmt.setString(8, content);
                pstmt.setLong(9, System.currentTimeMillis());
                pstmt.setString(10, key);
                pstmt.setString(11, receiverId);
                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            Log.error("updateDingCon,key:{},receiverId:{},error:{}", key, receiverId, e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }

    /** Turns the original message into a ding message: classname FW:CMDMsg with the ding content. */
    public void updateDingClassName(String messageId, String json) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = DbConnectionManager.getConnection();
            // The message id is searched in every shard table because its table is not known here.
            // A failure on one table ends the loop, because the catch sits outside it.
            for (String tableName : HistoryMsgShardUtil.getAllShardTableNames()) {
                // Closes the statement of the previous table before reuse; finally closes the last
                // one.
                DbConnectionManager.closeStatement(pstmt);
                pstmt = con.prepareStatement("update " + tableName + " set classname = ?, msgContent = ? where msgid = ? ");
                pstmt.setString(1, "FW:CMDMsg");
                pstmt.setString(2, json);
                pstmt.setString(3, messageId);
                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            Log.error("updateDingClassName,messageId:{},error:{}", messageId, e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }

    /** Saves the ding and its receivers; the new id is set on the bean. */
    public void saveMobileDing(DingBean dingBean, List<String> receivers) {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean abort = false;
        try {
            // A transaction connection, so the ding row and its receiver rows are committed
            // together. If abort is set, both are rolled back.
            con = DbConnectionManager.getTransactionConnection();
            pstmt = con.prepareStatement("insert into mobileding (content, sendid, messageid, module, hadSend, operateDate, isPrivate, displayedContent, udid, scopeid, replyUpdate, confirmUpdate) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, dingBean.getContent());
            pstmt.setString(2, dingBean.getSendid());
            pstmt.setString(3, dingBean.getMessageid());
            pstmt.setInt(4, dingBean.getModule());
            pstmt.setInt(5, dingBean.getHadSend());
            pstmt.setString(6, dingBean.getOperateDate());
            pstmt.setString(7, dingBean.getIsPrivate());
            pstmt.setString(8, dingBean.getDisplayedContent());
            pstmt.setString(9, dingBean.getUdid());
            pstmt.setString(10, dingBean.getScopeid());
            pstmt.setString(11, dingBean.getReplyUpdate());
            pstmt.setString(12, dingBean.getConfirmUpdate());
            pstmt.executeUpdate();
            rs = pstmt.getGeneratedKeys();
            // Expects exactly one generated key for the single-row insert.
            rs.next();
            String id = rs.getString(1);
            // Closes the ding insert and its key set before pstmt is reused for the receiver
            // batch.
            DbConnectionManager.closeStatement(rs, pstmt);
            pstmt = con.prepareStatement("insert into mobiledingreciver (dingid, userid) values (?,?)");
            // Each receiver name is reduced to its plain user id with getRealUserId, for example
            // "42|udid" to "42". With an empty list the ding row is still inserted, with no
            // receiver rows.
            for (String receiver : receivers) {
                pstmt.setInt(1, Integer.parseInt(id));
                pstmt.setString(2, getRealUserId(receiver));
                pstmt.addBatch();
            }
            // All receiver rows go in one batch on the same transaction.
            pstmt.executeBatch();
            // The id is set on the bean only after every insert succeeded. After a failure the
            // bean keeps its old id, which is how callers can tell.
            dingBean.setId(id);
        } catch (SQLException e) {
            // Marks the transaction for rollback in closeTransactionConnection, so no half-saved
            // ding stays behind.
            abort = true;
            Log.error("saveMobileDing error:{}", e.getMessage());
        } finally {
            DbConnectionManager.closeStatement(pstmt);
            DbConnectionManager.closeTransactionConnection(con, abort);
        }
    }

    /** The ding with its receivers; an empty bean when there is none. */
    public DingBean getDingBeanByDingId(int dingId) {
        // The bean is created up front, so a missing id or an SQL error still returns a bean
        // (empty or partly filled) rather than null.
        DingBean dingBean = new DingBean();
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("select * from mobileding where id = ? ");
            pstmt.setInt(1, dingId);
            rs = pstmt.executeQuery();
            // Reads at most one row, since id identifies a single ding.
            if (rs.next()) {
                dingBean.setId(rs.getString("id"));
                dingBean.setContent(rs.getString("content"));
                dingBean.setSendid(rs.getString("sendid"));
                dingBean.setMessageid(rs.getString("messageid"));
                dingBean.setModule(rs.getInt("module"));
                dingBean.setHadSend(rs.getInt("hadSend"));
                dingBean.setOperateDate(rs.getString("operateDate"));
                dingBean.setIsPrivate(rs.getString("isPrivate"));
                dingBean.setDisplayedContent(rs.getString("displayedContent"));
                dingBean.setUdid(rs.getString("udid"));
                dingBean.setScopeid(rs.getString("scopeid"));
                dingBean.setReplyUpdate(rs.getString("replyUpdate"));
                dingBean.setConfirmUpdate(rs.getString("confirmUpdate"));
            }
            // The receiver query runs even when no ding row was found.
            DbConnectionManager.closeStatement(rs, pstmt);
            // "order by id" returns receivers in the order saveMobileDing inserted them.
            pstmt = con.prepareStatement("select userid from mobiledingreciver where dingid = ? order by id ");
            pstmt.setInt(1, dingId);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                DingReciver reciver = new DingReciver();
                reciver.setUserid(rs.getString("userid"));
                dingBean.getDingRecivers().add(reciver);
            }
        } catch (SQLException e) {
            Log.error("getDingBeanByDingId,dingId:{},error:{}", dingId, e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        return dingBean;
    }

    /** Sets the sent flag of a ding; returns the updated row count, -1 on error. */
    public int updateDingBeanHadSend(int dingId, int hadSend) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("update mobileding set hadSend = ? where id = ? ");
            pstmt.setInt(1, hadSend);
            pstmt.setInt(2, dingId);
            // Returns 0 when no ding has this id; finally still closes the statement and
            // connection after the count is taken.
            return pstmt.executeUpdate();
        } catch (SQLException e) {
            Log.error("updateDingBeanHadSend,dingId:{},error:{}", dingId, e.getMessage());
            // -1 tells a database error apart from the 0 of a missing ding.
            return -1;
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }
}
