/*
 * Builds and runs paged searches over stored chat history for a web view. One path queries the
 * history message table, or a UNION of its shard tables when sharding is on; the other goes
 * through the MegSearch full-text service. Both paths turn each hit into a flat map of string
 * fields. They decrypt stored content when encryption is enabled and pass text through
 * MsgDataMaskUtil before returning it. getSqlForSearchHistoryMsg builds the SQL and its
 * placeholders, and searchHistoryMsg must bind parameters in exactly that order for both the count
 * and the page query. Combined messages are resolved by reading a JSON list of msgIds from Redis
 * or ofunitemsginfo, then looking up each id across all shard tables.
 */
package org.jivesoftware.openfire.plugin.util.deleteHistorMsg;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.cache.redis.RedisPoolMgr;
import com.zalmevel.msg.encrypt.EncryptUtil;
import com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.group.GroupNotFoundException;
import org.jivesoftware.openfire.plugin.util.MsgDataMaskUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.fullsearch.interfaces.service.MegSearch;

/**
 * 展示网页端用户的聊天记录
 *
 */
public class SearchHistoryUtil {
    private static final Logger Log = LoggerFactory.getLogger(SearchHistoryUtil.class);

    /**
     * 查询用户聊天记录sql
     * @param startTime  开始时间
     * @param endTime    结束时间
     * @param fromUserIds 发送者id
     * @param searchMsg  搜索关键字
     * @param groupName  群名称
     * @param orderType  2.升序  其他降序
     * @return 总数sql与分页sql，时间范围为空时返回null
     */
    private String[] getSqlForSearchHistoryMsg(String startTime, String endTime ,String fromUserIds ,String searchMsg,
                                               String groupName,String orderType,String className , String toUserIds,
                                               String pageSize,String pageNumber,String groupId) {
        // Returns {count SQL, paged SQL}, or null when either time bound is null. Both queries
        // share one FROM and WHERE, so they take the same parameters in the same order: startTime,
        // endTime, each sender id, each target id, the keyword, className, group name pattern,
        // groupId. A filter that is absent adds no placeholder.
        String sql = "";
        String sqlCount="";
        // Columns for the page query; groupName here is the joined ofgroup description, not
        // a.targetId.
        String backSql=" fromUserId,targetId,targetType,className,imageUri,dateTime,extra,fullAmount,msgId,MsgContent,b.description as groupName";
        // 取分表数据源FROM
        String historyMsgFromClause;
        // With sharding on, the source is a derived table that UNION ALLs the shard tables
        // covering the time range. Every branch selects the same explicit column list so the union
        // lines up, e.g. tables T1 and T2 give (select ... from T1 UNION ALL select ... from T2).
        if (HistoryMsgShardUtil.isShardingEnabled()) {
            List<String> tableNames = HistoryMsgShardUtil.getShardTableNamesForTimeRange(startTime, endTime);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tableNames.size(); i++) {
                if (i > 0) sb.append(" UNION ALL ");
                sb.append("select id,fromUserId,targetId,targetType,GroupId,classname,msgContentBak,extra,type,imageUri,dateTime,msgid,msgContent,fullAmount,updatetime,isdel from ")
                  .append(tableNames.get(i));
            }
            historyMsgFromClause = "(" + sb.toString() + ")";
        } else {
            historyMsgFromClause = "historyMsg";
        }
        // The left join keeps private-chat rows, whose targetId matches no group, with a null
        // description; for group chats targetId is matched against ofgroup.groupName.
        String sqlFrom = " "+historyMsgFromClause+" a left join ofgroup b on a.targetId = b.groupName ";
        // Base filter: only targetType 1 or 2, and only rows not flagged deleted (isdel 0 or
        // null).
        String sqlWhere = " targetType in ('1','2') and ( a.isdel = 0 or a.isdel is null )";
        String sqlOrderBy = "";
        // 查询时间范围必填
        if(startTime!=null&&endTime!=null){
            // Both bounds are bound as strings and compared inclusively, so messages at either end
            // of the range are kept.
            sqlWhere += " and dateTime >= ? and dateTime <= ?";
            // A comma list becomes one placeholder per element, e.g. "u1,u2" gives fromUserId in
            // (?,?). String.split drops trailing empty strings, so "u1," gives one placeholder.
            // The binding code splits the same way, so the counts stay equal.
            if(fromUserIds!=null&&fromUserIds.contains(",")){
                String[] fromUserId = fromUserIds.split(",");
                sqlWhere += " and fromUserId in (";
                for (String userId : fromUserId) {
                    sqlWhere +="?,";
                }
                // Removes the comma left after the last placeholder before the list is closed.
                if(sqlWhere.endsWith(",")){
                    sqlWhere =sqlWhere.substring(0, sqlWhere.length()-1);
                }
                sqlWhere +=" )";
            }else if(fromUserIds!=null&&!fromUserIds.isEmpty()&&!fromUserIds.contains(",")){
                sqlWhere += " and fromUserId = ?";
            }
            // Target ids follow the same single-value or comma-list rule as sender ids, matched
            // against targetId.
            if(toUserIds!=null && toUserIds.contains(",")){
                String[] toUserId = toUserIds.split(",");
                sqlWhere += " and targetId in (";
                for (String userId : toUserId) {
                    sqlWhere +="?,";
                }
                if(sqlWhere.endsWith(",")){
                    sqlWhere =sqlWhere.substring(0, sqlWhere.length()-1);
                }
                sqlWhere +=" )";
            }else if(toUserIds!=null && !toUserIds.isEmpty()&&!toUserIds.contains(",")){
                sqlWhere += " and targetId = ? ";
            }
            if (searchMsg != null && !searchMsg.isEmpty()) {
                // The caller wraps the keyword in % when binding, making this a substring match on
                // msgContent.
                sqlWhere += " and msgContent like ? ";
            }
            // An explicit className replaces the built-in type whitelist. Without one, a keyword
            // narrows the whitelist to text, attachment and share types, and no keyword allows the
            // full list. Neither IN list adds a placeholder.
            if (className != null && !className.isEmpty()) {
                sqlWhere += " and classname = ? ";
            }else{
                if(searchMsg != null && !searchMsg.isEmpty()){
                    // 有关键词的聊天记录查询
                    sqlWhere +=" and classname IN ('RC:TxtMsg','FW:attachmentMsg','FW:CustomShareMsg') ";
                }else{
                    // 动态条件：不要任何查询条件显示全部
                    sqlWhere +=" and classname IN ('RC:TxtMsg','RC:ImgMsg','RC:VcMsg','RC:LBSMsg','FW:attachmentMsg','FW:PersonCardMsg','FW:richTextMsg','FW:LinkMsg','FW:NewsMsg','FW:CustomShareMsg','FW:VoIPMsg','FW:Extension_Msg','RC:PublicNoticeMsg','FW:UniteMsg')";
                }
            }
            // Group name is matched as a substring of ofgroup.description through the join; its
            // placeholder comes after className's in the binding order.
            if (groupName != null && !groupName.isEmpty()) {
                sqlWhere += "and b.description like ? ";
            }
            if (groupId != null && !groupId.isEmpty()) {
                sqlWhere += " and a.groupId = ? ";
            }
            // Only "2" sorts ascending; null or any other value sorts newest first.
            if(orderType!=null && "2".equals(orderType)){
                sqlOrderBy = " order by dateTime ";
            }else{
                sqlOrderBy = " order by dateTime Desc";
            }

            //总记录数
            sqlCount = "select count(1) as totalCount from"+sqlFrom+" where"+sqlWhere;

            //分页使用，不同类型的数据库使用不同的SQL
            if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
                // SQL Server numbers the rows inside the window function with the ORDER BY in
                // OVER(), and the outer paging query filters on that rn.
                sql = "select ROW_NUMBER() OVER("+sqlOrderBy+") AS rn," + backSql + " from" + sqlFrom + " where" + sqlWhere  ;
            } else if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) ||
                    DbConnectionManager.DatabaseType.dm.equals(DbConnectionManager.getDatabaseType()) ||
                    DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())||
                    DbConnectionManager.DatabaseType.st.equals(DbConnectionManager.getDatabaseType())||
                    DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)||
                    DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)||
                    DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)||
                    DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.postgresql)) {
                // The other listed databases put ORDER BY on the inner query, and paging is
                // wrapped around it below.
                sql = "select " + backSql + " from" + sqlFrom + " where" + sqlWhere  + sqlOrderBy;
            }

            // Page arguments are parsed just below, so a null or non-numeric pageNumber or
            // pageSize throws NumberFormatException out of this method.
            String sqlByPage = "";
            //页数
            int pageNo = Integer.parseInt(pageNumber);

            //页面大小
            int pageS = Integer.parseInt(pageSize);
            //格式化语句
            if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
                // Page window example: pageNumber 3 and pageSize 20 give rn BETWEEN 41 AND 60.
                sqlByPage = "SELECT * FROM (" + sql + ") AS pageTable WHERE rn BETWEEN " + ((pageNo - 1) * pageS + 1) + " AND " + (pageNo * pageS);
            } else if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) ||
                    DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm) ||
                    DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st)||
                    DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)||
                    DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)||
                    DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)) {
                // rownum is assigned outside the ordered query, which is nested one level deeper,
                // so rn follows the requested order; page 3 of 20 again keeps rn 41 to 60.
                sqlByPage = "SELECT * FROM (SELECT rownum as rn, pageTable.* FROM (" + sql + ")pageTable) WHERE rn BETWEEN " + ((pageNo - 1) * pageS + 1) + " AND " + (pageNo * pageS);
            }else if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())) {
                // MySQL takes offset then count: page 3 of 20 gives LIMIT 40,20.
                sqlByPage = sql + " LIMIT " + ((pageNo - 1) * pageS ) + "," +  pageS;
            }else if(DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
                // PostgreSQL takes count then offset: page 3 of 20 gives LIMIT 20 offset 40.
                sqlByPage = sql + " LIMIT " + pageS+ " offset " +((pageNo - 1) * pageS);
            }

            return new String[]{sqlCount,sqlByPage};
        }
        // Reached only when startTime or endTime is null.
        return null;
    }


    /**
     * Finds every group whose description contains groupName and returns their groupname values
     * comma-joined, e.g. rows g1 and g2 give "g1,g2". Returns an empty string when none match. On
     * SQLException the stack trace is printed and whatever was gathered so far is returned.
     */
    private String getGroup(String groupName){
        String groups="";
        //获取数据库连接
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            stmt = con.prepareStatement(" select groupname from ofgroup where description like ? ");
            stmt.setString(1, "%" + groupName + "%");
            rs = stmt.executeQuery();
            while (rs.next()) {
              String n = rs.getString("groupname");
              groups=groups+","+n;
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }finally{
            DbConnectionManager.closeConnection(rs, stmt, con);
        }
        // Each name is prefixed with a comma while accumulating, so the leading comma is stripped
        // here.
        if(groups.startsWith(",")){
            groups = groups.substring(1, groups.length());
        }
        if(groups.endsWith(",")){
            groups =groups.substring(0, groups.length()-1);
        }
        return groups;
    }


    /**
     * 通过微搜接口（MegSearch，schemaType=MSGSEARCH）查询聊天记录
     * orderType为1时按ID升序，其他降序
     */

    public Map<String,Object> searchHistoryMsgFromWeiSou(String startTime, String endTime ,String fromUserIds ,String searchMsg,
                                                         String groupName,String orderType,String className , String toUserIds,
                                                         String pageSize,String pageNumber,String groupId) {

        // Queries MegSearch with schemaType MSGSEARCH and maps each hit to the same field set as
        // searchHistoryMsg. Unlike the database path, no time range is required, and ascending
        // order is chosen by orderType "1" rather than "2".
        Map<String,Object> result = new HashMap<>();
        Map paramMap = new HashMap();
        paramMap.put("schemaType", "MSGSEARCH");
        if (null != pageNumber) {
            paramMap.put("pageNumber", pageNumber);
        }
        if (null != pageSize) {
            paramMap.put("pageSize", pageSize);
        }
        if (fromUserIds != null && !fromUserIds.isEmpty()) {
            paramMap.put("fromUserId", fromUserIds);
        }
        // A group name is resolved to matching group ids through getGroup; when no group matches
        // and no groupId is given, nothing can match and no search is made. An explicit groupId is
        // put afterwards under the same key, so groupId wins when both are given.
        if(groupName!=null && !groupName.isEmpty()){
            String groupids = getGroup(groupName);
            if(groupids != null && !groupids.isEmpty()){
                paramMap.put("groupId", groupids);
            }else if(groupId == null || groupId.isEmpty()){
                result.put("msgList",new ArrayList());
                result.put("pageNumber",pageNumber);
                result.put("pageSize",pageSize);
                result.put("totalCount",0);
                return result;
            }
        }
        if (groupId != null && !groupId.isEmpty()) {
            paramMap.put("groupId", groupId);
        }
        if (toUserIds != null && !toUserIds.isEmpty()) {
            paramMap.put("targetId", toUserIds);
        }
        if (StringUtils.isNotBlank(startTime)) {
            paramMap.put("startTime",startTime);
        }
        if (StringUtils.isNotBlank(endTime)) {
            paramMap.put("endTime", endTime);
        }
        if (StringUtils.isNotBlank(searchMsg)) {
            paramMap.put("keyword", searchMsg);
        }
        // The type whitelist mirrors the SQL path, three types with a keyword and the full list
        // without, passed as one comma-separated string.
        String msgType = null;
        if (searchMsg != null && !searchMsg.isEmpty()) {
            msgType = "RC:TxtMsg,FW:attachmentMsg,FW:CustomShareMsg";
        }else {
            msgType = "RC:TxtMsg,RC:ImgMsg,RC:VcMsg,RC:LBSMsg,FW:attachmentMsg,FW:PersonCardMsg,FW:richTextMsg,FW:LinkMsg,FW:NewsMsg,FW:CustomShareMsg,FW:VoIPMsg,FW:Extension_Msg,RC:PublicNoticeMsg,FW:UniteMsg";
        }
        paramMap.put("Classname",msgType);
        Map sortMap =new HashMap();
        // Sorting is on ID: "true" (ascending) when orderType is "1", "false" otherwise, including
        // null.
        if (StringUtils.isNotBlank(orderType)&&orderType.equals("1")) {
            sortMap.put("ID", "true");
        }else{
            sortMap.put("ID", "false");
        }
        Map aggMap =new HashMap();
        Map<String, Object> weiSouMap =
                MegSearch.search(paramMap, sortMap, aggMap);
        List historyMsgList =new ArrayList();
        // Without a result key the message list stays empty, but the paging fields below are still
        // read from the response.
        if(weiSouMap!=null&&weiSouMap.containsKey("result")){
            List<Map<String,Object>> listResult=(List<Map<String, Object>>) weiSouMap.get("result");
            for(Map<String,Object> map:listResult){
                Map<String,String> msgMap =new HashMap<>();
                // fromUserId and objectName are read with toString, so each hit must carry them.
                // The other fields are plain casts that may be null, and defaultIfEmpty turns
                // those into "".
                String fromUserId=map.get("fromUserId").toString();
                String className1=(String)map.get("objectName").toString();
                String imageUrl=(String) map.get("imageUrl");
                String dateTime=(String) map.get("dateTime");
                String msgContent=(String) map.get("content");
                String groupname = null;
                String targetType = (String) map.get("targetType");
                String t = (String) map.get("groupId");
                // For group messages (targetType "2"), groupId names the group and its description
                // becomes groupName; a missing group leaves groupName empty. For other messages, t
                // is replaced by the hit's targetid, so the groupId field holds the peer.
                if ("2".equals(targetType)) {
                    try {
                        groupname = GroupManager.getInstance().getGroup(t).getDescription();
                    } catch (GroupNotFoundException e) {
                        e.printStackTrace();
                    }
                }else{
                    t = (String) map.get("targetid");
                }
                String extra = (String) map.get("extra");
                String fullAmount = "";
                String msgId = (String) map.get("msgId");
                msgMap.put("fromUserId", StringUtils.defaultIfEmpty(fromUserId, ""));
                msgMap.put("groupId", StringUtils.defaultIfEmpty(t, ""));
                msgMap.put("msgType", StringUtils.defaultIfEmpty(className1, ""));
                msgMap.put("imageUrl", StringUtils.defaultIfEmpty(imageUrl, ""));
                msgMap.put("dateTime", StringUtils.defaultIfEmpty(dateTime, ""));

                //进行敏感数据屏蔽
                if (!className1.equals("RC:ImgMsg") && !className1.equals("RC:LBSMsg") && !className1.equals("RC:VcMsg")) {
                    msgContent = MsgDataMaskUtil.getInstance().msgDataMask(msgContent);
                }
                msgMap.put("msgContent", StringUtils.defaultIfEmpty(msgContent, ""));
                msgMap.put("groupName", StringUtils.defaultIfEmpty(groupname, ""));
                msgMap.put("targetType", StringUtils.defaultIfEmpty(targetType, ""));
                msgMap.put("extra", StringUtils.defaultIfEmpty(extra, ""));

                // Masks only the poi field of a location message's JSON and leaves the rest
                // unchanged. Nothing happens when the JSON has no poi or does not parse to an
                // object.
                if(className1.equals("RC:LBSMsg")){
                    //位置信息消息进行屏蔽
                    JSONObject fullAmountJson = JSONObject.parseObject(fullAmount);
                    if(fullAmountJson != null && fullAmountJson.containsKey("poi")){
                        String poi = fullAmountJson.getString("poi");
                        poi = MsgDataMaskUtil.getInstance().msgDataMask(poi);
                        fullAmountJson.put("poi",poi);
                        fullAmount = fullAmountJson.toString();
                    }

                }

                msgMap.put("fullAmount", StringUtils.defaultIfEmpty(fullAmount, ""));
                msgMap.put("msgId", StringUtils.defaultIfEmpty(msgId, ""));
                historyMsgList.add(msgMap);
            }
        }
        // Paging values echo what the search service returned, with its count reported as
        // totalCount.
        result.put("msgList",historyMsgList);
        result.put("pageNumber",weiSouMap.get("pageNumber"));
        result.put("pageSize",weiSouMap.get("pageSize"));
        result.put("totalCount",weiSouMap.get("count"));
        return result;
    }


    /**
     * 查询用户的聊天信息列表
     */
    public Map<String,Object> searchHistoryMsg(String startTime, String endTime ,String fromUserIds ,String searchMsg,
                                               String groupName,String orderType,String className , String toUserIds,
                                               String pageSize,String pageNumber,String groupId){
        // Runs the count query and then the page query on one connection.
        // getSqlForSearchHistoryMsg returns null unless both startTime and endTime are given, so
        // both bounds are required here.
        Map<String,Object> result = new HashMap<>();
        // 第一条SQL获取SQL记录总条数
        String[] sqls = getSqlForSearchHistoryMsg(startTime,endTime,fromUserIds,
                searchMsg,groupName ,orderType,className, toUserIds,pageSize,pageNumber,groupId );
        String sqlCount = sqls[0];
        //获取数据库连接
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sqlCount);
            int i = 0;
            // Binding order must match the placeholder order built in getSqlForSearchHistoryMsg
            // exactly. A filter added there needs its binding at the same position here and in the
            // page query below.
            pstmt.setString(++i,startTime);
            pstmt.setString(++i,endTime);
            if(fromUserIds!=null&&fromUserIds.contains(",")){
                String[] fromUserId = fromUserIds.split(",");
                for (String userId : fromUserId) {
                    pstmt.setString(++i,userId);
                }
            }else if(fromUserIds!=null&&!fromUserIds.isEmpty()&&!fromUserIds.contains(",")){
                pstmt.setString(++i,fromUserIds);
            }
            if(toUserIds!=null && toUserIds.contains(",")){
                String[] toUserId = toUserIds.split(",");
                for (String userId : toUserId) {
                    pstmt.setString(++i,userId);
                }
            }else if(toUserIds!=null && !toUserIds.isEmpty()&&!toUserIds.contains(",")){
                pstmt.setString(++i,toUserIds);
            }
            if(searchMsg!=null&&!searchMsg.isEmpty()){
                // The keyword is wrapped as %keyword% for the LIKE substring match.
                pstmt.setString(++i,"%"+searchMsg+"%");
            }
            if (className != null && !className.isEmpty()) {
                pstmt.setString(++i,className);
            }
            if (groupName != null && !groupName.isEmpty()) {
                pstmt.setString(++i,"%"+groupName+"%");
            }
            if (groupId != null && !groupId.isEmpty()) {
                pstmt.setString(++i,groupId);
            }
            rs = pstmt.executeQuery();
            // The count query yields one row; its value is kept as a string.
            while(rs.next()){
                String totalCount = rs.getString("totalCount");
                result.put("totalCount", totalCount);
            }
            // Closes the count statement and result set before the variables are reused; the
            // connection stays open for the page query.
            DbConnectionManager.closeStatement(rs, pstmt);

            // 第二条SQL获取用户聊天记录
            String sql = sqls[1];
            pstmt = con.prepareStatement(sql);
            int j =0;
            // Same bindings as the count query and in the same order, since both statements share
            // one WHERE clause.
            pstmt.setString(++j,startTime);
            pstmt.setString(++j,endTime);
            if(fromUserIds!=null&&fromUserIds.contains(",")){
                String[] fromUserId = fromUserIds.split(",");
                for (String userId : fromUserId) {
                    pstmt.setString(++j,userId);
                }
            }else if(fromUserIds!=null&&!fromUserIds.isEmpty()&&!fromUserIds.contains(",")){
                pstmt.setString(++j,fromUserIds);
            }
            if(toUserIds!=null && toUserIds.contains(",")){
                String[] toUserId = toUserIds.split(",");
                for (String userId : toUserId) {
                    pstmt.setString(++j,userId);
                }
            }else if(toUserIds!=null && !toUserIds.isEmpty()&&!toUserIds.contains(",")){
                pstmt.setString(++j,toUserIds);
            }
            if(searchMsg!=null&&!searchMsg.isEmpty()){
                pstmt.setString(++j,"%"+searchMsg+"%");
            }
            if (className != null && !className.isEmpty()) {
                pstmt.setString(++j,className);
            }
            if (groupName != null && !groupName.isEmpty()) {
                pstmt.setString(++j,"%"+groupName+"%");
            }
            if (groupId != null && !groupId.isEmpty()) {
                pstmt.setString(++j,groupId);
            }
            rs = pstmt.executeQuery();

            List<Map<String,String>> historyMsgList =new ArrayList<>();
            while(rs.next()){
                Map<String,String> msgMap =new HashMap<>();
                String fromUserId = rs.getString("fromUserId");
                String groupIdstt = rs.getString("targetId");
                String msgType = rs.getString("className");
                String imageUrl = rs.getString("imageUri");
                String dateTime = rs.getString("dateTime");
                String msgContent = rs.getString("MsgContent");
                String groupname = rs.getString("groupName");
                String targetType = rs.getString("targetType");
                String extra = rs.getString("extra");
                String fullAmount = rs.getString("fullAmount");
                // Stored content, extra and fullAmount are decrypted first, so the masking below
                // works on plaintext.
                if (EncryptUtil.isEncryptEnable()) {
                    msgContent = EncryptUtil.decrypt(msgContent);
                    extra = EncryptUtil.decrypt(extra);
                    fullAmount = EncryptUtil.decrypt(fullAmount);
                }
                String msgId = rs.getString("msgId");
                msgMap.put("fromUserId", StringUtils.defaultIfEmpty(fromUserId, ""));
                msgMap.put("groupId", StringUtils.defaultIfEmpty(groupIdstt, ""));
                msgMap.put("msgType", StringUtils.defaultIfEmpty(msgType, ""));
                msgMap.put("imageUrl", StringUtils.defaultIfEmpty(imageUrl, ""));
                msgMap.put("dateTime", StringUtils.defaultIfEmpty(dateTime, ""));

                //进行敏感数据屏蔽
                if (!msgType.equals("RC:ImgMsg") && !msgType.equals("RC:LBSMsg") && !msgType.equals("RC:VcMsg")) {
                    msgContent = MsgDataMaskUtil.getInstance().msgDataMask(msgContent);
                }
                msgMap.put("msgContent", StringUtils.defaultIfEmpty(msgContent, ""));
                msgMap.put("groupName", StringUtils.defaultIfEmpty(groupname, ""));
                msgMap.put("targetType", StringUtils.defaultIfEmpty(targetType, ""));
                msgMap.put("extra", StringUtils.defaultIfEmpty(extra, ""));

                if(msgType.equals("RC:LBSMsg")){
                    //位置信息消息进行屏蔽
                    JSONObject fullAmountJson = JSONObject.parseObject(fullAmount);
                    // Location messages keep their JSON but with the poi value masked.
                    if(fullAmountJson != null && fullAmountJson.containsKey("poi")){
                        String poi = fullAmountJson.getString("poi");
                        poi = MsgDataMaskUtil.getInstance().msgDataMask(poi);
                        fullAmountJson.put("poi",poi);
                        fullAmount = fullAmountJson.toString();
                    }

                }

                msgMap.put("fullAmount", StringUtils.defaultIfEmpty(fullAmount, ""));
                msgMap.put("msgId",StringUtils.defaultIfEmpty(msgId, ""));
                historyMsgList.add(msgMap);
            }
            // pageSize and pageNumber echo the caller's input strings.
            result.put("msgList",historyMsgList);
            result.put("pageSize",pageSize);
            result.put("pageNumber",pageNumber);
        }catch (Exception e){
            // Any failure is logged with the search arguments, and the partly filled map is
            // returned, which may hold totalCount without msgList.
            Log.error("searchHistoryMsg error :{} ,startTime:{},endTime:{},fromUserIds:{},searchMsg:{},groupName:{},orderType:{},pageSize:{},pageNumber:{}"
                    ,e.getMessage(),startTime,endTime,fromUserIds,searchMsg,groupName,orderType,pageSize,pageNumber);
            return result;
        }finally {
            // Runs on normal and error exits, closing the page query's result set and statement
            // along with the connection.
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        return result;
    }

    /**
     * Expands a combined message into its member messages, in the order of the stored id list. Ids
     * whose message is missing or flagged deleted are logged and skipped rather than failing the
     * call.
     */
    public Map<String,Object> searchUniteMsg(String uniteMsgId) {
        // 根据uniteMsgId查询批量消息msgId
        List<String> msgIdList = getUniteMsgIds(uniteMsgId);

        List<Map<String,String>> msgList =new ArrayList<>();
        for (String msgId:msgIdList){
            Map<String, String> resultMap = getMsgById(msgId);
            if(resultMap == null||resultMap.isEmpty()){
                Log.warn("searchUniteMsg msg is del or null,msgId:{}",msgId);
                continue;
            }
            msgList.add(resultMap);
        }
        Map<String,Object> result = new HashMap<>();
        result.put("msgList",msgList);
        return result;
    }

    /**
     * Searches every shard table for msgId and returns the first table's match as a field map.
     * Returns an empty map when no table has it or on error.
     */
    private Map<String, String> getMsgById(String msgId) {
        Map<String, String> result = new HashMap<>();
        //获取数据库连接
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            // 逐个分表查找，找到即返回
            List<String> tableNames = HistoryMsgShardUtil.getAllShardTableNames();
            for (String name : tableNames) {
                // A match in the previous table ends the search; the return still passes through
                // finally, which closes the connection.
                if (!result.isEmpty()) {
                    return result;
                }
                // Releases the previous table's statement and result set before preparing the next
                // one; on the first pass both are still null.
                DbConnectionManager.closeStatement(pstmt);
                DbConnectionManager.closeResultSet(rs);
                // The table name is concatenated because it cannot be a placeholder. Rows with
                // isdel 1 are excluded, and the type list has the same members as the full
                // whitelist of the SQL search.
                pstmt = con.prepareStatement("select * from "+name+" where msgId = ? and classname IN ('RC:TxtMsg','FW:attachmentMsg','FW:CustomShareMsg','RC:TxtMsg','RC:ImgMsg','RC:VcMsg','RC:LBSMsg','FW:attachmentMsg','FW:PersonCardMsg','FW:richTextMsg','FW:LinkMsg','FW:NewsMsg','FW:CustomShareMsg','FW:VoIPMsg','FW:Extension_Msg','RC:PublicNoticeMsg','FW:UniteMsg') and (isdel != 1 or isdel is null)  ");
                pstmt.setString(1, msgId);
                rs = pstmt.executeQuery();

                // If several rows in one table share msgId, later rows overwrite the earlier
                // values in result.
                while (rs.next()) {
                    String fromUserId = rs.getString("fromUserId");
                    String groupId = rs.getString("targetId");
                    String msgType = rs.getString("className");
                    String imageUrl = rs.getString("imageUri");
                    String dateTime = rs.getString("dateTime");
                    String msgContent = rs.getString("MsgContent");
                    String targetType = rs.getString("targetType");
                    String extra = rs.getString("extra");
                    String fullAmount = rs.getString("fullAmount");
                    if (EncryptUtil.isEncryptEnable()) {
                        msgContent = EncryptUtil.decrypt(msgContent);
                        extra = EncryptUtil.decrypt(extra);
                        fullAmount = EncryptUtil.decrypt(fullAmount);
                    }

                    String groupName = "";
                    // Only group messages get a group name; a missing group is logged and leaves
                    // it empty.
                    if("2".equals(targetType)){
                        GroupManager groupManager=GroupManager.getInstance();
                        try{
                            Group group = groupManager.getGroup(groupId);
                            groupName = group.getDescription();
                        }catch (GroupNotFoundException e){
                            Log.error("searchGroup group not found. groupId:{},msgId:{}",groupId,msgId);
                        }
                    }
                    result.put("fromUserId", StringUtils.defaultIfEmpty(fromUserId, ""));
                    result.put("groupId", StringUtils.defaultIfEmpty(groupId, ""));
                    result.put("msgType", StringUtils.defaultIfEmpty(msgType, ""));
                    result.put("imageUrl", StringUtils.defaultIfEmpty(imageUrl, ""));
                    result.put("dateTime", StringUtils.defaultIfEmpty(dateTime, ""));
                    result.put("msgContent", StringUtils.defaultIfEmpty(msgContent, ""));
                    result.put("groupName", StringUtils.defaultIfEmpty(groupName, ""));
                    result.put("targetType", StringUtils.defaultIfEmpty(targetType, ""));
                    result.put("extra", StringUtils.defaultIfEmpty(extra, ""));
                    result.put("fullAmount", StringUtils.defaultIfEmpty(fullAmount, ""));
                    // msgId is echoed from the argument rather than read from the row.
                    result.put("msgId", msgId);
                }
            }
        } catch (Exception e) {
            Log.error("getMsgById.error:{} ,msgId:{}", e.getMessage(), msgId);
            return result;
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        return result;
    }

    /**
     * Returns the msgIds of a combined message, read as a JSON array from Redis under "uinteMsg:"
     * plus the id. Falls back to ofunitemsginfo when there is no Redis instance or no value.
     */
    private static List<String> getUniteMsgIds(String uniteMsgId) {
        List<String> list = new ArrayList<>();
        RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
        String strValue = null;
        if(redisPoolMgr!=null){
            strValue = redisPoolMgr.get("uinteMsg:" + uniteMsgId);
        }
        // On a Redis miss the table is read; with several rows the last one read wins, and a query
        // error leaves strValue null.
        if(strValue == null||strValue.isEmpty()) {
            //获取数据库连接
            Connection con = null;
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                con = DbConnectionManager.getConnection();
                pstmt = con.prepareStatement("select * from ofunitemsginfo where uniteMsgId = ? ");
                pstmt.setString(1, uniteMsgId);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    strValue = rs.getString("msgIds");
                }
            } catch (SQLException e) {
                Log.error("getUniteMsgIds .error :{} ,uniteMsgId : {}", e.getMessage(), uniteMsgId);
            } finally {
                DbConnectionManager.closeConnection(rs, pstmt, con);
            }
        }
        //解析数据库json值
        JSONArray jsonList = JSONArray.parseArray(strValue);
        // A null or empty value parses to null, giving an empty list.
        if (jsonList == null) {
            return list;
        }
        // 循环json直接放到列表里
        for (Object s:jsonList){
            // Each element is cast to String, so the stored array must hold string ids, e.g.
            // ["m1","m2"] gives m1 then m2.
            list.add((String) s);
        }
        return list;
    }
}
