/*
 * Deletes chat history rows older than a retention period read from the
 * optimize.msg.history.expire.day property, as a TimerTask whose run method does one full pass.
 * run turns the day count into a yyyy-MM-dd cutoff, pauses the Redis history cache, then calls one
 * dialect-specific family of deleters (Oracle-like, MySQL/PostgreSQL, or SQL Server) for
 * historyMsg shards, social history right shards and social_IMMsgRead. After that it calls shared
 * cleaners that choose their own dialect per statement, and finally restarts the cache. Every
 * deleter removes rows in batches of about 1000 and repeats until a batch deletes nothing, so no
 * single statement touches a huge row set. Each deleter catches and logs its own SQL errors, so
 * one failing table does not stop the later steps.
 */
package org.jivesoftware.openfire.plugin.util;

import com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil;
import com.zalmevel.util.subtable.historymsg.SocialHistoryMsgRightShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.plugin.cache.HistoryMessageRedisCacheUtil;
import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance can be scheduled on a java.util.Timer; it keeps no fields between runs, so each
 * call to run starts from the current time and property value.
 */
public class DeleteHistoryMsgTimerTask extends TimerTask {
    private static final Logger Log = LoggerFactory.getLogger(DeleteHistoryMsgTimerTask.class);

    @Override
    public void run() {
        // A missing property yields the default 0, which the next check treats the same as an
        // explicit 0: nothing is deleted.
        int historyMsg = JiveGlobals.getIntProperty("optimize.msg.history.expire.day",0);
        if (historyMsg == 0){
            Log.info("optimize.msg.history.expire.day is null or 0 ,not need to delete historyMsg");
            return;
        }
        if (historyMsg < 0){
            Log.info("optimize.msg.history.expire.day is < 0 ,not need to delete historyMsg");
            return;
        }
        // Values 1 to 6 only log a warning; the purge still goes ahead with that short retention.
        if (historyMsg < 7){
            Log.warn("optimize.msg.history.expire.day is less than 7 days,not need to delete historyMsg historyMsg:{}",historyMsg);
        }
        // The history cache is stopped before any rows are removed and restarted after all steps;
        // when getInstance returns null neither call is made.
        if (HistoryMessageRedisCacheUtil.getInstance() != null) {
            HistoryMessageRedisCacheUtil.stop();
        }
        // For example, with a retention of 30 this yields the calendar day 30 days before today,
        // as a yyyy-MM-dd string used as the exclusive upper bound by every deleter.
        String dayAfter = getDayAfter(historyMsg);
        // Oracle and the other listed types share the rownum-based statements.
        if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm)||
                DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob) ||
                DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)){
            Log.info("delete historyMsg for oracle start . dayAfter : {} ",dayAfter);
            deleteHistoryMsgForOracle(dayAfter);
            Log.info("db is oracle and now start delete old data for socialhistorymsgright.");
            deleteSocialHistoryMsgRightForOracle(dayAfter);
            Log.info("db is oracle and now start delete old data for socialimmsgread.");
            deleteSocialImMsgReadForOracle(dayAfter);
            Log.info("delete historyMsg for oracle end . dayAfter : {} ",dayAfter);
        }
        else if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
            Log.info("delete historyMsg for mysql start . dayAfter  : {} ",dayAfter);
            deleteHistoryMsgForMySQL(dayAfter);
            Log.info("db is mysql and now start delete old data for socialhistorymsgright.");
            deleteSocialHistoryMsgRightForMySQL(dayAfter);
            Log.info("db is mysql and now start delete old data for socialimmsgread.");
            deleteSocialImMsgReadForMySQL(dayAfter);
            Log.info("delete historyMsg for mysql end . dayAfter : {} ",dayAfter);
        }
        else {
            Log.info("delete historyMsg for sqlserver start . dayAfter = {} ",dayAfter);
            deleteHistoryMsgForSqlServer(dayAfter);
            Log.info("db is sqlserver and now start delete old data for socialhistorymsgright.");
            deleteSocialHistoryMsgRightForSqlServer(dayAfter);
            Log.info("db is sqlserver and now start delete old data for socialimmsgread.");
            deleteSocialImMsgReadForSqlServer(dayAfter);
            Log.info("delete historyMsg for sqlserver end . dayAfter = {} ",dayAfter);
        }
        // These four cleaners run for every database type and pick their SQL dialect themselves
        // from the connection manager.
        deleteSocial_HistoryRight(dayAfter);
        deleteSocial_IMConversation(dayAfter);
        deleteSocial_IMRecentConver(dayAfter);
        deleteHistoryMsgRecently(dayAfter);
        Log.info("deleteHistoryMsg success ,dayAfter={}",dayAfter);
        if (HistoryMessageRedisCacheUtil.getInstance() != null) {
            HistoryMessageRedisCacheUtil.reStart();
        }
    }

    /**
     * Removes HistoryMsgRecently rows whose dateTime is before the cutoff, reusing one prepared
     * statement for every batch on a single connection.
     */
    private void deleteHistoryMsgRecently(String dayAfter){
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            // The rownum form is the default, so every type other than MySQL, PostgreSQL and SQL
            // Server gets it; rownum < 1000 removes at most 999 rows per execution.
            String sql = "delete from HistoryMsgRecently where dateTime < ? and rownum < 1000";
            if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
                sql = batchDeleteSql("HistoryMsgRecently", "dateTime");
            }
            if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())){
                sql = " delete top(1000) from HistoryMsgRecently where dateTime < ? ";
            }
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1,dayAfter);
            // The same statement is executed again until it reports 0 rows, so the loop ends only
            // once no row before the cutoff remains.
            int deleteNum = pstmt.executeUpdate();
            while (deleteNum > 0){
                deleteNum = pstmt.executeUpdate();
            }
        } catch (Exception e) {
            // Any exception ends the batching early; already deleted batches stay deleted and run
            // continues with the next cleaner.
            Log.error("deleteSocial_HistoryRight error :{} ,e :{} ",e.getMessage(),e);
        } finally {
            DbConnectionManager.closeConnection(pstmt,con);
        }
    }

    /**
     * Removes social_IMRecentConver rows whose lasttime is before the cutoff, where lasttime is
     * compared with the cutoff in epoch milliseconds rather than as a day string.
     */
    private void deleteSocial_IMRecentConver(String dayAfter) {
        Connection con = null;
        PreparedStatement pstmt = null;
        long timeStamp;
        try {
            // If the cutoff string cannot be parsed the method returns before opening a
            // connection, so nothing is deleted from this table.
            timeStamp = getDayAfterStamp(dayAfter);
        } catch (ParseException e1) {
            return;
        }
        try {
            String sql = "delete from social_IMRecentConver where lasttime < ? and rownum < 1000";
            if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
                sql = batchDeleteSql("Social_IMRecentConver", "lasttime");
            }
            if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())){
                sql = " delete top(1000) from Social_IMRecentConver where lasttime < ? ";
            }
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sql);
            // The millisecond value is bound as its decimal string, for example midnight of the
            // cutoff day in the JVM time zone.
            pstmt.setString(1,String.valueOf(timeStamp));
            int deleteNum = pstmt.executeUpdate();
            while (deleteNum > 0){
                deleteNum = pstmt.executeUpdate();
            }
        } catch (Exception e) {
            Log.error("deleteSocial_IMConversation error :{} ,e :{} ",e.getMessage(),e);
        } finally {
            DbConnectionManager.closeConnection(pstmt,con);
        }
    }

    /**
     * Same batching as the recent-conversation cleaner, applied to Social_IMConversation with
     * lasttime compared against the cutoff's epoch milliseconds.
     */
    private void deleteSocial_IMConversation(String dayAfter){
        Connection con = null;
        PreparedStatement pstmt = null;
        long timeStamp;
        try {
            timeStamp = getDayAfterStamp(dayAfter);
        } catch (ParseException e1) {
            return;
        }
        try {
            String sql = "delete from Social_IMConversation where lasttime < ? and rownum < 1000";
            if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
                sql = batchDeleteSql("Social_IMConversation", "lasttime");
            }
            if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())){
                sql = " delete top(1000) from Social_IMConversation where lasttime < ? ";
            }
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1,String.valueOf(timeStamp));
            int deleteNum = pstmt.executeUpdate();
            while (deleteNum > 0){
                deleteNum = pstmt.executeUpdate();
            }
        } catch (Exception e) {
            Log.error("deleteSocial_IMConversation error :{} ,e :{} ",e.getMessage(),e);
        } finally {
            DbConnectionManager.closeConnection(pstmt,con);
        }
    }

    /**
     * Removes Social_historyMsgRecentlyRight rows dated before the cutoff day string, in batches
     * of up to 1000 (999 with rownum) on one statement.
     */
    private void deleteSocial_HistoryRight(String dayAfter){
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            String sql = "delete from Social_historyMsgRecentlyRight where dateTime < ? and rownum < 1000";
            if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
                sql = batchDeleteSql("Social_historyMsgRecentlyRight", "dateTime");
            }
            if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())){
                sql = " delete top(1000) from Social_historyMsgRecentlyRight where dateTime < ? ";
            }
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(sql);
            pstmt.setString(1,dayAfter);
            int deleteNum = pstmt.executeUpdate();
            while (deleteNum > 0){
                deleteNum = pstmt.executeUpdate();
            }
        } catch (Exception e) {
            Log.error("deleteSocial_HistoryRight error :{} ,e :{} ",e.getMessage(),e);
        } finally {
            DbConnectionManager.closeConnection(pstmt,con);
        }
    }

    /**
     * 自动清理过期且已经不存在的用户消息表
     */
    private void socialHistoryMsgRightClean() {
        // The page size is parsed before the try block, so a non-numeric property value throws out
        // of this method instead of being logged.
        int pageSize = Integer.valueOf(JiveGlobals.getProperty("task.clean.historymsgright.pageSize", "1000"));//默认1000条
        Long startTime  = System.currentTimeMillis();
        Log.info("SocialHistoryMsgRightCleanTimerTask running.");
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Works through every shard of the social history right table, deleting rows whose msgid
        // no longer appears in any historyMsg table.
        List<String> tableNames = SocialHistoryMsgRightShardUtil.getAllShardTableNames();
        try {
            for (String tableName : tableNames) {
                String sql = getSql(pageSize, tableName);
                int deleteNum = 0;
                // Each batch opens and closes its own connection; the loop repeats while a batch
                // deleted between 1 and pageSize rows, so a batch of 0 moves on to the next shard.
                do {
                    con = DbConnectionManager.getConnection();
                    pstmt = con.prepareStatement(sql);
                    deleteNum = pstmt.executeUpdate();
                    // Closing here releases the connection before the next batch; the finally
                    // block then only closes whatever the last iteration left open.
                    DbConnectionManager.closeConnection(rs, pstmt, con);
                    Log.info("SocialHistoryMsgRightCleanTimerTask table:{}, deleted {} rows", tableName, deleteNum);
                } while (0 < deleteNum && deleteNum <= pageSize);
            }
            Log.info("SocialHistoryMsgRightCleanTimerTask, end");
        } catch (Exception e) {
            // Only the message is logged, and an exception on one shard skips every remaining
            // shard.
            Log.error("SocialHistoryMsgRightCleanTimerTask, Error is:{} ", e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        Log.info("SocialHistoryMsgRightCleanTimerTask end. cost time: {} ms", System.currentTimeMillis() - startTime);
    }

    /**
     * Removes duplicate (userId, msgId) rows from every social history right shard, deleting the
     * highest id of each duplicated pair.
     */
    private void socialHistoryMsgRightDeduplication(){
        // Default batch of 200 duplicate groups per shard; like the clean task, a non-numeric
        // value throws before the try.
        int pageSize = Integer.valueOf(JiveGlobals.getProperty("task.deduplication.historymsgright.pageSize", "200"));//默认200条
        Long startTime  = System.currentTimeMillis();
        Log.info("SocialHistoryMsgRightDeduplicationTimerTask running.");
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<String> tableNames = SocialHistoryMsgRightShardUtil.getAllShardTableNames();
        try {
            for (String tableName : tableNames) {
                String sql = getSqlForDeduplication(pageSize, tableName);
                con = DbConnectionManager.getConnection();
                pstmt = con.prepareStatement(sql);
                // Runs once per shard per call, not in a loop: a group with three identical rows
                // loses one row per call, so it takes two calls to leave a single row.
                int deleteNum = pstmt.executeUpdate();
                if (0 < deleteNum) {
                    Log.info("SocialHistoryMsgRightDeduplicationTimerTask table:{}, deleted {} rows", tableName, deleteNum);
                }
                DbConnectionManager.closeConnection(rs, pstmt, con);
            }
        } catch (Exception e) {
            Log.error("SocialHistoryMsgRightDeduplicationTimerTask, Error is:{} ", e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
        Log.info("SocialHistoryMsgRightDeduplicationTimerTask end. cost time: {} ms", System.currentTimeMillis() - startTime);
    }
    /**
     * Deletes social_IMMsgRead rows with sendtime before the cutoff, 1000 at a time, opening a new
     * connection for each batch until a batch deletes 0.
     */
    private void deleteSocialImMsgReadForSqlServer(String dayAfter) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            int historyMsgDeleteCount = 0;
            do {
                con = DbConnectionManager.getConnection();
                pstmt = con.prepareStatement(" delete top(1000) from social_IMMsgRead where sendtime < ? ");
                pstmt.setString(1,dayAfter);
                historyMsgDeleteCount = pstmt.executeUpdate();
                Log.info("delete deleteSocialImMsgReadForSqlServer Count={}",historyMsgDeleteCount);
                DbConnectionManager.closeConnection(pstmt, con);
            }while ( historyMsgDeleteCount > 0);
        }catch (SQLException e) {
            Log.error("delete deleteSocialImMsgReadForSqlServer error={}",e.getMessage());
        }finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }
    /**
     * MySQL/PostgreSQL variant of the social_IMMsgRead purge, using LIMIT 1000 per batch on a
     * fresh connection each time.
     */
    private void deleteSocialImMsgReadForMySQL(String dayAfter) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            int historyMsgDeleteCount = 0;
            do {
                con = DbConnectionManager.getConnection();
                pstmt = con.prepareStatement(batchDeleteSql("social_IMMsgRead", "sendtime"));
                pstmt.setString(1,dayAfter);
                historyMsgDeleteCount = pstmt.executeUpdate();
                Log.info("delete deleteSocialImMsgReadForMySQL count : {} ",historyMsgDeleteCount);
                DbConnectionManager.closeConnection(pstmt, con);
            }while ( historyMsgDeleteCount > 0);
        }catch (SQLException e) {
            Log.error("delete deleteSocialImMsgReadForMySQL dayAfter : {} ,error : {} ",dayAfter,e.getMessage());
        }finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }
    /**
     * Oracle-family variant of the social_IMMsgRead purge; rownum < 1000 caps each batch at 999
     * rows.
     */
    private void deleteSocialImMsgReadForOracle(String dayAfter) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            int historyMsgDeleteCount = 0;
            do {
                con = DbConnectionManager.getConnection();
                pstmt = con.prepareStatement("delete from social_IMMsgRead where sendtime < ? and rownum < 1000");
                pstmt.setString(1,dayAfter);
                historyMsgDeleteCount = pstmt.executeUpdate();
                Log.info("delete deleteSocialImMsgReadForOracle Count={}",historyMsgDeleteCount);
                DbConnectionManager.closeConnection(pstmt, con);
            }while ( historyMsgDeleteCount > 0);
        }catch (SQLException e) {
            Log.error("delete deleteSocialImMsgReadForOracle error={}",e.getMessage());
        }finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }

    /**
     * Deletes rows before the cutoff from every social history right shard, taking one batch from
     * each shard per round on one shared connection.
     */
    private void deleteSocialHistoryMsgRightForSqlServer(String dayAfter) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            List<String> tableNames = SocialHistoryMsgRightShardUtil.getAllShardTableNames();
            int historyMsgDeleteCount = 0;
            do {
                con = DbConnectionManager.getConnection();
                // The counter is reset each round, so the outer loop stops only when a full pass
                // over all shards deleted nothing.
                historyMsgDeleteCount = 0;
                for (String tableName : tableNames) {
                    // The statement from the previous shard is closed before a new one is prepared
                    // on the same connection, so only one statement is open at a time.
                    DbConnectionManager.closeStatement(pstmt);
                    pstmt = con.prepareStatement(" delete top(1000) from " + tableName + " where dateTime < ? ");
                    pstmt.setString(1,dayAfter);
                    int count = pstmt.executeUpdate();
                    historyMsgDeleteCount += count;
                    Log.info("delete deleteSocialHistoryMsgRightForSqlServer table:{} Count={}",tableName,count);
                }
                // The connection is closed after each round and a fresh one is taken for the next,
                // so rounds do not hold a connection for the whole purge.
                DbConnectionManager.closeConnection(pstmt, con);
            } while (historyMsgDeleteCount > 0);

        } catch (SQLException e) {
            Log.error("delete deleteSocialHistoryMsgRightForSqlServer error={}",e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }
    /**
     * MySQL/PostgreSQL variant of the round-robin shard purge, with LIMIT 1000 per shard per
     * round.
     */
    private void deleteSocialHistoryMsgRightForMySQL(String dayAfter) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            List<String> tableNames = SocialHistoryMsgRightShardUtil.getAllShardTableNames();
            int historyMsgDeleteCount = 0;
            do {
                con = DbConnectionManager.getConnection();
                historyMsgDeleteCount = 0;
                for (String tableName : tableNames) {
                    DbConnectionManager.closeStatement(pstmt);
                    pstmt = con.prepareStatement(batchDeleteSql(tableName, "dateTime"));
                    pstmt.setString(1,dayAfter);
                    int count = pstmt.executeUpdate();
                    historyMsgDeleteCount += count;
                    Log.info("delete deleteSocialHistoryMsgRightForMySQL table:{} count : {} ",tableName,count);
                }
                DbConnectionManager.closeConnection(pstmt, con);
            } while (historyMsgDeleteCount > 0);
        } catch (SQLException e) {
            Log.error("delete deleteSocialHistoryMsgRightForMySQL dayAfter : {} ,error : {} ",dayAfter,e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }
    /**
     * Oracle-family variant of the round-robin shard purge; each shard loses at most 999 rows per
     * round.
     */
    private void deleteSocialHistoryMsgRightForOracle(String dayAfter) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            List<String> tableNames = SocialHistoryMsgRightShardUtil.getAllShardTableNames();
            int historyMsgDeleteCount = 0;
            do {
                con = DbConnectionManager.getConnection();
                historyMsgDeleteCount = 0;
                for (String tableName : tableNames) {
                    DbConnectionManager.closeStatement(pstmt);
                    pstmt = con.prepareStatement("delete from "+tableName+" where dateTime < ? and rownum < 1000");
                    pstmt.setString(1,dayAfter);
                    int count = pstmt.executeUpdate();
                    historyMsgDeleteCount += count;
                    Log.info("delete deleteSocialHistoryMsgRightForOracle table:{} Count={}",tableName,count);
                }
                DbConnectionManager.closeConnection(pstmt, con);
            } while (historyMsgDeleteCount > 0);

        } catch (SQLException e) {
            Log.error("delete deleteSocialHistoryMsgRightForOracle error={}",e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }

    /**
     * Purges historyMsg rows before the cutoff, then HistoryMsgRecently, using LIMIT 1000 batches
     * and a new connection per batch.
     */
    private void deleteHistoryMsgForMySQL(String dayAfter) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            List<String> tableNames;
            // With sharding on every shard table is purged; otherwise only the single historyMsg
            // table is.
            if (HistoryMsgShardUtil.isShardingEnabled()) {
                tableNames = HistoryMsgShardUtil.getAllShardTableNames();
            } else {
                tableNames = new ArrayList<>();
                tableNames.add("historyMsg");
            }

            for (String tableName : tableNames) {
                int historyMsgDeleteCount = 0;
                // Unlike the right-shard purge, each table is emptied of old rows completely
                // before the next table starts.
                do {
                    con = DbConnectionManager.getConnection();
                    pstmt = con.prepareStatement(batchDeleteSql(tableName, "dateTime"));
                    pstmt.setString(1,dayAfter);
                    historyMsgDeleteCount = pstmt.executeUpdate();
                    Log.info("delete " + tableName + " for Mysql count : {}",historyMsgDeleteCount);
                    DbConnectionManager.closeConnection(pstmt, con);
                }while ( historyMsgDeleteCount > 0);
            }
            // HistoryMsgRecently is purged here as well, with the same cutoff and batch size.
            int historyMsgRecentlyDeleteCount = 0;
            do {
                con = DbConnectionManager.getConnection();
                pstmt = con.prepareStatement(batchDeleteSql("HistoryMsgRecently", "dateTime"));
                pstmt.setString(1,dayAfter);
                historyMsgRecentlyDeleteCount = pstmt.executeUpdate();
                Log.info("delete historyMsgRecentlyDeleteCount : {}",historyMsgRecentlyDeleteCount);
                DbConnectionManager.closeConnection(pstmt, con);
            }while ( historyMsgRecentlyDeleteCount > 0);

        } catch (SQLException e) {
            // An error in any table stops the remaining tables and HistoryMsgRecently for this
            // method; the later cleaners in run still execute.
            Log.error("delete historyMsgForMySQL dayAfter : {} ,error : {} ",dayAfter,e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }
    /**
     * Oracle-family variant of the historyMsg and HistoryMsgRecently purge, with rownum < 1000
     * limiting each batch to 999 rows.
     */
    private void deleteHistoryMsgForOracle(String dayAfter) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            List<String> tableNames;
            if (HistoryMsgShardUtil.isShardingEnabled()) {
                tableNames = HistoryMsgShardUtil.getAllShardTableNames();
            } else {
                tableNames = new ArrayList<>();
                tableNames.add("historyMsg");
            }

            for (String tableName : tableNames) {
                int historyMsgDeleteCount = 0;
                do{
                    con = DbConnectionManager.getConnection();
                    pstmt = con.prepareStatement("delete from "+tableName+" where dateTime < ? and rownum < 1000");
                    pstmt.setString(1, dayAfter);
                    historyMsgDeleteCount = pstmt.executeUpdate();
                    Log.info("delete " + tableName + " for Oracle Count={}", historyMsgDeleteCount);
                    DbConnectionManager.closeConnection(pstmt, con);
                }while (historyMsgDeleteCount > 0);
            }
            Log.info("now start delete historyMsgRecently .dayAfter:{}",dayAfter);
            int historyMsgRecentlyDeleteCount = 0;
            do{
                con = DbConnectionManager.getConnection();
                pstmt = con.prepareStatement("delete from HistoryMsgRecently where dateTime < ? and rowNum < 1000");
                pstmt.setString(1, dayAfter);
                historyMsgRecentlyDeleteCount = pstmt.executeUpdate();
                Log.info("delete deleteHistoryMsgForOracle Count={}", historyMsgRecentlyDeleteCount);
                DbConnectionManager.closeConnection(pstmt, con);
            }while (historyMsgRecentlyDeleteCount > 0);
            // The logged value is always 0 here, because the loop above exits only when the last
            // batch deleted nothing.
            Log.info("delete historyMsgRecentlyDeleteCount count :{} ",historyMsgRecentlyDeleteCount);
        } catch (SQLException e) {
            Log.error("delete deleteHistoryMsgForOracle error={}", e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }

    /**
     * SQL Server variant of the historyMsg and HistoryMsgRecently purge, using top(1000) batches
     * on a new connection each time.
     */
    private void deleteHistoryMsgForSqlServer(String dayAfter) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            List<String> tableNames;
            if (HistoryMsgShardUtil.isShardingEnabled()) {
                tableNames = HistoryMsgShardUtil.getAllShardTableNames();
            } else {
                tableNames = new ArrayList<>();
                tableNames.add("historyMsg");
            }

            for (String tableName : tableNames) {
                int historyMsgDeleteCount = 0;
                do{
                    con = DbConnectionManager.getConnection();
                    pstmt = con.prepareStatement(" delete top(1000) from " + tableName + " where dateTime < ? ");
                    pstmt.setString(1,dayAfter);
                    historyMsgDeleteCount = pstmt.executeUpdate();
                    Log.info("delete " + tableName + " ForSqlServer Count={}",historyMsgDeleteCount);
                    DbConnectionManager.closeConnection(pstmt, con);
                }while ( historyMsgDeleteCount > 0);
            }
            int historyMsgRecentlyDeleteCount = 0;
            do{
                con = DbConnectionManager.getConnection();
                pstmt = con.prepareStatement("  delete top(1000) from HistoryMsgRecently where dateTime < ?  ");
                pstmt.setString(1,dayAfter);
                historyMsgRecentlyDeleteCount = pstmt.executeUpdate();
                Log.info("historyMsgRecentlyDeleteCount : {} ",historyMsgRecentlyDeleteCount);
                DbConnectionManager.closeConnection(pstmt, con);
            }while ( historyMsgRecentlyDeleteCount > 0);
            Log.info("historyMsgRecentlyDeleteCount : {} ",historyMsgRecentlyDeleteCount);
        }catch (SQLException e) {
            Log.error("delete deleteHistoryMsgForSqlServer error={}",e.getMessage());
        }finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
    }
    /**
     * Prints the cutoff string for a 40-day retention, which shows what run would pass to the
     * deleters.
     */
    public static void main(String[] args) {
        System.out.println(getDayAfter(40));;
    }
    /**
     * Subtracts the retention from the day-of-month field and relies on Calendar's lenient default
     * to roll back across months and years. For example, on the 10th of a month whose previous
     * month has 28 days, 40 days gives DATE = -30, which resolves to the 29th of two months
     * earlier.
     */
    private static String getDayAfter(int retainHistoryMsgDay) {
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        c.setTime(date);
        int day=c.get(Calendar.DATE);
        c.set(Calendar.DATE,day-retainHistoryMsgDay);

        // Only the date part is kept, so the cutoff is the start of that day and the time of day
        // when the task runs has no effect.
        String dayAfter=new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return dayAfter;
    }
    /**
     * Parses the yyyy-MM-dd cutoff back to midnight in the JVM default time zone and returns it as
     * epoch milliseconds, for tables that store times as numbers.
     */
    private long getDayAfterStamp (String dayAfter) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = simpleDateFormat.parse(dayAfter);
        long ts = date.getTime();
        return ts;
    }
    /**
     * Returns now minus the given days in milliseconds; the first three multiplications are int
     * and stay in range up to about 24,855 days before the 1000L widens the result, for example 40
     * days gives 3,456,000,000 ms.
     */
    private long getNoSenderMsgDate(int retainHistoryMsgDay){
        return System.currentTimeMillis() - retainHistoryMsgDay * 24 * 60 * 60 * 1000L;
    }

    /**
     * Batch delete of up to 1000 rows dated before the bound value. PostgreSQL has no DELETE ...
     * LIMIT, so there the batch is picked by ctid in a subquery.
     */
    private static String batchDeleteSql(String tableName, String column) {
        if (DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())) {
            return "delete from " + tableName + " where ctid in (select ctid from " + tableName + " where " + column + " < ? LIMIT 1000)";
        }
        return "delete from " + tableName + " where " + column + " < ? LIMIT 1000";
    }

    public void destoryCache(){

    }
    /**
     * Builds a batch delete of up to pageSize rows from the given table whose msgid is absent from
     * every historyMsg table.
     */
    private String getSql(int pageSize, String tableName){
        String historyMsgSubquery;
        if (HistoryMsgShardUtil.isShardingEnabled()) {
            List<String> tableNames = HistoryMsgShardUtil.getAllShardTableNames();
            StringBuilder sb = new StringBuilder();
            // With two shard tables the subquery becomes select msgid from the first UNION ALL
            // select msgid from the second, so a msgid in any shard keeps its row.
            for (int i = 0; i < tableNames.size(); i++) {
                if (i > 0) {
                    sb.append(" UNION ALL ");
                }
                sb.append("select msgid from ").append(tableNames.get(i));
            }
            historyMsgSubquery = sb.toString();
        } else {
            historyMsgSubquery = "select msgid from historymsg";
        }
        // The top(n) form is the default, so SQL Server and any type matched by neither branch
        // below use it.
        String sql = "delete top (" + pageSize + ") from " + tableName + " where msgid not in (" + historyMsgSubquery + ")";
        if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm) ||
                DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc) ||
                DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)){
            // Oracle-family types limit the batch with rowNum <= pageSize, so a page size of 1000
            // deletes up to 1000 rows here, not 999.
            sql = "delete from " + tableName + " where msgid not in( " + historyMsgSubquery + " ) and rowNum <=" + pageSize;
        }
        if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
            // MySQL and PostgreSQL limit the batch with a trailing limit clause.
            sql = "delete from " + tableName + " where msgid not in (" + historyMsgSubquery + ") limit " + pageSize;
        }
        return sql;
    }
    /**
     * Builds a delete that removes, for at most pageSize duplicated (userId, msgId) groups, the
     * row with the largest id in each group.
     */
    private String getSqlForDeduplication(int pageSize, String tableName){
        // Grouping by userId and msgId with count(*) > 1 finds the duplicates, and max(id) picks
        // one row per group, so a group of two rows keeps its lower id.
        String sql = "delete from " + tableName + " where id in (select top " + pageSize + " max(id) as id from " + tableName + " group by userId,msgId having count(*) > 1)";
        if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm) ||
                DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc) ||
                DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob) || DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)){
            // Oracle-family types cannot use top, so the group list is wrapped and cut with rownum
            // <= pageSize; the rn >= 1 filter keeps every row of that page.
            sql = "delete from " + tableName + " where id in (select id from (select A.*, rownum rn from (select max(id) as id from " + tableName + " group by userId,msgId having count(*) > 1) A where rownum <= " + pageSize + ") where rn >= 1) ";
        }
        if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType()) || DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
            // MySQL and PostgreSQL apply the limit inside the subquery that selects the ids.
            sql = "delete from " + tableName + " where id in (select max(id) as id from " + tableName + " group by userId,msgId having count(*) > 1 limit " + pageSize + ")";
        }
        return sql;
    }
}
