/*
 * Copies E8 favourite chat messages (SysFavourite rows with favouritetype '6') into the EM7
 * ofmsgcollect table. transformE8MsgCollect counts the source rows and loads them in one query, or
 * in pages of 500 when there are more. It hands each row to updateEm7collect. For text, attachment
 * and image messages, that method looks up the matching EM7 history message by sender, type,
 * content and a time bound, and keeps only a message that the collecting user can still see. It
 * then inserts a collect row unless one already exists. Every method opens and closes its own
 * pooled connection, and database errors are logged rather than stopping the run.
 */
package org.jivesoftware.openfire.plugin.util.transformmsgcollect;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.util.ServerInfo;
import com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil;
import com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.user.User;
import org.jivesoftware.openfire.user.UserManager;
import org.jivesoftware.openfire.user.UserNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * e8 收藏消息转换为 EM7收藏的结构
 */
public class TransformE8MsgCollectToEm7 {

    private static final Logger Log = LoggerFactory.getLogger(TransformE8MsgCollectToEm7.class);

    /**
     * Entry point of the migration, which returns nothing: the result shows only in the two log
     * lines, as the source count and the number of rows reported as handled.
     */
    public void transformE8MsgCollect(){

        // 获取e8收藏的消息的数量
        int collectMsgCount = getCollectMsgCount();
        Log.info("TransformE8MsgCollectToEm7,start,收藏消息数量:{}",collectMsgCount);
        // Counts the rows for which updateEm7collect returned true.
        int successCount = 0;
        // 分页处理
        if(collectMsgCount <= 500){
            // Used for 500 rows or fewer, and also when the count query failed and returned 0. In
            // that case this unpaged load still finds whatever rows exist.
            List<E8CollectMsgBean> list = getE8CollectMsgBeanList();
            for (E8CollectMsgBean e8CollectMsgBean : list) {
                boolean success = updateEm7collect(e8CollectMsgBean);
                if(success){
                    successCount++;
                }
            }
        }

        else{
            int pageSize = 500;
            // Ceiling division gives the page count, so a partial last page is included. For
            // example, 1201 rows give (1201 + 499) / 500 = 3 pages.
            int num = (collectMsgCount + pageSize - 1)/pageSize;
            for(int pageNum = 0 ; pageNum < num ; pageNum++){
                // pageNum is zero-based here. The paged loader adds one before it computes row
                // bounds.
                List<E8CollectMsgBean> list = getE8CollectMsgBeanList(pageNum,pageSize);
                for (E8CollectMsgBean e8CollectMsgBean : list) {
                    boolean success = updateEm7collect(e8CollectMsgBean);
                    if(success){
                        successCount++;
                    }
                }
            }
        }

        Log.info("TransformE8MsgCollectToEm7,start,收藏消息数量:{},迁移成功数量:{}",collectMsgCount,successCount);

    }


