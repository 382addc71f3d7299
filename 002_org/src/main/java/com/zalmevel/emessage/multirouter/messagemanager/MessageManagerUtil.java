/*
 * Builds and runs paged searches over a user's recent conversations in social_IMRecentConver, one
 * for group chats and one for one-to-one chats, and returns each page as a map. Each method first
 * assembles SQL fragments that differ by filter type and by the database reported by
 * DbConnectionManager. It then runs a count query and a paged query on the same connection. Both
 * statements bind parameters in the same order as the placeholders were appended. Errors are
 * logged, not thrown, so callers always get a map holding conversations, pageSize, pageNumber and
 * id.
 */
package com.zalmevel.emessage.multirouter.messagemanager;

import com.zalmevel.util.ServerInfo;
import com.zalmevel.util.logmanager.LogManagerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless static helpers; every call opens and closes its own connection, so the methods can be
 * called concurrently without shared state besides the logger.
 */
public class MessageManagerUtil {
    private static final Logger Log = LoggerFactory.getLogger(MessageManagerUtil.class);

    /**
     * Returns group conversations of userId, newest first, filtered by serachType: "3" still a
     * member, "4" creator and member, "5" member but not creator, "6" left, "7" dissolved; any
     * other value applies only the user and name filters. totalCount is put only when the count
     * query yields a row, so it is absent if that query fails.
     */
    public static Map<String,Object> searchMessage4GroupChat(int pageSize , int pageNumber, String userId, String searchGroupName,
        String serachType){

        Map<String,Object> result = new HashMap<>();

        // groupMemberSize counts only ofgroupuser rows whose isdel is null or '0', so removed
        // members are excluded from the size.
        String sqlBack = " a.targetType,a.lasttime,b.groupIconUrl,b.description,b.groupname,b.secretGroupType as secretGroupType,(select count(1) from ofgroupuser where ofgroupuser.groupName = b.groupName and (ofgroupuser.isdel is null or ofgroupuser.isdel = '0') ) as groupMemberSize ";
        // Left join keeps conversations whose group row is missing, but the secretGroupType
        // condition in the where clause still applies to the joined columns.
        String sqlFrom = " social_IMRecentConver a left join ofgroup b on a.targetId = b.groupname ";
        // Only group conversations (targetType '1') are searched, and groups whose secretGroupType
        // is '1' are always excluded, whatever serachType is.
        String sqlWhere = " a.userid = ? and a.targetType = '1' and ( b.secretGroupType is null or b.secretGroupType <> '1' )";
        /** 查询条件是否有组名 */
        if(searchGroupName != null && !searchGroupName.isEmpty()) {
            // The match is on description, which is returned as groupName, while b.groupname is
            // returned as groupId; the bound value is wrapped in % on both sides.
            sqlWhere += " and b.description like ? ";
        }
        /** 3 仍在其中的群*/
        if("3".equals(serachType)){
            // Membership is checked against ofGroupUser.username, which is bound later as the
            // lowercased "userId|SYSTEM_UDID", not the bare userId used for a.userid.
            sqlWhere += " and (b.deleteGroup is null or b.deleteGroup = 'false') and EXISTS (select 1 from ofGroupUser where groupName = b.groupName and username = ? and (isdel is null or isdel = '0') ) ";
        }
        /** 4 群主*/
        else if("4".equals(serachType)){
            // Two placeholders here, createUser then username, both bound to the same lowercased
            // composite id, so the binding block must set two values for type "4".
            sqlWhere += " and (b.deleteGroup is null or b.deleteGroup = 'false') and b.createUser = ? and EXISTS (select 1 from ofGroupUser where groupName = b.groupName and username = ? and (isdel is null or isdel = '0') ) ";

        }
        /** 5 群成员*/
        else if("5".equals(serachType)){
            // createUser may be null, which counts as "not the creator", so groups without a
            // recorded creator appear under type "5".
            sqlWhere += " and (b.deleteGroup is null or b.deleteGroup = 'false') and (b.createUser is null or b.createUser <> ?) and EXISTS (select 1 from ofGroupUser where groupName = b.groupName and username = ? and (isdel is null or isdel = '0')) ";
        }
        /** 6 已退出群*/
        else if("6".equals(serachType)){
            // NOT EXISTS keeps groups that are not dissolved but where the user has no active
            // membership row, meaning isdel is set to a value other than '0'.
            sqlWhere += " and (b.deleteGroup is null or b.deleteGroup = 'false') and NOT EXISTS (select 1 from ofGroupUser where groupName = b.groupName and username = ? and (isdel is null or isdel = '0') ) ";
        }
        /** 7 已解散群*/
        else if("7".equals(serachType)){
            // Type "7" adds no placeholder, so the binding blocks below have no branch for it.
            sqlWhere += " and b.deleteGroup = 'true' ";
        }

        List<Map<String,String>> conversations=new ArrayList<>();

        String sqlOrderBy=" order by a.lasttime desc ";

        String sql="";
        // The count query reuses the same from and where text, so it needs exactly the same bind
        // sequence as the page query.
        String sqlCount= "select count(1) as totalCount from"+sqlFrom+" where"+sqlWhere;

        if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
            // SQL Server numbers rows with ROW_NUMBER ordered by lasttime, and the outer page
            // query filters on that rn column instead of a trailing order by.
            sql = "select ROW_NUMBER() OVER("+sqlOrderBy+") AS rn,"+ sqlBack +" from"+sqlFrom+" where"+sqlWhere;
        }else if(DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
            || DbConnectionManager.DatabaseType.dm.equals(DbConnectionManager.getDatabaseType())
            || DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())
            || DbConnectionManager.DatabaseType.st.equals(DbConnectionManager.getDatabaseType())
            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)
            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)
            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)) {
            sql= "select " + sqlBack + " from" + sqlFrom + " where" + sqlWhere + sqlOrderBy;
        }else if(DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
            sql= "select " + sqlBack + " from" + sqlFrom + " where" + sqlWhere + sqlOrderBy;
        }

        String sqlByPage = "";

        if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
            // Rows are numbered from 1, so page 3 of size 10 gives rn BETWEEN 21 AND 30.
            sqlByPage = "SELECT * FROM (" + sql + ") AS pageTable WHERE rn BETWEEN " + ((pageNumber-1)*pageSize+1) + " AND " + pageNumber * pageSize;
        }else if(DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm)
            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st)
            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)
            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)
            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)) {
            // rownum is assigned over the already ordered inner query, which keeps the numbering
            // in lasttime order; pageNumber 1 and pageSize 20 give rows 1 to 20.
            sqlByPage = "SELECT * FROM (SELECT rownum as rn, pageTable.* FROM (" + sql + ")pageTable) WHERE rn BETWEEN " + ((pageNumber-1)*pageSize+1) + " AND " + pageNumber * pageSize;
        }else if(DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())){
            // MySQL takes offset then count: page 3 of size 10 yields LIMIT 20,10.
            sqlByPage = sql + " LIMIT " + (pageNumber-1) * pageSize + "," + pageSize;
        }else if(DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
            // PostgreSQL takes count then offset: page 3 of size 10 yields LIMIT 10 offset 20.
            sqlByPage = sql + " LIMIT " + pageSize + " offset " + (pageNumber-1) * pageSize;
        }

        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            con=DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sqlCount);
            int i1=0;
            // Bind order must follow the order fragments were appended to sqlWhere: a.userid, then
            // the optional name pattern, then the type-specific ids.
            pstmt.setString(++i1,userId);

            if(searchGroupName != null && !searchGroupName.isEmpty()) {
                pstmt.setString(++i1, "%" + searchGroupName + "%");
            }

            /** 3 仍在其中的群*/
            if("3".equals(serachType)){
                // Group membership rows store the user as "userId|SYSTEM_UDID" in lowercase, so
                // userId "Alice" is bound as "alice|" followed by the lowercased id.
                pstmt.setString(++i1,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
            }
            /** 4 群主*/
            else if("4".equals(serachType)){
                pstmt.setString(++i1,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
                pstmt.setString(++i1,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
            }
            /** 5 群成员*/
            else if("5".equals(serachType)){
//                群聊中非群主，群成员
                pstmt.setString(++i1,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
                pstmt.setString(++i1,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
            }
            /** 6 已退出群*/
            else if("6".equals(serachType)){
                pstmt.setString(++i1,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
            }
            // The count query returns a single row, so the loop stores totalCount at most once.
            rs = pstmt.executeQuery();
            while (rs.next()) {
                result.put("totalCount",rs.getInt("totalCount"));
            }
            // Only the result set and statement are closed here; the connection stays open for the
            // page query and is released in finally.
            DbConnectionManager.closeStatement(rs, pstmt);

            // This block repeats the count query's bindings exactly; changing one without the
            // other makes the two queries disagree on parameters.
            pstmt = con.prepareStatement(sqlByPage);
            int i=0;
            pstmt.setString(++i,userId);

            if(searchGroupName != null && !searchGroupName.isEmpty()) {
                pstmt.setString(++i, "%" + searchGroupName + "%");
            }

            /** 3 仍在其中的群*/
            if("3".equals(serachType)){
                pstmt.setString(++i,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
            }
            /** 4 群主*/
            else if("4".equals(serachType)){
                pstmt.setString(++i,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
                pstmt.setString(++i,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
            }
            /** 5 群成员*/
            else if("5".equals(serachType)){
//                群聊中非群主，群成员
                pstmt.setString(++i,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
                pstmt.setString(++i,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
            }
            /** 6 已退出群*/
            else if("6".equals(serachType)){
                pstmt.setString(++i,(userId + "|" + ServerInfo.SYSTEM_UDID).toLowerCase());
            }

            rs = pstmt.executeQuery();
            while (rs.next()) {
                Map<String,String> conversation=new HashMap<>();
                conversation.put("targetType",rs.getString("targetType"));
                conversation.put("groupIconUrl",rs.getString("groupIconUrl"));
                // The key names swap on purpose relative to the columns: the readable description
                // becomes groupName, and the internal groupname becomes groupId.
                conversation.put("groupName",rs.getString("description"));
                conversation.put("groupId",rs.getString("groupName"));
                conversation.put("groupMemberSize",rs.getString("groupMemberSize"));

                String secretGroupType = rs.getString("secretGroupType");
                /** 为null或空时,默认处理为 0 */
                if(secretGroupType == null || secretGroupType.isEmpty()){
                    // A null or empty secretGroupType is reported as "0", so callers never receive
                    // null for this key.
                    secretGroupType = "0";
                }
                conversation.put("secretGroupType",secretGroupType);

                conversations.add(conversation);
            }
        } catch (Exception e) {
            // Any failure, including a bad database type, is only logged; the method still returns
            // the partial result built so far.
            Log.error("searchMessage4GroupChat ,error :{} ,{},sql:{},sqlByPage:{} " , e.getMessage(), e,sqlCount,sqlByPage);
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        // These keys are added after finally, so they are present even when a query failed.
        result.put("conversations",conversations);
        result.put("pageSize",pageSize);
        result.put("pageNumber",pageNumber);
        result.put("id",userId);

        return result;
    }

    /**
     * 消息管理单聊
     * @param pageSize 分页大小
     * @param pageNumber 分页页码
     * @param userId 用户id
     * @param searchUserName 查询 姓名
     * @param searchType 查询类型
     */
    public static Map<String,Object> searchMessage4SingleChat(int pageSize , int pageNumber, String userId, String searchUserName,
      String searchType){

        // Result map has the same keys as the group search, but each conversation holds targetType
        // and the other party as targetId.
        Map<String,Object> result = new HashMap<>();

        // lasttime is selected only so the union can be ordered by it; it is not copied into the
        // returned conversations.
        String sqlBack=" a.targetType,a.targetid,a.lasttime ";
        String sqlFrom=" social_IMRecentConver a  ";
        // targettype '0' selects one-to-one conversations; a.userid is the first placeholder of
        // each half of the union.
        String sqlWhere=" a.userid = ?  and  a.targettype = '0' ";

        // targetid 形如 "用户1,用户2"，去掉当前用户后得到对方用户名
        String andExist = "";
        String andExist2 = "";
        if(DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
            // The first EXISTS handles targetid values where the current user is listed first:
            // with userId "alice" bound as ",alice," the text ",alice,bob" becomes "bob", and the
            // match needs an ofuser row "bob|" plus the lowercased SYSTEM_UDID.
            andExist = andExist
                + " and EXISTS ( "
                + " SELECT 1 FROM ofuser WHERE username = (replace(','+targetid, ?,'') + '|' + '"+ServerInfo.SYSTEM_UDID.toLowerCase()+"')";
            // Type "2" keeps only counterparts whose isTurnover is '1'; other types add no extra
            // filter.
            if("2".equals(searchType)){
                andExist = andExist + " AND isTurnover = '1' ";
            }
            if (searchUserName != null && !searchUserName.isEmpty()) {
                // The name filter tests ofuser.name of the other party, so its placeholder falls
                // inside the subquery, after the replace placeholder.
                andExist =  andExist + " AND name like ? ";
            }
            andExist =  andExist + ")";

            // The second EXISTS handles the current user listed last: "alice,bob" plus a trailing
            // comma, with ",bob," removed, leaves "alice".
            andExist2 = andExist2
                + " and EXISTS (  SELECT 1 FROM ofuser WHERE username = (replace(targetid+',', ?, '')+'|' + '"+ServerInfo.SYSTEM_UDID.toLowerCase()+"')";
            if("2".equals(searchType)){
                andExist2 = andExist2 + " AND isTurnover = '1' ";
            }
            if (searchUserName != null && !searchUserName.isEmpty()) {
                andExist2 =  andExist2 + " AND name like ? ";
            }
            andExist2 =  andExist2 + ")";
        }
        else if(DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())){
            // MySQL has no + for strings, so concat builds the same ",targetid" and "|udid" values
            // as the SQL Server form.
            andExist = andExist
                + " and EXISTS ( SELECT 1 FROM ofuser WHERE username = concat(replace(concat(',' ,targetid), ?,'') , concat('|', '"+ServerInfo.SYSTEM_UDID.toLowerCase()+"'))";
            if("2".equals(searchType)){
                andExist = andExist + " AND isTurnover = '1' ";
            }
            if (searchUserName != null && !searchUserName.isEmpty()) {
                andExist =  andExist + " AND name like ? ";
            }
            andExist =  andExist + ")";

            andExist2 = andExist2
                + " and EXISTS (  SELECT 1 FROM ofuser WHERE username = concat(replace(concat(targetid,','), ?, ''), concat('|', '"+ServerInfo.SYSTEM_UDID.toLowerCase()+"'))";
            if("2".equals(searchType)){
                andExist2 = andExist2 + " AND isTurnover = '1' ";
            }
            if (searchUserName != null && !searchUserName.isEmpty()) {
                andExist2 =  andExist2 + " AND name like ? ";
            }
            andExist2 =  andExist2 + ")";
        }
        else{
            // Every other database uses || for concatenation with the same two-sided replace logic
            // as the other branches.
            andExist =andExist
                + " and EXISTS ( SELECT 1 FROM ofuser WHERE username = (replace(','|| targetid, ?,'') || '|' || '"+ServerInfo.SYSTEM_UDID.toLowerCase()+"') ";
            if("2".equals(searchType)){
                andExist = andExist + " AND isTurnover = '1' ";
            }
            if (searchUserName != null && !searchUserName.isEmpty()) {
                andExist =  andExist + " AND name like ? ";
            }
            andExist =  andExist + ")";

            andExist2 = andExist2
                + " and EXISTS (  SELECT 1 FROM ofuser WHERE username = (replace(targetid || ',', ?, '') || '|' || '"+ServerInfo.SYSTEM_UDID.toLowerCase()+"')";
            if("2".equals(searchType)){
                andExist2 = andExist2 + " AND isTurnover = '1' ";
            }
            if (searchUserName != null && !searchUserName.isEmpty()) {
                andExist2 =  andExist2 + " AND name like ? ";
            }
            andExist2 =  andExist2 + ")";
        }
        List<Map<String,String>> conversations=new ArrayList<>();

        String sqlOrderBy=" order by  a.lasttime desc ";
        String sqlOrderByMysql=" order by lasttime desc  ";
        String sql="";
        // Union removes duplicate rows, so a conversation matched by both EXISTS checks is counted
        // once.
        String sqlCount =  "select count(1) as totalCount from (select " + sqlBack + " from " + sqlFrom + " where " + sqlWhere + andExist + " union  (select " + sqlBack + " from " + sqlFrom + " where " + sqlWhere + andExist2 + ")) t";

        if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
            // SQL Server wraps the union in a derived table so ROW_NUMBER can number the combined
            // rows by lasttime.
            sql = "select ROW_NUMBER() OVER("+sqlOrderByMysql+") AS rn, targetType,targetid,lasttime from (select " +  sqlBack + " from " + sqlFrom + " where " + sqlWhere + andExist + " union  select " + sqlBack + " from " + sqlFrom + " where " + sqlWhere + andExist2 + ") t";
        }else if(DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
          || DbConnectionManager.DatabaseType.dm.equals(DbConnectionManager.getDatabaseType())
          || DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())
          || DbConnectionManager.DatabaseType.st.equals(DbConnectionManager.getDatabaseType())
            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)
          || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)
            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)
            || DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())) {
            // The trailing order by uses the bare lasttime column, because a union's order by must
            // refer to its result columns rather than to alias a.
            sql= " select " + sqlBack + " from " + sqlFrom + " where " + sqlWhere + andExist + " union  select " + sqlBack + " from " + sqlFrom + " where " + sqlWhere + andExist2 + sqlOrderByMysql;
        }

        String sqlByPage = "";

        if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
            sqlByPage = "SELECT * FROM (" + sql + ") AS pageTable WHERE rn BETWEEN " + ((pageNumber-1)*pageSize+1) + " AND " + pageNumber * pageSize;
        }else if(DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
          || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm)
          || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st)
          || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)
          || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)
            || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)) {
            sqlByPage = "SELECT * FROM (SELECT rownum as rn, pageTable.* FROM (" + sql + ")pageTable) WHERE rn BETWEEN " + ((pageNumber-1)*pageSize+1) + " AND " + pageNumber * pageSize;
        }else if(DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())){
            sqlByPage = sql + " LIMIT " + (pageNumber-1)*pageSize + "," + pageSize;
        }else if(DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
            sqlByPage = sql + " LIMIT " + pageSize + " offset " + (pageNumber-1)*pageSize;
        }

        // Both SQL texts are logged at info level only when LogManagerUtil reports logging
        // enabled.
        if(LogManagerUtil.getInstance().isLogEnable()){
            Log.info("sqlCount === :{} ,sqlByPage === :{} " , sqlCount, sqlByPage);
        }

        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            con=DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sqlCount);
            int n=0;
            pstmt.setString(++n,userId);
            // The comma-wrapped id matches the replace pattern: ",alice," removes exactly that
            // user and its delimiters, so "alice" does not match inside "malice".
            pstmt.setString(++n,"," + userId + ",");
            if (searchUserName != null && !searchUserName.isEmpty()) {
                pstmt.setString(++n,"%"+searchUserName+"%");
            }
            // The second half of the union repeats the same three-part binding: userId, wrapped
            // id, optional name pattern.
            pstmt.setString(++n,userId);
            pstmt.setString(++n,"," + userId + ",");
            if (searchUserName != null && !searchUserName.isEmpty()) {
                pstmt.setString(++n,"%"+searchUserName+"%");
            }
            rs = pstmt.executeQuery();
            while (rs.next()) {
                result.put("totalCount",rs.getInt("totalCount"));
            }
            DbConnectionManager.closeStatement(rs, pstmt);

            // Page query binds exactly as the count query did, because both contain the same two
            // EXISTS fragments in the same order.
            pstmt = con.prepareStatement(sqlByPage);
            int i = 0;
            pstmt.setString(++i,userId);
            pstmt.setString(++i,"," + userId + ",");
            if (searchUserName != null && !searchUserName.isEmpty()) {
                pstmt.setString(++i,"%"+searchUserName+"%");
            }
            pstmt.setString(++i,userId);
            pstmt.setString(++i,"," + userId + ",");
            if (searchUserName != null && !searchUserName.isEmpty()) {
                pstmt.setString(++i,"%"+searchUserName+"%");
            }

            rs = pstmt.executeQuery();
            while (rs.next()) {
                Map<String,String> conversation=new HashMap<>();
                conversation.put("targetType",rs.getString("targetType"));
                String targetId = rs.getString("targetid");
                // The other party is derived in Java the same way the SQL did: ",alice,bob"
                // without ",alice," gives "bob" when the user is listed first.
                if(("," + targetId).contains(","+userId+",")){
                    conversation.put("targetId",("," + targetId).replace("," + userId + ",",""));
                }else if((targetId + ",").contains(","+userId+",")){
                    conversation.put("targetId",(targetId + ",").replace("," + userId + ",",""));
                }
                conversations.add(conversation);
            }
        } catch (Exception e) {
            // Errors are swallowed after logging, so a failed count or page query yields an empty
            // or partial conversations list.
            Log.error("searchMessage4SingleChat ,sqlCount :{} ,sql :{}  ,error :{} ,{} " , sqlCount, sqlByPage, e.getMessage(), e);
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        // These keys are always set after the connection is closed, independent of whether the
        // queries succeeded.
        result.put("conversations",conversations);
        result.put("pageSize",pageSize);
        result.put("pageNumber",pageNumber);
        result.put("id",userId);
        return result;
    }
}
