/*
 * Searches one user's chat history within a single conversation and returns one page of messages
 * shaped for the client. searchHistoryMsg first picks the message and per-user visibility sources:
 * either a UNION ALL of the time-ranged shards or the single tables. It then builds one SQL string
 * whose form depends on the database type, keeping the bound values in sqlParams in placeholder
 * order. It optionally counts all matches and optionally turns a message id into the page holding
 * it, then wraps the query for paging and maps each row to a map carrying an opBody JSON object.
 * The two static type lists and getMsgTypeValueByName serve only that row mapping.
 */
package org.jivesoftware.openfire.plugin.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.cust.qmx.QMXUtil;
import com.zalmevel.msg.encrypt.EncryptUtil;
import com.zalmevel.util.logmanager.LogManagerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.plugin.util.DingUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistorySearchIQDao {
    private static final Logger logger = LoggerFactory.getLogger(HistorySearchIQDao.class);
    /**
     * Parses 19-character dateTime strings in the row loop; any other non-numeric length goes to
     * SDF_ALL, which also reads milliseconds.
     */
    private static SimpleDateFormat SDF_SIMPLE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat SDF_ALL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Row types whose stored fullAmount JSON is merged into opBody, together with
     * FULL_AMOUNT_TYPE; no query filters on this list.
     */
    public static final List<String> GRAY_BAR_TYPE = new ArrayList<>();
    static {
        GRAY_BAR_TYPE.add("RC:DizNtf");
        GRAY_BAR_TYPE.add("RC:InfoNtf");
        GRAY_BAR_TYPE.add("FW:InfoNtf");
        //投票创建消息
        GRAY_BAR_TYPE.add("RC:InfoNtfVote");
    }

    /**
     * 一些特殊消息类型，有别于其他
     */
    public static final List<String> FULL_AMOUNT_TYPE = new ArrayList<>();
    static {
        // Membership here has the same effect as GRAY_BAR_TYPE: these rows also get the fullAmount
        // merge in the row loop.
        FULL_AMOUNT_TYPE.add("RC:VcMsg");
        FULL_AMOUNT_TYPE.add("RC:LBSMsg");
    }
    /**
     * 通过关键字搜索指定分组下的聊天记录
     * @param loginUserId 登录用户ID(当前登录的用户ID)
     * @param fromUserId 请求的发言用户ID
     * @param targetId 请求的接收用户ID
     * @param targetType 请求的消息类型（1单聊、2群聊、9系统会话、)
     * @param pageNumber 请求页码
     * @param pageSize 请求记录数
     * @param startTime 指定查询的起始时间
     * @param endTime 指定查询的结束时间
     * @param keyword 关键字
     * @param msgType 消息类型（RC:TxtMsg,RC:ImgMsg,RC:VcMsg,RC:LBSMsg,FW:attachmentMsg,FW:PersonCardMsg,FW:CMDMsg/RC:CmdNtf,FW:richTextMsg,FW:LinkMsg,FW:NewsMsg,FW:CustomShareMsg,FW:VoIPMsg,FW:Extension_Msg,RC:PublicNoticeMsg）
     * @return
     */
    public Map<String,Object> searchHistoryMsg(String loginUserId, String fromUserId, String targetId, Integer targetType, Integer pageNumber, Integer pageSize, String startTime, String endTime, String keyword, String msgType, String dataId,String orderType,String senderId,Long totalCount,String fromResource) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> msgObj = new ArrayList<>();

        try {

            // One connection serves the count, page-number and main queries in turn, and the
            // finally block closes it.
            connection = DbConnectionManager.getConnection();

            // 分表路由：根据时间范围确定历史消息表
            String historyMsgFromClause;
            // With sharding on, the message source becomes a UNION ALL over only the shard tables
            // covering startTime to endTime. Every branch selects the same fixed column list so
            // the union lines up, and the outer query aliases the result as a.
            if (com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil.isShardingEnabled()) {
                List<String> tableNames = com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil.getShardTableNamesForTimeRange(startTime, endTime);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < tableNames.size(); i++) {
                    if (i > 0) sb.append(" UNION ALL ");
                    sb.append("select id,fromUserId,targetId,targetType,GroupId,classname,msgContentBak,extra,type,imageUri,dateTime,msgid,msgContent,fullAmount,updatetime,isdel from ").append(tableNames.get(i));
                }
                // The parentheses let the union stand where a table name would, so the same FROM
                // text works whether or not sharding is on.
                historyMsgFromClause = "(" + sb.toString() + ")";
            } else {
                historyMsgFromClause = "historyMsg";
            }

            String rightFromClause;
            if (com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil.isShardingEnabled()) {
                // The visibility rows are sharded separately and unioned the same way, but with
                // only the four columns the joins and filters use.
                List<String> rightTables = com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil.getShardTableNamesForTimeRange(startTime, endTime);
                StringBuilder rsb = new StringBuilder();
                for (int ri = 0; ri < rightTables.size(); ri++) {
                    if (ri > 0) rsb.append(" UNION ALL ");
                    rsb.append("select userId,msgId,isdel,datetime from ").append(rightTables.get(ri));
                }
                rightFromClause = "(" + rsb.toString() + ")";
            } else {
                rightFromClause = "Social_historyMsgRight";
            }

            String sql = "";
            // 按占位符顺序保存的绑定参数
            List<String> sqlParams = new ArrayList<>();
            // Only orderType "1" sorts ascending; null, blank or any other value sorts descending,
            // and the later ORDER BY follows the same rule.
            if(StringUtils.isNotBlank(orderType) && orderType.equals("1")){
                sql = "SELECT ROW_NUMBER() OVER(ORDER BY a.datetime ASC) AS rn,a.id,fromUserId,targetId,targetType,GroupId,classname,msgContent,extra,type,imageUri,a.dateTime,a.msgid,fullAmount FROM (select * from " + historyMsgFromClause + " h where groupId = ?)a inner JOIN (select * from " + rightFromClause + " r where userid = ?)b ON a.msgid = b.msgId  WHERE (b.isdel != 1 OR b.isdel IS NULL) ";
            }else{
                sql = "SELECT ROW_NUMBER() OVER(ORDER BY a.datetime DESC) AS rn,a.id,fromUserId,targetId,targetType,GroupId,classname,msgContent,extra,type,imageUri,a.dateTime,a.msgid,fullAmount FROM (select * from " + historyMsgFromClause + " h where groupId = ?)a inner JOIN (select * from " + rightFromClause + " r where userid = ?)b ON a.msgid = b.msgId  WHERE (b.isdel != 1 OR b.isdel IS NULL) ";
            }
            // Binds the userid placeholder inside the b subquery; groupid is inserted ahead of it
            // at index 0 below, giving [groupid, loginUserId].
            sqlParams.add(loginUserId);
            // Outside the Oracle-like list, only MySQL and PostgreSQL swap in the plain join. SQL
            // Server and any other type keep the ROW_NUMBER form, whose rn column is later used
            // for paging.
            if(!DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())&&!DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm)&&!DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st) && !DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc) && !DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob) && !DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs) ){
                if(DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())||DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
                    sql = "SELECT a.id,fromUserId,targetId,targetType,GroupId,classname,msgContent,extra,type,imageUri,a.dateTime,a.msgid,fullAmount FROM " + historyMsgFromClause + " a inner JOIN " + rightFromClause + " b ON a.msgid = b.msgId AND (b.isdel != 1 OR b.isdel IS NULL) WHERE groupid = ?";
                    // The plain join has a single placeholder, so the list is emptied and groupid
                    // becomes its only value for now.
                    sqlParams.clear();
                }
            }else{
                // Oracle, DM and the other listed types also use the plain join; their row numbers
                // come from rownum when paging is added.
                sql = "SELECT a.id,fromUserId,targetId,targetType,GroupId,classname,msgContent,extra,type,imageUri,a.dateTime,a.msgid,fullAmount FROM " + historyMsgFromClause + " a inner JOIN " + rightFromClause + " b ON a.msgid = b.msgId AND (b.isdel != 1 OR b.isdel IS NULL) WHERE groupid = ?";
                sqlParams.clear();
            }

            String groupid = "";

            // These target types key the conversation by both user ids; type 2 uses targetId
            // alone, and any other type leaves groupid empty.
            if ((targetType == 1 || targetType == 9 || targetType == 102 || targetType == 103 || targetType == 104 || targetType == 112)) {
                // Puts the smaller id first, ignoring case, so both directions give the same key:
                // fromUserId "bob" and targetId "alice" give "alice-bob", and so does the reverse.
                if(fromUserId.compareToIgnoreCase(targetId) >= 0){
                    groupid = targetId + "-" + fromUserId;
                }else {
                    groupid = fromUserId + "-" + targetId;
                }
            }else if (targetType == 2) {
                // For type 2 the conversation key is the target id itself, with no pairing of user
                // ids.
                groupid = targetId;
            }
            // groupid 始终是第一个占位符
            sqlParams.add(0, groupid);
            // SQL Server's form already filters userid inside the b subquery, so every other form
            // gets this condition plus a matching value at the end of the list.
            if (!DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
                sql += " AND b.userId = ?";
                sqlParams.add(loginUserId);
            }

            // A non-empty senderId limits results to that speaker; null or empty adds nothing.
            if(senderId != null && !senderId.isEmpty()){
                sql += " AND fromUserId = ?";
                sqlParams.add(senderId);
            }

            // 指定下回自定义查询的起始时间
            if(StringUtils.isNotBlank(startTime)) {
                sql += " AND a.dateTime >= ?";
                sqlParams.add(startTime);
            }

            // 指定下回自定义查询的结束时间
            if(StringUtils.isNotBlank(endTime)) {
                sql += " AND a.dateTime <= ?";
                sqlParams.add(endTime);
            }

            // 是否指定了关键词搜索
            if (null != keyword && !keyword.isEmpty()) {

                // DM converts msgContent with dbms_lob.substr before upper, so the comparison runs
                // on text; both sides are upper-cased for a case-insensitive match.
                if(DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm)){
                    sql += " AND upper(dbms_lob.substr(msgContent)) LIKE upper(?)";
                }else if(DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())||DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)){
                    // The Oracle-like types upper-case both sides, so the keyword matches
                    // regardless of case.
                    sql += " AND upper(msgContent) LIKE upper(?)";
                }else{
                    // Other databases compare as stored, so case handling is left to the column's
                    // own collation.
                    sql += " AND msgContent LIKE ?";
                }
                // The keyword is bound with wildcards on both sides, so it matches anywhere in the
                // content.
                sqlParams.add("%" + keyword + "%");
            }else{
                // Normalising null to "" lets the later keyword.equals("") checks run without a
                // null test.
                keyword = "";
            }

            // 是否指定了要搜索的消息类型
            if (StringUtils.isBlank(msgType)) {
                // 没有就是全部类型
                if (keyword.equals("")) {
                    // With neither type nor keyword given, the search covers this fixed set of
                    // displayable types.
                    sql += " AND classname IN ('RC:TxtMsg','RC:ImgMsg','RC:VcMsg','RC:LBSMsg','FW:attachmentMsg','FW:PersonCardMsg','FW:CMDMsg','FW:richTextMsg','FW:LinkMsg','FW:NewsMsg','FW:CustomShareMsg','FW:VoIPMsg','FW:Extension_Msg','RC:PublicNoticeMsg','FW:UniteMsg','RC:ExpMsg')";
                } else {
                    // With a keyword but no type list, only these text-bearing types are searched.
                    sql += " AND classname IN ('RC:TxtMsg','FW:attachmentMsg','FW:CustomShareMsg')";
                }
            } else {
                // Each comma-separated type is bound as its own parameter in order:
                // "RC:TxtMsg,RC:ImgMsg" becomes IN (?,?) with two values appended.
                String[] arrayMsgType = msgType.split(",");
                for (int i = 0; i < arrayMsgType.length; i++) {
                    sqlParams.add(arrayMsgType[i]);
                    arrayMsgType[i] = "?";
                }
                sql += " AND classname IN (" + StringUtils.join(arrayMsgType, ",") + ")";
            }

            // 查询过滤条件下的历史消息总数
            String sqlCount = "SELECT COUNT(1) AS totalCount FROM (" + sql + ") AS historyMsgFilterTable";
            // Oracle and these types take the derived-table alias without AS; all others keep the
            // AS form above.
            if(DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())||DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)){
                sqlCount = "SELECT COUNT(1) AS totalCount FROM (" + sql + ")historyMsgFilterTable";
            }
            // A caller that already knows the total passes a value of zero or more to skip this
            // query, while null or negative forces a recount. The count wraps sql before ORDER BY
            // and paging are appended, so the same sqlParams bind it.
            if(totalCount == null || totalCount < 0){
                preparedStatement = connection.prepareStatement(sqlCount);
                for (int i = 0; i < sqlParams.size(); i++) {
                    preparedStatement.setString(i + 1, sqlParams.get(i));
                }
                resultSet = preparedStatement.executeQuery();
                // COUNT returns a single row; the loop simply keeps its value.
                while (resultSet.next()) {
                    totalCount = resultSet.getLong("totalCount");
                }
                resultSet.close();
                preparedStatement.close();
            }

            // SQL Server gets no ORDER BY here because its order comes from the ROW_NUMBER window.
            // The Oracle-like types must sort here, because the rownum wrapper added at paging
            // numbers rows in the order the inner query returns them.
            if(DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm) ||  DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob) || DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())) {
                if(StringUtils.isNotBlank(orderType) && orderType.equals("1")){
                    sql += " ORDER BY a.datetime ASC";
                }else{
                    sql += " ORDER BY a.datetime DESC";
                }
            }

            // When a message id is given, the requested page number is replaced by the page that
            // holds that message.
            if(StringUtils.isNotBlank(dataId)){
                List<String> msgIdParams = new ArrayList<>();
                msgIdParams.add(groupid);
                // Counts visible messages in the same conversation whose id is at or above dataId
                // (at or below it when ascending), which is dataId's position in the list in the
                // requested order. It reuses the sender, time, keyword and type filters with its
                // own parameter list, and dataId must parse as an int.
                String msgIdSql = "SELECT COUNT(a.id) AS pageNumberCount FROM " + historyMsgFromClause + " a," + rightFromClause + " b WHERE groupid = ? AND a.msgid = b.msgId AND (b.isdel != 1 OR b.isdel IS NULL) AND a.id " + ((StringUtils.isNotBlank(orderType) && orderType.equals("1")) ? "<= " : ">= ") + Integer.parseInt(dataId);

                if(senderId != null && !senderId.isEmpty()){
                    msgIdSql += " AND fromUserId = ?";
                    msgIdParams.add(senderId);
                }

                // 指定下回自定义查询的起始时间
                if(StringUtils.isNotBlank(startTime)) {
                    msgIdSql += " AND a.dateTime >= ?";
                    msgIdParams.add(startTime);
                }

                // 指定下回自定义查询的结束时间
                if(StringUtils.isNotBlank(endTime)) {
                    msgIdSql += " AND a.dateTime <= ?";
                    msgIdParams.add(endTime);
                }

                if (!keyword.equals("")) {
                    if(DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm)){
                        msgIdSql += " AND upper(dbms_lob.substr(a.msgContent)) LIKE upper(?)";
                    }else if(DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())||DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)){
                        msgIdSql += " AND upper(a.msgContent) LIKE upper(?)";
                    }else{
                        msgIdSql += " AND a.msgContent LIKE ?";
                    }
                    msgIdParams.add("%" + keyword + "%");
                }

                // 是否指定了要搜索的消息类型
                if (StringUtils.isBlank(msgType)) {
                    // 没有就是全部类型
                    if (keyword.equals("")) {
                        msgIdSql += " AND classname IN ('RC:TxtMsg','RC:ImgMsg','RC:VcMsg','RC:LBSMsg','FW:attachmentMsg','FW:PersonCardMsg','FW:CMDMsg','FW:richTextMsg','FW:LinkMsg','FW:NewsMsg','FW:CustomShareMsg','FW:VoIPMsg','FW:Extension_Msg','RC:PublicNoticeMsg','FW:UniteMsg','RC:ExpMsg')";
                    } else {
                        //全文搜索一致仅搜索文本类型
                        msgIdSql += " AND a.classname IN ('RC:TxtMsg','FW:attachmentMsg','FW:CustomShareMsg')";
                    }
                } else {
                    String[] arrayMsgType = msgType.split(",");
                    for (int i = 0; i < arrayMsgType.length; i++) {
                        msgIdParams.add(arrayMsgType[i]);
                        arrayMsgType[i] = "?";
                    }
                    msgIdSql += " AND a.classname IN (" + StringUtils.join(arrayMsgType, ",") + ")";
                }

                // Unlike the main query, this count always adds the userId condition, even for SQL
                // Server.
                msgIdSql += " AND b.userId = ?";
                msgIdParams.add(loginUserId);

                // Starts at zero so that an empty result leaves the caller's pageNumber unchanged.
                Integer pageNumberCount = 0;
                preparedStatement = connection.prepareStatement(msgIdSql);

                for (int i = 0; i < msgIdParams.size(); i++) {
                    preparedStatement.setString(i + 1, msgIdParams.get(i));
                }

                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    pageNumberCount = resultSet.getInt("pageNumberCount");
                }
                resultSet.close();
                preparedStatement.close();
                if (pageNumberCount > 0) {
                    // Ceiling division of the position by the page size: 45 with pageSize 20 gives
                    // 2 + 1 = 3, while 40 gives exactly 2.
                    pageNumber = (pageNumberCount / pageSize) + ((pageNumberCount % pageSize) > 0 ? 1 : 0);
                }
            }

            // 分页
            if (pageNumber != null && pageSize != null) {
                // Paging bounds are concatenated as numbers, not placeholders, so sqlParams stays
                // aligned with the query. SQL Server filters on the rn column: page 3 of 20 keeps
                // rn 41 through 60.
                if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
                    sql = "SELECT * FROM (" + sql + ") AS pageTable WHERE rn BETWEEN " + ((pageNumber - 1) * pageSize + 1) + " AND " + pageNumber * pageSize;
                } else if(DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())||DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm)||DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)){
                    // rownum is assigned in an outer select over the already ordered query, and
                    // the range is applied one level further out, so page 3 of 20 keeps rn 41
                    // through 60.
                    sql = "SELECT * FROM (SELECT rownum as rn, pageTable.* FROM (" + sql + ")pageTable) WHERE rn BETWEEN " + ((pageNumber - 1) * pageSize + 1) + " AND " + pageNumber * pageSize;
                } else if(DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())){
                    // MySQL takes offset then count: page 3 of 20 gives LIMIT 40,20.
                    sql += " LIMIT " + ((pageNumber - 1) * pageSize) + "," + pageSize;
                } else if(DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())) {
                    // PostgreSQL takes count then offset: page 3 of 20 gives LIMIT 20 offset 40.
                    // Any other database type gets no paging clause.
                    sql += " LIMIT " + pageSize + " offset " + ((pageNumber - 1) * pageSize);
                }
            }
            if(LogManagerUtil.getInstance().isLogEnable()){
                logger.info("sql ========= :{}",sql);
            }
            // The final query binds the same ordered list the count query used, since paging added
            // no placeholders.
            preparedStatement = connection.prepareStatement(sql);
            for (int i = 0; i < sqlParams.size(); i++) {
                preparedStatement.setString(i + 1, sqlParams.get(i));
            }
            if(LogManagerUtil.getInstance().isLogEnable()){
                logger.info("historySearchDao sql ====start===== :{}",sql);
            }
            resultSet = preparedStatement.executeQuery();
            if(LogManagerUtil.getInstance().isLogEnable()){
                logger.info("historySearchDao sql ====end===== :{}",sql);
            }
            // Each row becomes a map with fromUserId, targetId, opBody and sendTime; opBody holds
            // the client-facing message fields.
            while (resultSet.next()) {
                Map<String, Object> map = new HashMap<>();
                map.put("fromUserId", resultSet.getString("fromUserId"));
                map.put("targetId", resultSet.getString("targetId"));
                String objectName = resultSet.getString("classname");
                JSONObject opBody = new JSONObject();
                opBody.put("objectName", objectName);
                // Maps the class name to a numeric code; see getMsgTypeValueByName.
                opBody.put("msgType", getMsgTypeValueByName(resultSet.getString("classname")));
                opBody.put("targetid", resultSet.getString("targetId"));
                // The stored target type is shifted down by one on output: a stored 2 is sent as
                // "1".
                opBody.put("targetType", String.valueOf(resultSet.getInt("targetType") - 1));
                opBody.put("toUserid", resultSet.getString("fromUserId"));
                opBody.put("chatdivid", resultSet.getString("targetId"));
                // timestamp carries the message id, not the row's time; the real time goes to
                // sendTime below.
                opBody.put("timestamp", resultSet.getString("msgid"));
                String msgContent = resultSet.getString("msgContent");
                // When encryption is enabled, content and extra are both decrypted, so everything
                // after this works on plain text.
                if (EncryptUtil.isEncryptEnable()) {
                    msgContent = EncryptUtil.decrypt(msgContent);
                }
                opBody.put("content",msgContent);
                opBody.put("imgUrl", resultSet.getString("imageUri"));
                opBody.put("dataId", String.valueOf(resultSet.getInt("id")));
                String extra = resultSet.getString("extra");
                if (EncryptUtil.isEncryptEnable()) {
                    extra = EncryptUtil.decrypt(extra);
                }
                opBody.put("extra", extra);

                // 修改 @我的消息的类型为文字，这样客户端会直接进行处理，不用再发送 CMDMsg
                if ("FW:CMDMsg".equals(objectName)) {
                    // Reads a ding id from the content and checks it against the requested
                    // fromUserId. When chechUserDing returns false, the content is replaced with
                    // getDingContent's text and the row is relabelled as RC:TxtMsg; otherwise it
                    // stays a CMDMsg.
                    DingUtil dingUtil = new DingUtil();
                    int ding_id = dingUtil.getDingIdByMessageContent(msgContent);
                    if(!dingUtil.chechUserDing(fromUserId, ding_id)){
                        String newContent = dingUtil.getDingContent(msgContent);
                        opBody.put("content", newContent);
                        opBody.put("objectName", "RC:TxtMsg");
                    }
                }
                if(GRAY_BAR_TYPE.contains(objectName) || FULL_AMOUNT_TYPE.contains(objectName)) {
                    //一些发创建群、退出群、定位等连接文本不变其他改变的消息类型
                    String fullAmount = resultSet.getString("fullAmount");
                    if(fullAmount != null && !fullAmount.isEmpty()) {
                        // Only keys not already in opBody are added, so the fields set above take
                        // precedence; merged values are stored as strings.
                        JSONObject fullAmountObj = JSONObject.parseObject(fullAmount);
                        for(String key: fullAmountObj.keySet()){
                            if(!opBody.containsKey(key)){
                                opBody.put(key,fullAmountObj.getString(key));
                            }
                        }
                    }
                }

                //判断是否是移动端QMX
                if(QMXUtil.isEnable(loginUserId) && "mobile".equals(fromResource)){
                    // For QMX users on mobile, image and attachment rows become text placeholders.
                    // The image URL and file id are blanked both in opBody and inside the parsed
                    // extra JSON, which is then re-serialised.
                    if("RC:ImgMsg".equals(objectName)){
                        opBody.put("objectName", "RC:TxtMsg");
                        opBody.put("content",QMXUtil.imgContent);
                        opBody.put("imgUrl","");
                        JSONObject jsonExtra = JSONObject.parseObject(extra);
                        jsonExtra.put("imgUrl","");
                        jsonExtra.put("fileid","");
                        opBody.put("extra", JSON.toJSONString(jsonExtra));
                    }
                    if("FW:attachmentMsg".equals(objectName)){
                        opBody.put("objectName", "RC:TxtMsg");
                        opBody.put("content",QMXUtil.fileContent);
                        opBody.put("imgUrl","");
                        JSONObject jsonExtra = JSONObject.parseObject(extra);
                        jsonExtra.put("imgUrl","");
                        jsonExtra.put("fileid","");
                        opBody.put("extra", JSON.toJSONString(jsonExtra));
                    }
                }

                map.put("opBody", opBody);
                String dateTime = resultSet.getString("dateTime");
                // A purely numeric dateTime is taken as epoch milliseconds. A 19-character value
                // is read as yyyy-MM-dd HH:mm:ss, and anything longer is read with milliseconds.
                // sendTime is sent as a string.
                Long tempTime = StringUtils.isNumeric(dateTime) ? Long.parseLong(dateTime) : (dateTime.length()==19?parseTime(SDF_SIMPLE, dateTime):parseTime(SDF_ALL, dateTime));
                map.put("sendTime", String.valueOf(tempTime));
                msgObj.add(map);
            }
        } catch (Exception e) {
            // Any failure is only logged; rows mapped before it are still returned, and totalCount
            // stays whatever it was at that point.
            logger.error("查询聊天记录发生异常:" + e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(resultSet, preparedStatement, connection);
        }

        // The result always carries these four keys; pageNumber may be the value derived from
        // dataId rather than the one passed in.
        result.put("searchedHistory", msgObj);
        result.put("pageNumber", pageNumber);
        result.put("pageSize", pageSize);
        result.put("totalCount", totalCount);

        return result;
    }

    private static long parseTime(SimpleDateFormat format, String text) throws ParseException {
        synchronized (format) {
            return format.parse(text).getTime();
        }
    }

    /**
     * 根据消息类型名称获取消息类型值
     *
     * @param name
     * @return
     */
    private int getMsgTypeValueByName(String name) {
        // The four listed names map to 1, 2, 3 and 8; every other name, including null, maps to 6.
        int result = 6;
        if ("RC:TxtMsg".equals(name)) {
            result = 1;
        } else if ("RC:ImgMsg".equals(name)) {
            result = 2;
        } else if ("RC:VcMsg".equals(name)) {
            result = 3;
        } else if ("RC:LBSMsg".equals(name)) {
            result = 8;
        }
        return result;
    }

    /**
     * 根据消息ID获取页码
     *
     * @param dataId
     * @return
     */
    private Integer getDataPageNumber(String dataId) {
        Integer result = null;
        if (StringUtils.isNotBlank(dataId)) {
            String historyMsgFromClause;
            String rightFromClause;
            if (com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil.isShardingEnabled()) {
                // No time range is given here, so every shard of both tables goes into the unions.
                List<String> tableNames = com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil.getAllShardTableNames();
                List<String> rightTableNames = com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil.getAllShardTableNames();
                StringBuilder sb = new StringBuilder();
                StringBuilder rsb = new StringBuilder();
                for (int i = 0; i < tableNames.size(); i++) {
                    if (i > 0) sb.append(" UNION ALL ");
                    sb.append("select id,fromUserId,targetId,targetType,GroupId,classname,msgContentBak,extra,type,imageUri,dateTime,msgid,msgContent,fullAmount,updatetime,isdel from ").append(tableNames.get(i));
                }
                for (int i = 0; i < rightTableNames.size(); i++) {
                    if (i > 0) rsb.append(" UNION ALL ");
                    rsb.append("select userId,msgId,isdel,datetime from ").append(rightTableNames.get(i));
                }
                historyMsgFromClause = "(" + sb.toString() + ")";
                rightFromClause = "(" + rsb.toString() + ")";
            } else {
                historyMsgFromClause = "historyMsg";
                rightFromClause = "Social_historyMsgRight";
            }
            String s = "SELECT COUNT(a.id) FROM " + historyMsgFromClause + " a," + rightFromClause + " b WHERE a.msgid = b.msgId AND (b.isdel != 1 OR b.isdel IS NULL) AND a.id >= " + Integer.parseInt(dataId);
        }
        return result;
    }
}