    /**
     * 更新Em7收藏
     *
     */
    private boolean updateEm7collect(E8CollectMsgBean e8CollectMsgBean) {

        // The type name is passed on unchanged as the EM7 classname, so E8 msgobjname and EM7
        // classname must use the same strings. The three branches differ only in that string.
        String objectName = e8CollectMsgBean.getMsgobjname();

        if("RC:TxtMsg".equals(objectName)){

            String senderid = e8CollectMsgBean.getSenderid();
            String sendtime = e8CollectMsgBean.getAdddate();
            String content = e8CollectMsgBean.getContent();
            String collectUserId = e8CollectMsgBean.getResourceid();
            // A row without a sender, add date or content cannot be matched and is returned as
            // false, so it is not counted.
            if(senderid == null || senderid.isEmpty()  || sendtime == null || sendtime.isEmpty() || content == null || content.isEmpty()){
                return false;
            }

            String searchContent = content;
            // The Oracle lookup compares only DBMS_LOB.SUBSTR(msgcontent, 4000, 1), so the search
            // value is cut to match. For example, a 5000-character content is compared by its
            // first 4000 characters.
            if(content.length() > 4000 ){
                searchContent = content.substring(0,4000);
            }

            EM7MsgBean em7msg = getEM7Msg(senderid,sendtime,searchContent,objectName,collectUserId);
            // getEM7Msg fills the bean only when a history row passed checkMsgid. Otherwise the
            // bean stays as it was constructed.
            if(em7msg != null && ! em7msg.isNull() ){
                // updateEm7MsgCollect reports nothing back, so true is returned here even if the
                // insert was skipped as a duplicate or logged an error.
                updateEm7MsgCollect(em7msg, e8CollectMsgBean);
                return true;
            }
        }
        // 附件消息...
        else if("FW:attachmentMsg".equals(objectName)){

            String senderid = e8CollectMsgBean.getSenderid();
            String sendtime = e8CollectMsgBean.getAdddate();
            String content = e8CollectMsgBean.getContent();
            String collectUserId = e8CollectMsgBean.getResourceid();
            if(senderid == null || senderid.isEmpty()  || sendtime == null || sendtime.isEmpty() || content == null || content.isEmpty()){
                return false;
            }

            String searchContent = content;
            if(content.length() > 4000 ){
                searchContent = content.substring(0,4000);
            }

            EM7MsgBean em7msg = getEM7Msg(senderid,sendtime,searchContent,objectName,collectUserId);
            if(em7msg != null && ! em7msg.isNull() ){
                updateEm7MsgCollect(em7msg, e8CollectMsgBean);
                return true;
            }
        }
        // 图片消息
        else if("RC:ImgMsg".equals(objectName)){

            String senderid = e8CollectMsgBean.getSenderid();
            String sendtime = e8CollectMsgBean.getAdddate();
            String content = e8CollectMsgBean.getContent();
            String collectUserId = e8CollectMsgBean.getResourceid();
            if(senderid == null || senderid.isEmpty()  || sendtime == null || sendtime.isEmpty() || content == null || content.isEmpty()){
                return false;
            }

            String searchContent = content;
            if(content.length() > 4000 ){
                searchContent = content.substring(0,4000);
            }

            EM7MsgBean em7msg = getEM7Msg(senderid,sendtime,searchContent,objectName,collectUserId);
            if(em7msg != null && ! em7msg.isNull() ){
                updateEm7MsgCollect(em7msg, e8CollectMsgBean);
                return true;
            }
        }

        return false;
    }

    /**
     * 更新收藏表
     *
     */
    private void updateEm7MsgCollect(EM7MsgBean em7MsgBean, E8CollectMsgBean e8CollectMsgBean) {

        // Inserts one collect row keyed by (username, msgid). It copies the content and class name
        // from the EM7 message, and the time and sender from the E8 favourite.
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // The owner is written as resourceid|SYSTEM_UDID in lower case, which is the same form
        // getSender builds for Openfire user names. The duplicate check below only works if every
        // writer uses this casing.
        String username = e8CollectMsgBean.getResourceid()+ "|" + ServerInfo.SYSTEM_UDID;
        // 小写
        username = username.toLowerCase();
        String msgid = em7MsgBean.getMsgid();
        try {
            con = DbConnectionManager.getConnection();
            // 检查是否重复
            pstmt = con.prepareStatement(" select * from ofmsgcollect where username = ? and msgid = ? ");
            pstmt.setString(1,username);
            pstmt.setString(2,msgid);
            rs = pstmt.executeQuery();
            // An existing row for the same user and message makes the method return, and finally
            // still closes everything. This lets the migration be rerun without creating duplicate
            // collect rows.
            if(rs.next()){
                // 重复则不作处理
                return;
            }
            // The select statement is closed before pstmt is reused for the insert. The earlier
            // result set is still closed in finally.
            DbConnectionManager.closeStatement(pstmt);
            pstmt = con.prepareStatement(" insert into ofmsgcollect (username,msgid,msgcontent,classname,createTime,collectSource) values (?,?,?,?,?,?) ");
            pstmt.setString(1,username);
            pstmt.setString(2,msgid);
            pstmt.setString(3,em7MsgBean.getMsgcontent());
            pstmt.setString(4,em7MsgBean.getClassname());
            String collectTime = e8CollectMsgBean.getAdddate();
            // createTime is stored as epoch milliseconds in string form. It is null when the add
            // date cannot be parsed.
            pstmt.setString(5,getTimeStemp(collectTime));
            String sender = e8CollectMsgBean.getSenderid();
            // collectSource holds a display label, either "来自:" plus the sender's name or the
            // fixed text "E8-message".
            pstmt.setString(6,getSender(sender));
            pstmt.executeUpdate();

        } catch (SQLException throwables) {
            Log.error("updateEm7MsgCollect,error:{},e :{}",throwables.getMessage(),throwables);
        } finally {
            DbConnectionManager.closeConnection(rs,pstmt,con);
        }



    }

