/*
 * Builds per-user, per-conversation daily message counts for a fixed date range and writes them to
 * OFCONVERSTATISDAY. syncDateUtil walks one day at a time. It pages sender rows out of the sharded
 * history tables through getList, looks up each message's recipients through getUserMsgIdRight,
 * and folds both into a map keyed by user and conversation. When a day's pages run dry, recordDb
 * batch-inserts that day's map. The static tableIds map keeps one paging cursor per shard table for
 * getList, and the static id field records the last id read for the log lines; nothing here resets
 * either.
 */
package com.zalmevel.emessage.multirouter.messagemanager;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncDateForTargetIdUtil {

    private static final Logger Log = LoggerFactory.getLogger(SyncDateForTargetIdUtil.class);

    private static final String SYNC_REDIS_KEY_ID = "msg:statais:redis:key:id";
    private static final String SYNC_REDIS_KEY_DATE = "msg:statais:redis:key:day";

    /**
     * Last history row id read, kept for the log lines; getList overwrites it with every row it
     * reads, so being static it carries over across pages, days and instances.
     */
    private static int id = 0;

    /**
     * Paging cursor per shard table; getList sends a table's entry as that table's lower bound.
     */
    private static final Map<String, Integer> tableIds = new HashMap<String, Integer>();

    /**
     * Tracing the loop, today starts at 2022-06-01 and the loop exits as soon as today equals
     * 2022-07-01, before that pass runs, so the days processed are 2022-06-01 through 2022-06-30.
     */
    public void syncDateUtil() {
        // 同步起始日期
        String today = "2022-06-01";
        // nextDay is the upper bound of each day's query window in getList.
        String nextDay = getNextDay(today);
        List<SyncBeanUtil> list = new ArrayList<SyncBeanUtil>();
        Log.info("SyncDateUtil start  day :{} ,nextday :{} ,id :{} ",today,nextDay,id);

        // 逐天同步，直到结束日期
        while(!"2022-07-01".equals(today)) {
            Log.info("nextDay ==  {} ",nextDay);
            // key 为 userId:targetId，value 包含 targetType,targetId,userId,sendCount,receiveCount
            Map<String,Map<String,Object>> userTargetIdList= new HashMap<String,Map<String,Object>>();

            // Each getList call returns only rows whose id exceeds the cursor and then advances
            // it, so repeating the call with the same day bounds walks forward until an empty page
            // ends the day.
            while((list = getList(today,nextDay)).size()>0) {
                for (SyncBeanUtil s: list) {
                    String msgId=s.getMsgId();
                    int targetType=s.getTargetType();
                    String groupId=s.getGroupId();
                    String fromUserId=s.getFromUserId();
                    // Key format userId:targetId, e.g. sender u1 in conversation g9 gives "u1:g9";
                    // the same user in two conversations gets two separate entries.
                    String userKey = fromUserId+":"+ groupId;
                    // 统计发送条数
                    if(userTargetIdList != null && userTargetIdList.containsKey(userKey)) {
                        // An existing entry may have been created by the receive branch with
                        // sendCount 0, so the count is incremented while receiveCount is left
                        // untouched.
                        Map<String, Object> temp = userTargetIdList.get(userKey);
                        temp.put("targetType",targetType);
                        temp.put("userId",fromUserId);
                        temp.put("targetId",groupId);
                        int sendCount = 1;
                        if(temp.containsKey("sendCount")) {
                            // The cast unboxes the Integer stored earlier; the count is always
                            // stored as an int, so the cast holds.
                            sendCount = (int)temp.get("sendCount")+1;
                        }
                        temp.put("sendCount", sendCount);
                        userTargetIdList.put(userKey, temp);
                    }else {
                        // A new entry sets both counts explicitly, so recordDb finds sendCount and
                        // receiveCount on every entry.
                        Map<String, Object> temp = new HashMap<String, Object>();
                        temp.put("targetType",targetType);
                        temp.put("userId",fromUserId);
                        temp.put("targetId", groupId);
                        temp.put("sendCount", 1);
                        temp.put("receiveCount", 0);
                        userTargetIdList.put(userKey, temp);
                    }

                    // 接收消息的人
                    List<String> receive=getUserMsgIdRight(msgId);
                    // getUserMsgIdRight always returns a list built from a set, so each user
                    // appears at most once and a single remove drops the sender entirely.
                    if(receive != null && receive.contains(fromUserId)) {
                        // 去掉发件人自己
                        receive.remove(fromUserId);
                    }
                    // 统计接收条数
                    for (String receiveId : receive) {
                        // Same key format as the sender side, so a user who both sends and
                        // receives in one conversation accumulates both counts in one entry.
                        String key = receiveId+":"+ groupId;
                        if(userTargetIdList != null && userTargetIdList.containsKey(key)) {
                            Map<String, Object> temp = userTargetIdList.get(key);
                            temp.put("targetType",targetType);
                            temp.put("userId",receiveId);
                            temp.put("targetId", groupId);
                            int receiveCount = 1;
                            if(temp.containsKey("receiveCount")) {
                                receiveCount = (int)temp.get("receiveCount")+1;
                            }
                            temp.put("receiveCount", receiveCount);
                            userTargetIdList.put(key, temp);
                        }else {
                            // First sighting as a recipient, e.g. u2 receiving u1's message in g9,
                            // creates "u2:g9" with sendCount 0 and receiveCount 1.
                            Map<String, Object> temp = new HashMap<String, Object>();
                            temp.put("targetType",targetType);
                            temp.put("userId",receiveId);
                            temp.put("targetId", groupId);
                            temp.put("sendCount", 0);
                            temp.put("receiveCount", 1);
                            userTargetIdList.put(key, temp);
                        }
                    }

                }
            }
            // 插入统计到表中
            recordDb(userTargetIdList,today);
            // 切换到下一天
            today = nextDay;
            // The day just finished becomes the new lower bound; the cursor id is kept, so the
            // next day's query starts after the last row read.
            nextDay = getNextDay(today);
            Log.info("SyncDateUtil .:{} ,nextday :{} ,id :{}  ",today,nextDay,id);
        }
    }

    /**
     * 插入会话统计数据到数据库
     * @param map
     * @param day
     */
    private void recordDb(Map<String, Map<String, Object>> map,String day) {
        // Year and month are derived once per day and written on every row, e.g. "2022-06-15"
        // gives "2022" and "2022-06".
        String year=getYear(day);
        String month=getMonth(day);
        String sql = " insert into  OFCONVERSTATISDAY (userId,targetId,targetType,day,month,year,sendCount,receiveCount)"
                + " Values (?,?,?,?,?,?,?,?) ";
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean abortTransaction = false;
        try {
            con = DbConnectionManager.getTransactionConnection();
            pstmt = con.prepareStatement(sql);
            // i counts rows waiting in the current batch.
            int i = 0;
            for (String mapkey : map.keySet()){
                Map<String, Object> temp =  map.get(mapkey);
                String userId=(String) temp.get("userId");
                // syncDateUtil always stores targetType, so this unboxing cast has a value to
                // read.
                int targetType=(int) temp.get("targetType");
                String targetId=(String) temp.get("targetId");
                int sendCount=0;
                if(temp.containsKey("sendCount")) {
                    sendCount=(int) temp.get("sendCount");
                }
                int receiveCount=0;
                if(temp.containsKey("receiveCount")) {
                    receiveCount=(int) temp.get("receiveCount");
                }

                pstmt.setString(1, userId);
                pstmt.setString(2, targetId);
                pstmt.setInt(3, targetType);
                pstmt.setString(4, day);
                pstmt.setString(5, month);
                pstmt.setString(6, year);

                pstmt.setInt(7, sendCount);
                pstmt.setInt(8, receiveCount);

                pstmt.addBatch();

                // 每100条提交一次
                if(++i==100){
                    pstmt.executeBatch();
                    pstmt.clearBatch();
                    i = 0;
                }
            }
            // Sends the partial final batch; with an empty map nothing is executed.
            if(i!=0){
                pstmt.executeBatch();
                pstmt.clearBatch();
            }
        } catch (SQLException e) {
            // Batches executed before the failure are rolled back with the transaction, and the
            // exception is rethrown so syncDateUtil stops instead of moving on to the next day.
            Log.error( " insert into  OFCONVERSTATISDAY  error :{} ,e :{} ",e.getMessage(),e);
            abortTransaction = true;
            throw new IllegalStateException("insert into OFCONVERSTATISDAY failed for day " + day, e);
        } finally {
            DbConnectionManager.closeStatement(pstmt);
            DbConnectionManager.closeTransactionConnection(con, abortTransaction);
        }
    }

    /***
     * 获取SocialHistoryMsg中的发送记录
     *
     * @param today
     * @param nextDay
     * @return
     */
    private List<SyncBeanUtil> getList(String today, String nextDay) {
        // Shard tables covering the day window; each one is queried in turn.
        List<String> tableNames = HistoryMsgShardUtil.getShardTableNamesForTimeRange(today, nextDay);
        List<SyncBeanUtil> result = new ArrayList<SyncBeanUtil>();
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            con = DbConnectionManager.getConnection();
            // Each shard table keeps its own id cursor in tableIds, so ids seen in one table never
            // hide rows of another.
            for (String tableName : tableNames) {
                // Up to 1000 rows per table, lower date bound inclusive and upper strict, only targetType 1 and 2.
                // Ordering by id makes the last row read carry the page's largest id.
                String sql = " select top(1000) id,fromUserId,targetId,targetType,GroupId,msgId from "
                        + tableName + " where datetime >= ? and dateTime < ? AND targetType in(1,2) AND id > ? order by id ";
                // MySQL 没有 top，取前1000条用 LIMIT
                if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())) {
                    sql = sql.replace(" select top(1000) ", " select ") + " LIMIT 1000 ";
                }
                // Closes the previous table's statement and result set before the variables are
                // reused.
                DbConnectionManager.closeStatement(pstmt);
                DbConnectionManager.closeResultSet(rs);
                pstmt = con.prepareStatement(sql);
                pstmt.setString(1, today);
                pstmt.setString(2, nextDay);
                Integer tableId = tableIds.get(tableName);
                pstmt.setInt(3, tableId == null ? 0 : tableId);

                rs = pstmt.executeQuery();
                while (rs.next()) {
                    SyncBeanUtil s = new SyncBeanUtil();
                    s.setFromUserId(rs.getString("fromUserId"));
                    s.setGroupId(rs.getString("GroupId"));
                    s.setMsgId(rs.getString("msgId"));
                    s.setTargetType(rs.getInt("targetType"));
                    // The cursor moves with every row, so a failure mid-page leaves it at the last
                    // row collected.
                    id = rs.getInt("id");
                    tableIds.put(tableName, id);
                    result.add(s);
                }
            }
        } catch (SQLException e) {
            // Rows collected before the error are still returned; the caller processes them and
            // calls again from the advanced cursor. With no rows collected the error is rethrown.
            Log.error("SyncDateUtil getList ,error :{} ,toDay :{} ,nextDay :{} ,e :{} ",e.getMessage(),today,nextDay,e);
            if (result.isEmpty()) {
                throw new IllegalStateException("SyncDateUtil getList failed for day " + today, e);
            }
            return result;
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }

        return result;
    }

    /**
     * 接收消息的人
     *
     * @param msgId
     * @return
     */
    private List<String> getUserMsgIdRight(String msgId) {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<String> userRight = new ArrayList<String>();
        Set<String> set = new HashSet<String>();
        try {
            con = DbConnectionManager.getConnection();
            // The rights table is picked from the message id, so each lookup may hit a different
            // shard.
            pstmt = con.prepareStatement("select userId from "
                    + SocialHistoryMsgRightShardUtil.getTableNameByMsgId(msgId) + " where msgId = ? ");
            pstmt.setString(1, msgId);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                // The set collapses duplicate recipient rows so each user counts once per message.
                set.add(rs.getString("userId"));
            }
        } catch (SQLException e) {
            // On error the exception is rethrown so the message is not counted for its sender only.
            Log.error("getUserMsgIdRight,msgId:{},error:{}", msgId, e.getMessage());
            throw new IllegalStateException("getUserMsgIdRight failed for msgId " + msgId, e);
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        userRight.addAll(set);
        return userRight;
    }

    public static void main(String args[]) {
        // Checks the leap-day step; 2020-02-29 prints 2020-03-01.
        System.out.println(getNextDay("2020-02-29"));
    }

    // 获取日期所在月份
    private static String getMonth(String date) {
        // If parsing fails, the current time from the next line is formatted instead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date();
        try {
            nowDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat year = new SimpleDateFormat("yyyy-MM");

        return year.format(nowDate);
    }

    // 获取日期所在年份
    private static String getYear(String date) {
        // Same parse as getMonth; only the year pattern differs.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date();
        try {
            nowDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat year = new SimpleDateFormat("yyyy");

        return year.format(nowDate);
    }

    // 获取下一天的日期
    private static String getNextDay(String date) {
        // Parses in the default time zone; a parse failure falls back to the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date();
        try {
            nowDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 加一天
        Long nextDate = nowDate.getTime() + (1000 * 60 * 60 * 24);

        // Adds 86,400,000 ms, e.g. "2022-06-30" becomes "2022-07-01"; DateFormat.format accepts
        // the Long as a Number.
        return sdf.format(nextDate);
    }

}
