/*
 * Stores, lists and removes each user's saved ("collected") messages in the ofMsgCollect table.
 * There are two listing paths. getMsgCollectFromDb joins the collection rows to a message table
 * and builds each client message body from the joined columns. getMsgCollect reads only the
 * collection rows, loads each message through DatabaseUtil.getMsgById, and drops collections whose
 * message is gone. Both paths run a count query first and a page query second, using SQL from the
 * private builders, and they bind the optional filter parameters in the same order in which the
 * builders append them. saveMsgCollect and the two deleteMsgCollect overloads write to the same
 * table.
 */
package org.jivesoftware.openfire.plugin.msgcollect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.cust.qmx.QMXUtil;
import com.zalmevel.msg.encrypt.EncryptUtil;
import com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.database.DbConnectionManager.DatabaseType;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.plugin.util.DatabaseUtil;
import org.jivesoftware.openfire.plugin.util.DingUtil;
import org.jivesoftware.openfire.plugin.util.JIDUtil;
import org.jivesoftware.util.PersistableMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgCollectUtil {

    private static final Logger Log = LoggerFactory.getLogger(MsgCollectUtil.class);

	/**
	 * Object-name strings, filled once in the static block below.
	 */
	public static final List<String> GRAY_BAR_TYPE = new ArrayList<String>();
	/**
	 * Declared final without an initializer, so the static block is where it gets its one
	 * assignment.
	 */
	public static final List<String> FULL_AMOUNT_TYPE;
	static {
		GRAY_BAR_TYPE.add("RC:DizNtf");
		GRAY_BAR_TYPE.add("RC:InfoNtf");
		GRAY_BAR_TYPE.add("FW:InfoNtf");
		GRAY_BAR_TYPE.add("RC:InfoNtfVote");

		FULL_AMOUNT_TYPE = new ArrayList<String>();
		FULL_AMOUNT_TYPE.add("RC:VcMsg");
		FULL_AMOUNT_TYPE.add("RC:LBSMsg");
	}

    /**
     * Returns a two-element array: the count query first and the page query second. Placeholders
     * appear in this order: username, then className, the msgContent pattern, startTime and
     * endTime, each only when its filter is present. The pageSize and pageNumber values are
     * concatenated into the SQL as literals, not bound.
     */
    private static String[] getMsgCollectSqlByDb(String username, String className,
                                                 String msgContent, int pageSize, int pageNumber,Long startTime, Long endTime, int orderBy) {
        String tableName;
        // The joined message table depends on configuration: ofcollectmsg when the collect-message
        // flag is on, otherwise a UNION ALL of every history shard table, otherwise plain
        // historyMsg.
        if(CollectMsgPropUtil.isCollectMsgEnable()){
            tableName= "ofcollectmsg";
        }else {
            if (HistoryMsgShardUtil.isShardingEnabled()) {
                List<String> shardTableNames = HistoryMsgShardUtil.getAllShardTableNames();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < shardTableNames.size(); i++) {
                    if (i > 0) sb.append(" UNION ALL ");
                    // Every shard gets the same explicit column list so UNION ALL lines up. The
                    // whole union is then wrapped in parentheses and used as the derived table
                    // aliased b.
                    sb.append("select id,fromUserId,targetId,targetType,GroupId,classname,msgContentBak,extra,type,imageUri,dateTime,msgid,msgContent,fullAmount,updatetime,isdel from ").append(shardTableNames.get(i));
                }
                tableName = "("+sb.toString()+")";
            } else {
                tableName = "historyMsg";
            }
        }
        String[] sqls = null;

        String sqlBack = " a.username,a.createtime,a.collectSource,b.msgId,b.fromUserId,b.classname,b.msgContent,b.targetType,b.targetId,b.imageUri,b.extra,b.fullAmount,b.dateTime ";
        // The inner join means a collection whose message has no matching row is neither counted
        // nor listed.
        String sqlFrom = " ofMsgCollect a inner join "+tableName+" b on a.msgId = b.msgId ";
        // Rows whose message is flagged deleted are left out; a null isdel counts as not deleted.
        String sqlWhere = " a.username = ? and (b.isdel is null or b.isdel = '0') ";
        String sqlOrderBy = "";
        // Only orderBy 0 gives newest-first by collection time; every other value sorts ascending.
        if(orderBy == 0) {
            // 后插入的在上层
            sqlOrderBy = " order by a.createtime desc ";
        }else {
            // 插入顺序
            sqlOrderBy = " order by a.createTime ";
        }
        if(className != null && !className.isEmpty()) {
            sqlWhere += " and a.className = ? ";
        }
        // A text search also limits results to the three listed class names. The caller binds the
        // text wrapped as %text% for a substring match.
        if(msgContent != null && !msgContent.isEmpty()) {
            sqlWhere += " and a.msgContent like ? ";
            sqlWhere += "  AND a.className IN ('RC:TxtMsg','FW:attachmentMsg','FW:CustomShareMsg') ";
        }
        // Time bounds are exclusive and compared against createTime in epoch milliseconds. A null
        // or non-positive bound adds neither the clause nor a placeholder.
        if(startTime != null &&  startTime > 0) {
            sqlWhere += " and a.createTime > ? ";
        }
        if(endTime != null &&  endTime > 0) {
            sqlWhere += " and a.createTime < ? ";
        }

        // The count and page queries share sqlWhere, so one binding sequence fits both.
        String sqlCount = "select Count(1) as totalCount from " + sqlFrom + " where " + sqlWhere;
        String sql = "SELECT " + sqlBack + " FROM " + sqlFrom + " WHERE " + sqlWhere + sqlOrderBy;
        String sqlByPage = "";
        // SQL Server numbers rows from 1 in the chosen order. For example, pageNumber 3 with
        // pageSize 20 keeps rn 41 through 60.
        if (DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
            sqlByPage = "SELECT  * FROM (" + "SELECT ROW_NUMBER() OVER(" + sqlOrderBy + ")AS rn," + sqlBack + " FROM " + sqlFrom +
                    " WHERE " + sqlWhere + ")AS pageTable WHERE rn BETWEEN " + ((pageNumber - 1) * pageSize + 1) + " AND " + (pageNumber * pageSize);
        } else if (DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) ||
                DbConnectionManager.getDatabaseType().equals(DatabaseType.dm) ||
                DbConnectionManager.getDatabaseType().equals(DatabaseType.st) ||
                DbConnectionManager.getDatabaseType().equals(DatabaseType.jc)||
                DbConnectionManager.getDatabaseType().equals(DatabaseType.ob)||
                DbConnectionManager.getDatabaseType().equals(DatabaseType.gs)) {
            // For this group of databases, rownum is assigned inside a subquery over the already
            // ordered query. The outer BETWEEN then filters on the stored rn, so with pageNumber 2
            // and pageSize 10 it keeps rows 11 to 20.
            sqlByPage = "SELECT * FROM (SELECT rownum as rn, pageTable.* FROM (" + sql + ")pageTable) WHERE rn BETWEEN " + ((pageNumber - 1) * pageSize + 1) + " AND " + (pageNumber * pageSize);
        } else {
            if (DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())) {
                // MySQL takes offset then count: pageNumber 3 with pageSize 20 gives LIMIT 40,20.
                // If the database type matches none of the branches, sqlByPage stays an empty
                // string.
                sqlByPage = (sql + " LIMIT " + ((pageNumber - 1)) * pageSize + "," + pageSize);
            } else if (DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())) {
                // PostgreSQL takes count then offset: the same page gives LIMIT 20 offset 40.
                sqlByPage = (sql + " LIMIT " + pageSize + " offset " + ((pageNumber - 1)) * pageSize);
            }
        }
        sqls = new String[] { sqlCount, sqlByPage };
        return sqls;
    }

    /**
     * Builds the same count and page pair as getMsgCollectSqlByDb, but over ofMsgCollect alone. It
     * returns only username, msgId, createtime and collectSource, so the caller must load message
     * details separately. Placeholder order and paging arithmetic match the joined variant.
     */
    private static String[] getMsgCollectSql(String username, String className,
                                             String msgContent, int pageSize, int pageNumber,Long startTime, Long endTime, int orderBy) {
        String[] sqls = null;

        String sqlBack = " username,msgId,createtime,collectSource ";
        String sqlFrom = " ofMsgCollect ";
        String sqlWhere = " username = ? ";
        String sqlOrderBy = "";
        if(orderBy == 0) {
            // 后插入的在上层
            sqlOrderBy = " order by createtime desc ";
        }else {
            // 插入顺序
            sqlOrderBy = " order by createTime ";
        }
        if(className != null && !className.isEmpty()) {
            sqlWhere += " and className = ? ";
        }
        if(msgContent != null && !msgContent.isEmpty()) {
            sqlWhere += " and msgContent like ? ";
            sqlWhere += "  AND className IN ('RC:TxtMsg','FW:attachmentMsg','FW:CustomShareMsg') ";
        }
        if(startTime != null &&  startTime > 0) {
            sqlWhere += " and createTime > ? ";
        }
        if(endTime != null &&  endTime > 0) {
            sqlWhere += " and createTime < ? ";
        }

        String sqlCount = "select Count(1) as totalCount from " + sqlFrom + " where " + sqlWhere;
        String sql = "SELECT " + sqlBack + " FROM " + sqlFrom + " WHERE " + sqlWhere + sqlOrderBy;
        String sqlByPage = "";
        if (DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
            sqlByPage = "SELECT  * FROM (" + "SELECT ROW_NUMBER() OVER(" + sqlOrderBy + ")AS rn," + sqlBack + " FROM " + sqlFrom +
                    " WHERE " + sqlWhere + ")AS pageTable WHERE rn BETWEEN " + ((pageNumber - 1) * pageSize + 1) + " AND " + (pageNumber * pageSize);
        } else if (DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) ||
                DbConnectionManager.getDatabaseType().equals(DatabaseType.dm) ||
                DbConnectionManager.getDatabaseType().equals(DatabaseType.st) ||
                DbConnectionManager.getDatabaseType().equals(DatabaseType.jc)||
                DbConnectionManager.getDatabaseType().equals(DatabaseType.ob)||
                DbConnectionManager.getDatabaseType().equals(DatabaseType.gs)) {
            sqlByPage = "SELECT * FROM (SELECT rownum as rn, pageTable.* FROM (" + sql + ")pageTable) WHERE rn BETWEEN " + ((pageNumber - 1) * pageSize + 1) + " AND " + (pageNumber * pageSize);
        } else {
            if (DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())) {
                sqlByPage = (sql + " LIMIT " + ((pageNumber - 1)) * pageSize + "," + pageSize);
            } else if (DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())) {
                sqlByPage = (sql + " LIMIT " + pageSize + " offset " + ((pageNumber - 1)) * pageSize);
            }
        }
        sqls = new String[] { sqlCount, sqlByPage };
        return sqls;
    }

    /**
     * Fills result with totalCount, pageSize, pageNumber, msgList, className and msgContent.
     * msgList is present only when the count is positive. Any exception is logged and the partly
     * filled map is still returned, so callers must handle missing keys. The connection is closed
     * in finally whatever happens.
     */
    public static Map<String, Object> getMsgCollectFromDb(String username, String className, String msgContent,
                                                          int pageSize, int pageNumber,Long startTime, Long endTime, int orderBy,String fromResource){
        Map<String, Object> result = new HashMap<>();
        String[] sqls = getMsgCollectSqlByDb(username, className, msgContent, pageSize, pageNumber,startTime, endTime, orderBy);
        String sqlCount = sqls[0];
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int totalCount = 0;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sqlCount);
            // The index advances only for filters that are present, matching the order in which
            // the builder appended their placeholders.
            int i = 0;
            pstmt.setString(++i, username);
            if(className != null && !className.isEmpty()) {
                pstmt.setString(++i, className);
            }
            if(msgContent != null && !msgContent.isEmpty()) {
                pstmt.setString(++i, "%" + msgContent + "%");
            }
            if(startTime != null &&  startTime > 0) {
                pstmt.setLong(++i, startTime);
            }
            if(endTime != null &&  endTime > 0) {
                pstmt.setLong(++i, endTime);
            }
            long startCount = System.currentTimeMillis();
            rs = pstmt.executeQuery();
            Log.info("getMsgCollect sql Count cost :{} ms", System.currentTimeMillis() - startCount);
            // The paging keys are added only when the count query returns a row.
            if(rs.next()) {
                totalCount = rs.getInt("totalCount");
                result.put("totalCount", totalCount);
                result.put("pageSize",pageSize);
                result.put("pageNumber",pageNumber);
            }
            if(totalCount > 0) {
            	// A fresh SimpleDateFormat is built on every call, because the class keeps mutable
            	// parse state and these instances are not shared between threads.
            	SimpleDateFormat SDF_SIMPLE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	SimpleDateFormat SDF_ALL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                // The count statement and result set are closed here so the same connection can
                // prepare the page query. The variables are reused, and finally closes only the
                // last ones.
                DbConnectionManager.closeStatement(rs, pstmt);;
                String sqlByPage = sqls[1];
                Log.info("getMsgCollect sqlByPage : {}",sqlByPage);
                pstmt = con.prepareStatement(sqlByPage);
                int j = 0;
                pstmt.setString(++j, username);
                if(className != null && !className.isEmpty()) {
                    pstmt.setString(++j, className);
                }
                if(msgContent != null && !msgContent.isEmpty()) {
                    pstmt.setString(++j, "%" + msgContent + "%");
                }
                if(startTime != null &&  startTime > 0) {
                    pstmt.setLong(++j, startTime);
                }
                if(endTime != null &&  endTime > 0) {
                    pstmt.setLong(++j, endTime);
                }
                // userId is derived once per call and used only for the per-row ding check.
                String userId = JIDUtil.conNodeToID(username);
                List<Map<String, Object>> msgList = new ArrayList<>();
                long startPage = System.currentTimeMillis();
                rs = pstmt.executeQuery();
                Log.info("getMsgCollect sql page cost :{} ms", System.currentTimeMillis() - startPage);
                while(rs.next()) {
                    String msgId = rs.getString("msgId");
                    String collectTime = rs.getString("createtime");
                    String collectSource = rs.getString("collectSource");
                    Map<String, String> msgInfo = new HashMap<>();
                    msgInfo.put("fromUserId", rs.getString("fromUserId"));
                    msgInfo.put("targetId", rs.getString("targetId"));
                    String objectName = rs.getString("classname");

                    JSONObject opBody = new JSONObject();
                    opBody.put("objectName", objectName);
                    opBody.put("msgType", getMsgTypeByObjectname(rs.getString("classname")));
                    opBody.put("targetid", rs.getString("targetId"));
                    // Stored targetType is shifted down by one, so a stored 2 is sent as "1".
                    opBody.put("targetType", Integer.toString(rs.getInt("targetType")-1));
                    opBody.put("toUserid", rs.getString("fromUserId"));
                    opBody.put("chatdivid", rs.getString("targetId"));
                    // The client's timestamp field carries the message id itself.
                    opBody.put("timestamp", rs.getString("msgId"));
                    String msgContentBd = rs.getString("msgContent");
                    // When encryption is enabled, content, extra and fullAmount are all decrypted
                    // before use.
                    if(EncryptUtil.isEncryptEnable()){
                        msgContentBd =  EncryptUtil.decrypt(msgContentBd);
                    }
                    opBody.put("content", msgContentBd);
                    // 通知下发处理
                    if("FW:CMDMsg".equals(objectName)){
                        DingUtil dingUtil = new DingUtil();
                        int ding_id = dingUtil.getDingIdByMessageContent(msgContentBd);
                        // 检查ding是否存在
                        if(!dingUtil.chechUserDing(userId,ding_id)){
                            String newContent = dingUtil.getDingContent(msgContentBd);
                            opBody.put("content",newContent);
                            opBody.put("objectName","RC:TxtMsg");
                        }
                    }
                    opBody.put("imgUrl", rs.getString("imageUri"));
                    String extra = rs.getString("extra");
                    if(EncryptUtil.isEncryptEnable()){
                        extra =  EncryptUtil.decrypt(extra);
                    }
                    opBody.put("extra", extra);
					// For object names in DatabaseUtil's lists, keys from the fullAmount JSON are
					// merged into opBody only where opBody lacks them, so the column-derived
					// fields set above take precedence.
					if (DatabaseUtil.GRAY_BAR_TYPE.contains(objectName) || DatabaseUtil.FULL_AMOUNT_TYPE.contains(objectName)) {
						String fullAmount = rs.getString("fullAmount");
						if(EncryptUtil.isEncryptEnable()){
							fullAmount =  EncryptUtil.decrypt(fullAmount);
						}
						if (fullAmount != null && !fullAmount.isEmpty()) {
							JSONObject fullAmountObj = JSONObject.parseObject(fullAmount);
							for (String key : fullAmountObj.keySet()) {
								if(!opBody.containsKey(key)) {
									opBody.put(key, fullAmountObj.getString(key));
								}
							}
						}
					}
                    // This branch applies only when QMXUtil is enabled for the user and the
                    // request comes from "mobile". Image and attachment messages are then sent as
                    // text with QMXUtil's placeholder content, an empty imgUrl, and extra with
                    // imgUrl and fileid blanked. It tests the stored objectName, not the possibly
                    // rewritten one in opBody.
                    if(QMXUtil.isEnable(username) && "mobile".equals(fromResource)) {
                        if("RC:ImgMsg".equals(objectName)) {
                            opBody.put("objectName", "RC:TxtMsg");
                            opBody.put("content", QMXUtil.imgContent);
                            opBody.put("imgUrl", "");
                            JSONObject jsonExtra = JSONObject.parseObject(extra);
                            jsonExtra.put("imgUrl", "");
                            jsonExtra.put("fileid", "");
                            opBody.put("extra", JSON.toJSONString(jsonExtra));
                        }
                        if("FW:attachmentMsg".equals(objectName)) {
                            opBody.put("objectName", "RC:TxtMsg");
                            opBody.put("content", QMXUtil.fileContent);
                            opBody.put("imgUrl", "");
                            JSONObject jsonExtra = JSONObject.parseObject(extra);
                            jsonExtra.put("imgUrl", "");
                            jsonExtra.put("fileid", "");
                            opBody.put("extra", JSON.toJSONString(jsonExtra));
                        }
                    }
                    // opBody is serialized into msgInfo at this point, as a string.
                    msgInfo.put("opBody", opBody.toString());
					//消息时间规则一致
                    String dateTime = rs.getString("dateTime");
					// All three stored time formats are normalized to epoch milliseconds. An
					// all-digit value is parsed directly. A 19-character value is read with the
					// seconds pattern, and anything else with the milliseconds pattern. A parse
					// failure or a null dateTime jumps to the catch block and ends the whole page.
					Long tempTime = StringUtils.isNumeric(dateTime)? Long.parseLong(dateTime) : dateTime.length() == 19? SDF_SIMPLE.parse(dateTime).getTime() : SDF_ALL.parse(dateTime).getTime();
					msgInfo.put("sendTime", String.valueOf(tempTime));
                    opBody.put("sendTime", String.valueOf(tempTime));
                    if(msgInfo != null && !msgInfo.isEmpty()) {
                        Map<String, Object> msgData = new HashMap<>();
                        msgData.put("msgId", msgId);
                        msgData.put("collectTime", collectTime);
                        msgData.put("collectSource", collectSource);
                        if(msgInfo != null && msgInfo.containsKey("targetId")) {
                            String targetId = msgInfo.get("targetId");
                            // Each row looks up its target's group separately; see
                            // getSecretGroupType for the fallback.
                            msgInfo.put("secretGroupType", getSecretGroupType(targetId));
                        }
                        msgData.put("msgInfo", msgInfo);
                        msgList.add(msgData);
                    }
                }
                result.put("msgList", msgList);
            }
            // The filters are echoed back even when nothing matched.
            result.put("className", className);
            result.put("msgContent", msgContent);
        }catch (Exception e) {
            Log.error("getMsgCollectByDb,error,username:{},msgContent:{},className:{},ERROR:{}", username,msgContent,className,e.getMessage());
        }finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        return result;
    }


    /**
     * Maps an object name to the client's numeric message type: RC:TxtMsg gives 1, RC:ImgMsg gives
     * 2, RC:VcMsg gives 3, RC:LBSMsg gives 8. Anything else, including null, gives 6.
     */
    private static int getMsgTypeByObjectname(String objectName) {
        int result = 6;
        if("RC:TxtMsg".equals(objectName)) {
            result = 1;
        }else if("RC:ImgMsg".equals(objectName)) {
            result = 2;
        }else if("RC:VcMsg".equals(objectName)) {
            result = 3;
        }else if("RC:LBSMsg".equals(objectName)) {
            result = 8;
        }
        return result;
    }
    
    /**
     * Lists one page of collections, loading each message through DatabaseUtil.getMsgById with the
     * derived userId and fromResource. When a message can no longer be loaded, it decrements the
     * reported totalCount and deletes that collection row. The returned list can therefore be
     * shorter than pageSize. For example, a count of 10 with two vanished messages reports 8.
     * Exceptions are logged and the partial map is returned.
     */
    public static Map<String, Object> getMsgCollect(String username, String className, String msgContent,
			int pageSize, int pageNumber, Long startTime, Long endTime, int orderBy, String fromResource) {
		Map<String, Object> result = new HashMap<>();
		String[] sqls = getMsgCollectSql(username, className, msgContent, pageSize, pageNumber, startTime, endTime, orderBy);
		String sqlCount = sqls[0];
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int totalCount = 0;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(sqlCount);
			int i = 0;
			pstmt.setString(++i, username);
			if (className != null && !className.isEmpty()) {
				pstmt.setString(++i, className);
			}
			if (msgContent != null && !msgContent.isEmpty()) {
				pstmt.setString(++i, "%" + msgContent + "%");
			}
			if (startTime != null && startTime > 0) {
				pstmt.setLong(++i, startTime);
			}
			if (endTime != null && endTime > 0) {
				pstmt.setLong(++i, endTime);
			}
			long startCount = System.currentTimeMillis();
			rs = pstmt.executeQuery();
			Log.info("getMsgCollect sql Count cost :{} ms", System.currentTimeMillis() - startCount);
			// The count query yields at most one row, so this loop runs at most once.
			while (rs.next()) {
				totalCount = rs.getInt("totalCount");
				result.put("totalCount", totalCount);
				result.put("pageSize", pageSize);
				result.put("pageNumber", pageNumber);
			}
			if (totalCount > 0) {
				DbConnectionManager.closeStatement(rs, pstmt);
				String sqlByPage = sqls[1];
				Log.info("getMsgCollect sqlByPage : {}", sqlByPage);
				pstmt = con.prepareStatement(sqlByPage);
				int j = 0;
				pstmt.setString(++j, username);
				if (className != null && !className.isEmpty()) {
					pstmt.setString(++j, className);
				}
				if (msgContent != null && !msgContent.isEmpty()) {
					pstmt.setString(++j, "%" + msgContent + "%");
				}
				if (startTime != null && startTime > 0) {
					pstmt.setLong(++j, startTime);
				}
				if (endTime != null && endTime > 0) {
					pstmt.setLong(++j, endTime);
				}
				DatabaseUtil db = new DatabaseUtil();
				String userId = JIDUtil.conNodeToID(username);
				List<Map<String, Object>> msgList = new ArrayList<>();
				long startPage = System.currentTimeMillis();
				rs = pstmt.executeQuery();
				Log.info("getMsgCollect sql page cost :{} ms", System.currentTimeMillis() - startPage);
				while (rs.next()) {
					String msgId = rs.getString("msgId");
					String collectTime = rs.getString("createtime");
					String collectSource = rs.getString("collectSource");
					// A null or empty map here is treated as "message no longer exists".
					Map<String, String> msgInfo = db.getMsgById(msgId, userId, true, fromResource);
					if (msgInfo != null && !msgInfo.isEmpty()) {
						Map<String, Object> msgData = new HashMap<>();
						msgData.put("msgId", msgId);
						msgData.put("collectTime", collectTime);
						msgData.put("collectSource", collectSource);
						if (msgInfo != null && msgInfo.containsKey("targetId")) {
							String targetId = msgInfo.get("targetId");
							msgInfo.put("secretGroupType", getSecretGroupType(targetId));
						}
						msgData.put("msgInfo", msgInfo);
						msgList.add(msgData);
					} else {
						// 消息已不存在，移除该收藏
						totalCount--;
						result.put("totalCount", totalCount);
						deleteMsgCollect(username, msgId);
					} 
				}
				result.put("msgList", msgList);
			}
			result.put("className", className);
			result.put("msgContent", msgContent);
		} catch (Exception e) {
			Log.error("getMsgCollect,error,username:{},msgContent:{},className:{},ERROR:{}", username, msgContent,
					className, e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return result;
	}

    /**
     * Reads the group's "secretGroupType" property. It falls back to "0" when the property is
     * absent and on any exception, including a missing group or null properties, which the empty
     * catch swallows.
     */
    private static String getSecretGroupType(String targetId) {
        String secretGroupType = "0";
        try{
            GroupManager groupManager = GroupManager.getInstance();
            Group group = groupManager.getGroup(targetId);
            PersistableMap<String, String> groupPropMap = group.getProperties();
            if(groupPropMap != null && groupPropMap.containsKey("secretGroupType")) {
                secretGroupType = groupPropMap.get("secretGroupType");
            }
        }catch (Exception e){
        }
        return secretGroupType;
    }

    /**
     * msgIds may hold one id or several separated by commas. Each id becomes one batched delete
     * for this user: "a,b" queues two deletes. Java's split drops trailing empty pieces, so "a,b,"
     * also yields two. A null msgIds becomes a one-element array holding null. SQL errors are
     * logged, not thrown.
     */
    public static void deleteMsgCollect(String username, String msgIds) {
        Log.info("deleteMsgCollection,username:{},msgIds:{}", username, msgIds);
        String[] msgIdArr = null;
        if(msgIds != null && msgIds.contains(",")) {
            msgIdArr = msgIds.split(",");
        }else {
            msgIdArr = new String[]{msgIds};
        }
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("delete from ofMsgCollect where username = ? and msgId = ? ");
            for (String msgId : msgIdArr) {
                pstmt.setString(1, username);
                pstmt.setString(2, msgId);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            // The batch is cleared after executing because the statement is closed immediately
            // afterward.
            pstmt.clearBatch();
        }catch (SQLException e) {
            Log.error("deleteMsgCollection,username:{},msgIds:{},error:{}", username, msgIds, e.getMessage());
        }finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }

    /**
     * Deletes the message's collection rows for every user, but only when
     * CollectMsgPropUtil.isCoolectMsgDelete() is true. Otherwise it returns after logging, without
     * touching the database.
     */
    public static void deleteMsgCollect(String msgId) {
        Log.info("deleteMsgCollection,msgId:{}",msgId);
        if(!CollectMsgPropUtil.isCoolectMsgDelete()){
            return;
        }
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("delete from ofMsgCollect where  msgId = ? ");
            pstmt.setString(1, msgId);
            pstmt.executeUpdate();
        }catch (SQLException e) {
            Log.error("deleteMsgCollection,msgIds:{},error:{}", msgId, e.getMessage());
        }finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }

    /**
     * Deletes any existing row for this user and message before inserting, so each pair has at
     * most one row. Collecting a message again resets its createTime to now and moves it to the
     * top of a newest-first listing. SQL errors are logged, not thrown.
     */
    public static void saveMsgCollect(String username, String msgId,String msgContent,String className,String collectSource) {
        Log.info("saveMsgCollect,username:{},msgId:{},msgContent:{},className:{}", username,msgId,msgContent,className);
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("delete from ofMsgCollect where  msgId = ?  and username = ? ");
            pstmt.setString(1, msgId);
            pstmt.setString(2, username);
            pstmt.executeUpdate();
            // The delete statement is closed before the variable is reused for the insert on the
            // same connection.
            DbConnectionManager.closeStatement(pstmt);
            pstmt = con.prepareStatement("insert into ofMsgCollect (username,msgId,msgContent,className,createTime,collectSource) values(?,?,?,?,?,?)");
            pstmt.setString(1,username);
            pstmt.setString(2,msgId);
            pstmt.setString(3,msgContent);
            pstmt.setString(4,className);
            // createTime is epoch milliseconds, the unit the startTime and endTime filters compare
            // against.
            pstmt.setLong(5,System.currentTimeMillis());
            pstmt.setString(6, collectSource);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            Log.error("saveMsgCollect error,username:{},msgId:{},msgContent:{},className:{},error:{}",username,msgId,msgContent,className,e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
        // The same flag that makes listing join ofcollectmsg gates this call. It runs even when
        // the insert above failed, because the SQLException has already been caught.
        if (CollectMsgPropUtil.isCollectMsgEnable()) {
            CollectMsgUtil.saveMsgCollectMsg(msgId);
        }
    }
}