    /**
     * 根据发送人获取 openfire 缓存（用户存在）则转换为中文名（取中文），否则显示 E8-message;
     */
    private String getSender(String sender) {
        // The Openfire user name is built in the same lower-case resourceid|SYSTEM_UDID form. A
        // known user yields "来自:" followed by the localized name, and an unknown user falls
        // through to "E8-message".
        String username = sender + "|" + ServerInfo.SYSTEM_UDID;
        username = username.toLowerCase();
        try {
            User user = UserManager.getInstance().getUser(username);
            return "来自:" + getUserChineseName(user.getName());
        } catch (UserNotFoundException e) {
            e.printStackTrace();
        }
        return "E8-message";
    }

    /**
     * 获取用户所在系统的中文名称， 多语言取中文，
     *
     */
    private String getUserChineseName(String name) {
        // User names may hold a JSON object that maps language codes to names. For example,
        // {"zh":"A","en":"B"} gives "A", {"en":"B"} gives "B", and {"fr":"C"} falls to the any-key
        // step and gives "C". Each later step runs only if the earlier steps left the result null
        // or empty.
        String lang = "zh" ;
        String langName = null;
        try {
            JSONObject json = JSON.parseObject(name);
            if(json != null){
                // 取现在的语言
                if(json.containsKey(lang)){
                    langName = json.getString(lang);
                }

                // 默认用英语
                if(langName == null || langName.isEmpty()){
                    if(json.containsKey("en")){
                        langName =json.getString("en");
                    }
                }

                // 再取中文
                if(langName == null || langName.isEmpty()){
                    if(json.containsKey("zh")){
                        langName = json.getString("zh");
                    }
                }
                // 取第一个语言的值
                if(langName == null || langName.isEmpty()){
                    // Takes the value of the first key that the map iteration yields, which need
                    // not be the first key written in the text.
                    for (String key:json.keySet()) {
                        langName = json.getString(key);
                        break;
                    }
                }
            }
        }catch (Exception e){
            // A name that is not valid JSON, such as a plain display name, makes parsing throw,
            // and the name is returned unchanged.
            langName = name;
        }
        return langName;
    }

    /**
     * 获取时间戳
     *
     */
    private String getTimeStemp(String collectTime) {
        // The formatters are built on every call because SimpleDateFormat is not thread-safe. Both
        // patterns are read in the JVM default time zone.
        SimpleDateFormat SDF_SIMPLE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat SDF_ALL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = null;

        try {
            // A dot marks fractional seconds, so a value ending in ".123" uses the millisecond
            // pattern and any other value uses the seconds pattern.
            if(collectTime.indexOf(".") != -1){
                date = SDF_ALL.parse(collectTime);
            }else{
                date = SDF_SIMPLE.parse(collectTime);
            }

        } catch (ParseException e) {
            Log.error("getTimeStemp :error :{} ,e :{} ",e.getMessage(),e);
        }
        if(date != null){
            return String.valueOf(date.getTime());
        }
        // Reached when parsing failed. The caller then stores a null createTime.
        return null;
    }

