/*
 * Searches one user's message history for conversations that match optional sender, time-range and
 * keyword filters, and returns one page of per-conversation summaries. A single SQL string is
 * assembled: its FROM sources are either the plain history and recipient tables or UNION ALL
 * subqueries over time-range shard tables, and its filters are appended conditionally. The string
 * is run twice, first wrapped in a COUNT for the total and then with database-specific paging for
 * the rows, and both runs bind parameters in the same order. Group rows are enriched from
 * GroupManager, and one-to-one rows have their combined id reduced to the other participant's id.
 */
package org.jivesoftware.openfire.plugin.dao;

import com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil;
import com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.plugin.util.DatabaseUtil;
import org.jivesoftware.util.JiveGlobals;
import org.jivesoftware.util.PersistableMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the logger; each call opens, uses and closes its own connection.
 */
public class ChatSearchIQDao {

    private static final Logger logger = LoggerFactory.getLogger(ChatSearchIQDao.class);

    /**
	 * 查询指定条件的会话信息
	 * 
	 * @param pageNumber  当前页面数
	 * @param pageSize    每页显示数量
	 * @param keyword     根据消息内容搜索
	 * @param userId      登录用户id
	 * @param senderId    发送者id
	 * @param startTime   搜索开始时间
	 * @param endTime     搜索结束时间
	 */
    public Map<String, Object> searchChatId(Integer pageNumber, Integer pageSize, String keyword, String userId,
            String senderId, String startTime, String endTime) {
        // Declared outside the try so the finally block can close whatever was opened last, even
        // when a step fails partway.
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        Map<String, Object> result = new HashMap<String, Object>();
        // Stays 0 when the search property is off or when the count query throws before assigning
        // it.
        Integer totalCount = 0;

        // Conversation ids in result order; for one-to-one chats this holds the other user's id,
        // not the stored combined id.
        List<String> listGroupId = new ArrayList<String>();
        // Keyed by the same id as listGroupId, so a later row that produces the same key replaces
        // the earlier details.
        Map<String, Map<String, String>> mapChatMessage = new HashMap<String, Map<String, String>>();

        // If the "searchMsg" property is false, no SQL runs and the method returns empty
        // collections with totalCount 0.
        boolean searchGroupFromDb = JiveGlobals.getBooleanProperty("searchMsg", true);

        try {
            if (searchGroupFromDb) {
                connection = DbConnectionManager.getConnection();

                // 分表方式查询历史消息的聊天记录
                String historyMsgFromClause;
                // With sharding on, every shard table for the time range is selected with the same
                // column list, so the UNION ALL rows line up and the union can stand in for one
                // table aliased a.
                if (HistoryMsgShardUtil.isShardingEnabled()) {
                    List<String> tableNames = HistoryMsgShardUtil.getShardTableNamesForTimeRange(startTime, endTime);
                    StringBuilder sb = new StringBuilder();
                    // 动态一次组合后从分表进行查询
                    for (int i = 0; i < tableNames.size(); i++) {
                        if (i > 0) {
                            sb.append(" UNION ALL ");
                        }
                        // This column list must include every column of a referenced later:
                        // GroupId, targetType, id, msgid, fromUserId, datetime, msgContent and
                        // classname.
                        sb.append("select id,fromUserId,targetId,targetType,GroupId,classname,msgContentBak,extra,type,imageUri,dateTime,msgid,msgContent,fullAmount,updatetime,isdel from ").append(tableNames.get(i));
                    }
                    historyMsgFromClause = "(" + sb.toString() + ")";   
                }else {
                    historyMsgFromClause = "HistoryMsg";
                }
                
                // 分表方式查询历史消息的收件人userId
                String rightFromClause;
                if (HistoryMsgShardUtil.isShardingEnabled()) {
                    // The recipient shards are chosen from the same startTime/endTime, and
                    // HistoryMsgShardUtil's flag decides sharding for both sides of the join.
                    List<String> rightTables = SocialHistoryMsgRightShardUtil.getShardTableNamesForTimeRange(startTime, endTime);
                    StringBuilder rsb = new StringBuilder();
                    for (int ri = 0; ri < rightTables.size(); ri++) {
                        if (ri > 0) {
                            rsb.append(" UNION ALL ");
                        }
                        // userId, msgId and isdel are what the join and the deletion filter below
                        // read.
                        rsb.append("select userId,msgId,isdel,datetime from ").append(rightTables.get(ri));
                    }
                    rightFromClause = "(" + rsb.toString() + ")";
                } else {
                    rightFromClause = "Social_historyMsgRight";
                }
                
                // 构造基础查询语句
                String sql = "SELECT a.GroupId AS targetId,a.targetType AS targetType,COUNT(a.GroupId) AS msgCount,MAX(a.id) AS maxDateTime FROM "
                        + historyMsgFromClause + " a," + rightFromClause
                        + " b WHERE a.msgid = b.msgId AND b.userId = ? AND a.targetType IN ('1', '2') AND (b.isdel != 1 OR b.isdel IS NULL) ";
                
                // 达梦数据库语法兼容
                if (DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm)) {
                    sql = "SELECT a.GroupId AS targetId,a.targetType AS targetType,COUNT(a.GroupId) AS msgCount,MAX(a.id) AS maxDateTime FROM "
                            + historyMsgFromClause + " a," + rightFromClause
                            + " b WHERE a.msgid = b.msgId AND b.userId = ? AND a.targetType IN ('1', '2') and (b.isdel != 1 OR b.isdel IS NULL) ";
                } else if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st)
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)) {
                    sql = "SELECT a.GroupId AS targetId,a.targetType AS targetType,COUNT(a.GroupId) AS msgCount,MAX(a.id) AS maxDateTime FROM "
                            + historyMsgFromClause + " a," + rightFromClause
                            + " b WHERE a.msgid = b.msgId AND b.userId = ? AND a.targetType IN ('1', '2') and (b.isdel != 1 OR b.isdel IS NULL) ";
                } else if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())
                        || DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())) {
                    sql = "SELECT a.GroupId AS targetId,a.targetType AS targetType,COUNT(a.GroupId) AS msgCount,MAX(a.id) AS maxDateTime FROM "
                            + historyMsgFromClause + " a," + rightFromClause
                            + " b WHERE a.msgid = b.msgId AND b.userId = ? AND a.targetType IN ('1', '2') and (b.isdel != 1 OR b.isdel IS NULL) ";
                }

                // Every optional filter appended here needs a matching setString in the same
                // position in both binding blocks below; placeholder 1 is always userId.
                if (senderId != null && !senderId.isEmpty()) {
                    sql += " AND a.fromUserId = ? ";
                }

                if (startTime != null && !startTime.isEmpty()) {
                    // Both time bounds are exclusive and are bound as strings, so the comparison
                    // follows how the database compares that string with the datetime column.
                    sql += " AND a.datetime > ? ";
                }

                if (endTime != null && !endTime.isEmpty()) {
                	sql += " AND a.datetime < ? ";
                }

                if (keyword != null && !keyword.isEmpty()) {
                    // On dm the content goes through dbms_lob.substr before LIKE; the
                    // oracle-family branch compares upper-cased text, and other databases use a
                    // plain LIKE under their own collation.
                    if (DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm)) {
                        sql += " AND upper(dbms_lob.substr(a.msgContent)) LIKE upper(?)";
                    } else if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
                            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st)
                            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)
                            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)
                            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)) {
                        sql += " AND upper(msgContent) LIKE upper(?)";
                    } else {
                    	sql += " AND msgContent LIKE ? ";
                    }
                    
                    // Reached only for a non-empty keyword, so this branch covers whitespace-only
                    // input such as " ", which allows the wider message-class list, while real
                    // text limits matches to three text-bearing classes.
                    if (StringUtils.isBlank(keyword)) {
                        sql += " AND classname IN ('RC:TxtMsg','RC:ImgMsg','RC:VcMsg','RC:LBSMsg','FW:attachmentMsg','FW:PersonCardMsg','FW:CMDMsg','FW:richTextMsg','FW:LinkMsg','FW:NewsMsg','FW:CustomShareMsg','FW:VoIPMsg','FW:Extension_Msg','RC:PublicNoticeMsg','FW:UniteMsg','RC:ExpMsg')";
                    } else {
						sql += " AND a.classname IN ('RC:TxtMsg','FW:attachmentMsg','FW:CustomShareMsg')";
					}

                }
                
                // One row per conversation: msgCount is the number of matching messages, and
                // MAX(a.id), aliased maxDateTime, serves as the recency key for ordering.
                sql += " GROUP BY a.GroupId,a.targetType";

                // 排序
                if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm)
                        || DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st)
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)
                        || DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())) {
                    // SQL Server is left out here; its order comes from the row_number clause in
                    // the paging step instead.
                    sql += " ORDER BY maxDateTime DESC";
                }

                // 计算总条数
                String sqlCount = "SELECT COUNT(1) AS totalCount FROM (" + sql + ") AS historyMsgFilterTable";

                // For these types the derived-table alias follows the parenthesis without AS,
                // while the default form with AS is kept for every other type.
                if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)
                        || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)) {
                    sqlCount = "SELECT COUNT(1) AS totalCount FROM (" + sql + ")historyMsgFilterTable";
                }

                // The count wraps the full grouped statement, so totalCount is the number of
                // conversations, not messages, before any group lookup drops a row.
                preparedStatement = connection.prepareStatement(sqlCount);

                // The timeout applies only when "queryHistoryMsgTimeOut" is true; the seconds
                // default to 10.
                if (JiveGlobals.getBooleanProperty("queryHistoryMsgTimeOut", false)) {
                    preparedStatement.setQueryTimeout(JiveGlobals.getIntProperty("queryHistoryMsgTimeOutSeconds", 10));
                }
                preparedStatement.setString(1, userId);

                // Starts at 1 because userId holds index 1; pre-increment gives the next free
                // index. For example, with a sender and a keyword only, the sender binds to 2 and
                // the keyword to 3.
                int i = 1;
                if (senderId != null && !senderId.isEmpty()) {
                    preparedStatement.setString(++i, senderId);
                }
                if (startTime != null && !startTime.isEmpty()) {
                    preparedStatement.setString(++i, startTime);
                }
                if (endTime != null && !endTime.isEmpty()) {
                	preparedStatement.setString(++i, endTime);
                }
                if (keyword != null && !keyword.isEmpty()) {
                    // Wrapping with % on both sides makes a substring match; any % or _ inside the
                    // keyword also acts as a LIKE wildcard.
                    preparedStatement.setString(++i, "%" + keyword + "%");
                }
                
                resultSet = preparedStatement.executeQuery();
     
                // The count query yields a single row; if there were several, the last value would
                // win.
                while (resultSet.next()) {
                    totalCount = resultSet.getInt("totalCount");
                }

                // Closed here because the variables are reassigned next, and the finally block
                // only sees the last objects assigned.
                resultSet.close();
                preparedStatement.close();

                // 分页
                if (pageNumber != null && pageSize != null) {
                    if (DbConnectionManager.DatabaseType.sqlserver
                            .equals(DbConnectionManager.getDatabaseType())) {
                        // Row numbers are 1-based and inclusive: pageNumber 3 with pageSize 20
                        // keeps rn 41 through 60.
                        sql = "SELECT * FROM (" + "SELECT row_number() over(order by pageTable.maxDateTime desc) as rn,"
                                + "pageTable.* FROM ("
                                + sql + ") as pageTable "
                                + ") as a " + "WHERE rn BETWEEN " + ((pageNumber - 1) * pageSize + 1) + " AND " + (pageNumber * pageSize);
                    } else if (DbConnectionManager.DatabaseType.oracle
                            .equals(DbConnectionManager.getDatabaseType())
                            || DbConnectionManager.getDatabaseType()
                                   .equals(DbConnectionManager.DatabaseType.dm)
                            || DbConnectionManager.getDatabaseType()
                                    .equals(DbConnectionManager.DatabaseType.st)
                            || DbConnectionManager.getDatabaseType()
                                    .equals(DbConnectionManager.DatabaseType.jc)
                            || DbConnectionManager.getDatabaseType()
                                    .equals(DbConnectionManager.DatabaseType.ob)
                            || DbConnectionManager.getDatabaseType()
                                    .equals(DbConnectionManager.DatabaseType.gs)) {
                        // rownum is taken over the already ordered inner query, so the same
                        // 1-based inclusive range selects a page in maxDateTime order.
                        sql = "SELECT * FROM (" + "SELECT rownum as rn, " + "pageTable.* FROM "
                        + "(" + sql + ")" + "pageTable" + ") WHERE rn BETWEEN " + ((pageNumber - 1) * pageSize + 1) + " AND "
                        + (pageNumber * pageSize);
                    } else if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())) {
                        // MySQL's LIMIT offset,count form: page 3 of size 20 gives LIMIT 40,20.
                        sql += " LIMIT " + (pageNumber -1) * pageSize + "," + pageSize;
                    }
                    else if (DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())) {
                        // PostgreSQL uses LIMIT count OFFSET skip: page 3 of size 20 gives LIMIT
                        // 20 offset 40.
                        sql += " LIMIT " + pageSize + " offset " + (pageNumber - 1) * pageSize;
                    }
                }

                // Only the SQL text is logged; the bound values do not appear in it.
                logger.info("searchChatId sql == :{} ", sql);
                preparedStatement = connection.prepareStatement(sql);

                if (JiveGlobals.getBooleanProperty("queryHistoryMsgTimeOut", false)) {
                    preparedStatement.setQueryTimeout(JiveGlobals.getIntProperty("queryHistoryMsgTimeOutSeconds", 10));
                }
                preparedStatement.setString(1, userId);

                // Repeats the binding order used for the count statement exactly; the two blocks
                // must change together.
                int j = 1;
                if (senderId != null && !senderId.isEmpty()) {
                    preparedStatement.setString(++j, senderId);
                }
                if (startTime != null && !startTime.isEmpty()) {
                    preparedStatement.setString(++j, startTime);
                }
                if (endTime != null && !endTime.isEmpty()) {
                	preparedStatement.setString(++j, endTime);
                }
                if (keyword != null && !keyword.isEmpty()) {
                    preparedStatement.setString(++j, "%" + keyword + "%");
                }

                resultSet = preparedStatement.executeQuery();
                
                GroupManager groupManager = GroupManager.getInstance();
                
                while (resultSet.next()) {

                    String targetId = resultSet.getString("targetId");
                    String targetType = resultSet.getString("targetType");
                    String msgCount = resultSet.getString("msgCount");
                    String groupName = "";
                    String groupIconUrl = "";
                    Group group = null;
                    String groupType = "0";
                	Map<String, String> mapChatDetail = new HashMap<>();

                    // The query returns only targetType '1' or '2', so '2' is handled as a group
                    // and everything else as a one-to-one chat.
                    if (targetType.equals("2")) {

						try {
                            // A group the manager cannot find is skipped, so the page can hold
                            // fewer entries than the count and paging suggest.
                            group = groupManager.getGroup(targetId);

							if (group == null) {
								continue;
							}
							// The group's description is used as its display name; icon and type
							// fall back to "" and "0" when the properties lack them.
							groupName = group.getDescription();
                            PersistableMap<String, String> groupProp = group.getProperties();
                            if (groupProp != null && groupProp.containsKey("groupIconUrl")) {
                                groupIconUrl = groupProp.get("groupIconUrl");
                            }

							if (groupProp != null && groupProp.containsKey("groupType")) {
								groupType = groupProp.get("groupType");
							}
							
							String secretGroupType = "0";
							if (groupProp != null && groupProp.containsKey("secretGroupType")) {
								secretGroupType = groupProp.get("secretGroupType");
							}

							// Only secret groups ("1") get the extra secretGroupTargetId key,
							// looked up from the user and the group id.
							if ("1".equals(secretGroupType)) {
								DatabaseUtil db = new DatabaseUtil();
								mapChatDetail.put("secretGroupTargetId", db.getSecretChatTargetId(userId, targetId));
							}
                            
                            listGroupId.add(targetId);
                            mapChatDetail.put("msgCount", msgCount);
                            mapChatDetail.put("targetId", targetId);
                            mapChatDetail.put("targetType", targetType);
                            mapChatDetail.put("groupName", groupName);
                            mapChatDetail.put("groupIconUrl", groupIconUrl);
							mapChatDetail.put("groupType", groupType);
							mapChatDetail.put("secretGroupType", secretGroupType);
                            mapChatMessage.put(targetId, mapChatDetail);

                        } catch (Exception ignored) {
							// Any exception while reading this group drops only this conversation;
							// the rest of the result set is still processed.
							continue;
                        }

                    } else {
                    	// One-to-one entries never carry the groupType or secretGroupType keys,
                    	// and their name and icon stay empty strings.
                    	mapChatDetail.put("msgCount", msgCount);
                    	String groupId = targetId;

						// A blank combined id is skipped without adding anything to the list or
						// map.
						if (StringUtils.isNotBlank(groupId)) {
							// The stored id has the form "A-B"; with userId "u1" and targetId
							// "u1-u7" the entry is keyed "u7". Ids that themselves contain "-"
							// split into more than two parts and are skipped.
							String[] arrayGroupId = groupId.split("-");

							if (arrayGroupId.length != 2) {
								continue;
							}

							if (userId.equals(arrayGroupId[0])) {
								targetId = arrayGroupId[1];
							} else if (userId.equals(arrayGroupId[1])) {
								targetId = arrayGroupId[0];
							} else {
								// Rows where neither half equals the searching user are dropped.
								continue;
							}

                            listGroupId.add(targetId);
                            mapChatDetail.put("targetId", targetId);
                            mapChatDetail.put("targetType", targetType);
                            mapChatDetail.put("groupName", groupName);
                            mapChatDetail.put("groupIconUrl", groupIconUrl);
                            mapChatMessage.put(targetId, mapChatDetail);
						}
                    }

                }
            }
        } catch (Exception e) {
            // Only the message is logged; the method still returns whatever was collected before
            // the failure.
            logger.error("查询会话发生异常:" + e.getMessage());
        } finally {
            // Closes the most recently assigned result set and statement together with the
            // connection.
            DbConnectionManager.closeConnection(resultSet, preparedStatement, connection);
        }

        // Always returned, even on failure or when the search is disabled; pageNumber and pageSize
        // are echoed back as passed, including null.
        result.put("searchedChat", listGroupId);
        result.put("pageNumber", pageNumber);
        result.put("pageSize", pageSize);
        result.put("totalCount", totalCount);
        result.put("chatMessage", mapChatMessage);

        return result;
    }
    
}