    /**
     * 查询Em7的消息内容
     *
     */
    private EM7MsgBean getEM7Msg(String fromuserid, String sendtime, String content, String classname,String collectUserId) {
        // Searches the EM7 history shard tables for a message that has the given sender, class
        // name and content and was sent before the given time. It returns the first one that the
        // collecting user holds a visible right to, or an empty bean if none is found or an error
        // occurs.
        EM7MsgBean resultMap = new EM7MsgBean();
        // The shard helper chooses which history tables to search, with no start bound and the E8
        // add date as the end.
        List<String> tableNames = HistoryMsgShardUtil.getShardTableNamesForTimeRange(null, sendtime);
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            DbConnectionManager.DatabaseType dbType = DbConnectionManager.getDatabaseType();

            // Tables are searched in the order the helper returns them, and the first qualifying
            // row in any table ends the search.
            for(String tableName : tableNames ){

                String getEm7MsgSql = null;
                if(DbConnectionManager.DatabaseType.oracle.equals(dbType)){
                    // Oracle compares only the first 4000 characters of the CLOB, which is why the
                    // caller truncates content. The SQL Server form compares the whole content
                    // cast to varchar(max).
                    getEm7MsgSql = " select * from "+tableName+ " where fromuserid = ? and classname = ? and datetime < ? and  DBMS_LOB.SUBSTR(msgcontent , 4000, 1) = ? ";
                }else if(DbConnectionManager.DatabaseType.sqlserver.equals(dbType)){
                    getEm7MsgSql = "select msgid,classname,msgcontent from "+tableName+ " where fromuserid = ? and classname = ? and datetime < ? and  cast(msgcontent as varchar(max))  = ? ";
                }else{
                    getEm7MsgSql = "select msgid,classname,msgcontent from "+tableName+ " where fromuserid = ? and classname = ? and datetime < ? and msgcontent = ? ";
                }

                // The previous table's statement and result set are closed before the next query
                // reuses the same variables on one connection.
                DbConnectionManager.closeStatement(pstmt);
                DbConnectionManager.closeResultSet(rs);
                pstmt = con.prepareStatement(getEm7MsgSql);
                pstmt.setString(1,fromuserid);
                pstmt.setString(2,classname);
                // Here sendtime is the E8 add date, so only messages sent before the user added
                // the favourite can match.
                pstmt.setString(3,sendtime);
                pstmt.setString(4,content);
                rs= pstmt.executeQuery();
                // Several history rows can share the same sender, type and content, for example a
                // repeated message. checkMsgid selects the one this collector actually received.
                while(rs.next()){
                    // 检查这个用户userid 是否存在该消息
                    String msgid = rs.getString("msgid");
                    boolean isUserMsg = checkMsgid(collectUserId,msgid);
                    if(isUserMsg){
                        resultMap.setClassname(rs.getString("classname"));
                        resultMap.setMsgcontent(rs.getString("msgcontent"));
                        resultMap.setMsgid(msgid);
                        // Returning here still runs finally, so the connection and statement are
                        // closed.
                        return resultMap;
                    }
                }

            }
        } catch (Exception e) {
            Log.error("getEM7Msg,error:{},e :{}",e.getMessage(),e);
        } finally {
            DbConnectionManager.closeConnection(rs,pstmt,con);
        }
        return resultMap;
    }

    /**
     * 校验消息id是否在指定的用户的消息范围，
     *
     */
    private boolean checkMsgid(String userid, String msgid) {
        // The right table is chosen from the message id. A row counts only if isdel is '0' or
        // null, meaning not deleted for that user, and any error gives false.
        boolean result = false;
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("select * from "+ SocialHistoryMsgRightShardUtil.getTableNameByMsgId(msgid) + " where userid = ? and msgid = ? and (isdel = '0' or isdel is null )");
            pstmt.setString(1,userid);
            pstmt.setString(2,msgid);
            rs = pstmt.executeQuery();
            if(rs.next()){
                return true;
            }
        } catch (Exception e) {
            Log.error("checkMsgid,error:{},e :{}",e.getMessage(),e);
        } finally {
            DbConnectionManager.closeConnection(rs,pstmt,con);
        }
        return result;
    }

    /**
     * 分页查询 收藏消息
     *
     */
    private List<E8CollectMsgBean> getE8CollectMsgBeanList(int pageNumber, int pageSize) {
        // 页码 + 1
        pageNumber++;
        // pageNumber has already been made one-based. Row bounds are (pageNumber - 1) * pageSize +
        // 1 to pageNumber * pageSize, so page 2 of 500 covers rows 501 to 1000.
        List<E8CollectMsgBean> list = new ArrayList<>();
        String sqlserver = "select ROW_NUMBER() OVER(ORDER BY id) AS rn,RESOURCEID,adddate,id,FAVOURITEOBJID,msgobjname,content,senderid,CONTENTHTML from SysFavourite where favouritetype = '6'  ";
        String oracleSql = " select RESOURCEID,adddate,id,FAVOURITEOBJID,msgobjname,content,senderid,CONTENTHTML from SysFavourite where favouritetype = '6' ORDER BY id ";
        String sqlByPage = "";
        // sqlserver
        if(DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())){
            // On SQL Server, ROW_NUMBER ordered by id numbers the rows, and the outer query keeps
            // the BETWEEN range. The bounds are joined in as integers, not bound as parameters.
            sqlByPage = " SELECT * FROM (" + sqlserver + ") AS pageTable WHERE rn BETWEEN " + ((pageNumber - 1) * pageSize + 1) + " AND " + (pageNumber * pageSize);
        }
        // oracle 以及达梦等
        else if(DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc) ||
                DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs) ) {
            // On the Oracle family, rownum is applied outside the inner ORDER BY id, so each
            // numbered range follows id order and pages do not overlap.
            sqlByPage = " SELECT * FROM (SELECT rownum as rn, pageTable.* FROM (" + oracleSql + ")pageTable) WHERE rn BETWEEN " + ((pageNumber - 1) * pageSize + 1) + " AND " + (pageNumber * pageSize);
        }
        else{
            sqlByPage = oracleSql + " LIMIT " + ((pageNumber - 1) * pageSize) + "," + pageSize;
        }
        
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sqlByPage);
            rs = pstmt.executeQuery();
            while(rs.next()){
                // Each row becomes one bean. Values are read by column label, so the select lists
                // must keep these aliases.
                E8CollectMsgBean e8 = new E8CollectMsgBean();
                // 收藏人
                String RESOURCEID = rs.getString("RESOURCEID");
                e8.setResourceid(RESOURCEID);
                // 时间
                String adddate = rs.getString("adddate");
                e8.setAdddate(adddate);
                // id
                String id = rs.getString("id");
                e8.setId(id);
                // favourtieobjid
                String FAVOURITEOBJID = rs.getString("FAVOURITEOBJID");
                e8.setFavourtieobjid(FAVOURITEOBJID);
                // msgobjname
                String msgobjname = rs.getString("msgobjname");
                e8.setMsgobjname(msgobjname);
                // senderid
                String senderid = rs.getString("senderid");
                e8.setSenderid(senderid);

                // contenthtml
                String CONTENTHTML = rs.getString("CONTENTHTML");
                e8.setContenthtml(CONTENTHTML);

                // content
                String content = rs.getString("content");
                e8.setContent(content);

                list.add(e8);
            }
        } catch (Exception e) {
            Log.error("getE8CollectMsgBeanList,error:{},e :{},pageNumber:{},pageSize:{}",e.getMessage(),e,pageNumber,pageSize);
        } finally {
            DbConnectionManager.closeConnection(rs,pstmt,con);
        }
        return list;
    }

    /**
     * 查询当前元数据库的所有收藏消息
     *
     */
    private List<E8CollectMsgBean> getE8CollectMsgBeanList() {
        List<E8CollectMsgBean> list = new ArrayList<>();
        // There is no ORDER BY here because rows are handled independently and the whole set is
        // read at once.
        String sql = " select RESOURCEID,adddate,id,FAVOURITEOBJID,msgobjname,content,senderid,CONTENTHTML from SysFavourite where favouritetype = '6' ";
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sql);
            rs = pstmt.executeQuery();
            while(rs.next()){
                E8CollectMsgBean e8 = new E8CollectMsgBean();
                // 收藏人
                String RESOURCEID = rs.getString("RESOURCEID");
                e8.setResourceid(RESOURCEID);
                // 时间
                String adddate = rs.getString("adddate");
                e8.setAdddate(adddate);
                // id
                String id = rs.getString("id");
                e8.setId(id);
                // favourtieobjid
                String FAVOURITEOBJID = rs.getString("FAVOURITEOBJID");
                e8.setFavourtieobjid(FAVOURITEOBJID);
                // msgobjname
                String msgobjname = rs.getString("msgobjname");
                e8.setMsgobjname(msgobjname);
                // senderid
                String senderid = rs.getString("senderid");
                e8.setSenderid(senderid);

                // contenthtml
                String CONTENTHTML = rs.getString("CONTENTHTML");
                e8.setContenthtml(CONTENTHTML);

                // content
                String content = rs.getString("content");
                e8.setContent(content);

                list.add(e8);
            }
        } catch (Exception e) {
            Log.error("getE8CollectMsgBeanList,error:{},e :{}",e.getMessage(),e);
        } finally {
            DbConnectionManager.closeConnection(rs,pstmt,con);
        }
        return list;
    }

    /**
     * 当前元数据库  e8收藏消息的数量
     *
     */
    private int getCollectMsgCount() {
        // count stays 0 if the query fails, which sends the caller down the unpaged path.
        int count = 0;
        String sql = "select count(1) as totalCount from SysFavourite where favouritetype = '6'";
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sql);
            rs = pstmt.executeQuery();
            // The count query returns a single row, so the loop runs once.
            while(rs.next()){
                count = rs.getInt("totalCount");
            }
        } catch (Exception e) {
            Log.error("getCollectMsgCount,error:{},e :{}",e.getMessage(),e);
        } finally {
            DbConnectionManager.closeConnection(rs,pstmt,con);
        }
        return count;
    }

}
