/*
 * Fills the ofcollectmsg table by looking up the full record of each collected message and
 * rewriting one row per msgid. saveMsgCollectMsg handles a single message: it reads the Redis hash
 * first and falls back to the sharded history tables. transHistoryCollectToCollectMsg is the bulk
 * path: it reads every msgid from ofmsgcollect, in pages when there are many, and sends each one
 * through the same history lookup. Both paths end in updateCollectMsgDb. Each database method
 * opens and closes its own connection and logs errors rather than throwing them.
 */
package org.jivesoftware.openfire.plugin.msgcollect;

import com.zalmevel.cache.redis.RedisPoolMgr;
import com.zalmevel.util.subtable.historymsg.HistoryMsgShardUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 收藏消息的工具类
 *
 */
public class CollectMsgUtil {

	private static final Logger Log = LoggerFactory.getLogger(CollectMsgUtil.class);
	
	//如果该消息被收藏，更新收藏消息表
	public static void saveMsgCollectMsg(String msgid)
	{
		//1、先从redis中获取
		RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
		// The hash key is "history:msg:" plus the msgid. The field names read below (GroupId,
		// targetid, imgUrl, objectName and the rest) must match the hash exactly, and they differ
		// in case and spelling from the column names.
		Map<String,String> map = redisPoolMgr.hgetall("history:msg:" + msgid);
		
		String fromUserId;
		String targetId;
		String targetType;
		String groupId;
		String classname;
		String extra;
		String imageUri;
		String msgContent;
		String fullAmount;
		String dateTime;	//注意转换
		String sendTime;
				
		HistoryMsgBean historyMsgBean = new HistoryMsgBean();
		
		if(map != null && !map.isEmpty()) {
			groupId = map.get("GroupId");
			targetType = map.get("targetType");
			fromUserId = map.get("fromUserId");
			targetId = map.get("targetid");
			// The msgid is replaced by the hash's own msgid field, and the database fallback below
			// uses that replaced value.
			msgid = map.get("msgid");
			extra = map.get("extra");
			imageUri = map.get("imgUrl");
			fullAmount = map.get("fullAmount");
			classname = map.get("objectName");
			msgContent = map.get("content");
			sendTime = map.get("sendTime");
			
			// The bean is filled only when both content and sendTime are present. Otherwise it
			// stays without content and the database lookup below takes over.
			if(msgContent != null && msgContent.length() > 0 &&
					sendTime != null && sendTime.length() > 0) {
				dateTime = getStrTime(sendTime);
				
				historyMsgBean.setClassname(classname);
				historyMsgBean.setDateTime(dateTime);
				historyMsgBean.setMsgContent(msgContent);
				historyMsgBean.setMsgid(msgid);
				historyMsgBean.setExtra(extra);
				historyMsgBean.setGroupId(groupId);
				historyMsgBean.setTargetId(targetId);
				historyMsgBean.setFullAmount(fullAmount);
				historyMsgBean.setTargetType(targetType);
				historyMsgBean.setImageUri(imageUri);
				historyMsgBean.setFromUserId(fromUserId);
			}
		}
		
		//2、如果historyMsgBean为null，则从数据库中获取
		if(historyMsgBean == null || historyMsgBean.getMsgContent() == null || historyMsgBean.getMsgContent().length() == 0) {
			// If no shard table holds the msgid, this is null and the update below does nothing.
			historyMsgBean = getHistoryMsgBean(msgid);
		}
		
		//3、更新收藏消息表
		updateCollectMsgDb(historyMsgBean);
	}
	
	//根据毫秒(13位时间戳) 值获取时间值
	private static  String getStrTime(String sendTime) {
		long timestemp = 0;
		try {
			timestemp = Long.parseLong(sendTime);
		}catch (Exception e) {
			timestemp = System.currentTimeMillis();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String str = format.format(timestemp);
		return str;
	}
	
	/**
	 * A table of 1000 rows or fewer is read in one query; a larger one is read in pages of 500.
	 * Each row's msgid is looked up again in the history shards, so rows whose message is no
	 * longer found are left out of ofcollectmsg. An exception that reaches this method stops the
	 * remaining pages and is only logged.
	 */
	public void transHistoryCollectToCollectMsg() {
		try {
			//替换历史消息收藏数据
			int collectMsgCount = getCollectMsgCount();
			if(collectMsgCount <= 1000) {
				List<CollectMsgBean> collectMsgBeanList = getCollectMsgBeanList();
				updateCollectMsg(collectMsgBeanList);
			}else {
				//分页查询，num为总页数
				int pageSize = 500;
				// Ceiling division: 1201 rows with a pageSize of 500 gives (1201 + 499) / 500 = 3
				// pages, numbered 0 to 2 here.
				int num = (collectMsgCount + pageSize - 1) / pageSize;
				for(int pageNum = 0;pageNum < num;pageNum++) {
					List<CollectMsgBean> collectMsgBeanList = getCollectMsgBeanList(pageSize, pageNum);
					updateCollectMsg(collectMsgBeanList);
				}
			}
		}catch (Exception e) {
			Log.error("CollectMsgUtil,transHistoryCollectToCollectMsg,error:{},e:{}",e.getMessage(), e);
		}
	}
	
	/**
	 * Takes a zero-based page number and makes it one-based first, then wraps the base query in
	 * the paging syntax of the configured database. For pageNumber 2 and pageSize 500, the
	 * row-number forms select rn 1001 to 1500, MySQL uses LIMIT 1000,500 and PostgreSQL uses LIMIT
	 * 500 offset 1000. Every form numbers or orders the rows by id, so the pages follow the same
	 * order.
	 */
	private List<CollectMsgBean> getCollectMsgBeanList(int pageSize,int pageNumber) {
		pageNumber++;
		String sql = " select username,msgid,msgContent,className ,createTime ,collectSource from ofmsgcollect order by id ";
		String sqlserver = " select ROW_NUMBER() OVER(ORDER BY id) AS rn,username,msgid,msgContent,className ,createTime ,collectSource from ofmsgcollect ";
		String sqlByPage = "";
		if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())){
			sqlByPage = "SELECT * FROM (" + sqlserver
					+ ") AS pageTable WHERE rn BETWEEN "
					+ (((pageNumber - 1) * pageSize) + 1) + " AND "
					+ (pageNumber * pageSize);
		}else if(DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
				|| DbConnectionManager.getDatabaseType().equals(
				DbConnectionManager.DatabaseType.dm)
				|| DbConnectionManager.getDatabaseType().equals(
						DbConnectionManager.DatabaseType.st)
				|| DbConnectionManager.getDatabaseType().equals(
						DbConnectionManager.DatabaseType.jc)
				|| DbConnectionManager.getDatabaseType().equals(
						DbConnectionManager.DatabaseType.ob)
				|| DbConnectionManager.getDatabaseType().equals(
						DbConnectionManager.DatabaseType.gs)) {
			// rownum is taken over the already ordered inner query, so the numbering follows id
			// order. The Oracle, dm, st, jc, ob and gs types all share this form.
			sqlByPage = "SELECT * FROM (SELECT rownum as rn, pageTable.* FROM ("
					+ sql + ")pageTable)" + " WHERE rn BETWEEN "
					+ (((pageNumber - 1) * pageSize) + 1) + " AND "
					+ (pageNumber * pageSize);
		} else if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager
				.getDatabaseType())) {
			sqlByPage = sql + " LIMIT " + (((pageNumber - 1) * pageSize)) + ","
					+ pageSize;
		} else if (DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())) {
			sqlByPage = sql + " LIMIT " + (pageSize) + " offset "
					+ ((pageNumber - 1) * (pageSize));
		}
		
		// A failed query leaves the list empty or partly filled, and the caller handles it like
		// any other page.
		List<CollectMsgBean> result = new ArrayList<>();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			stmt = con.prepareStatement(sqlByPage);
			rs = stmt.executeQuery();
			while(rs.next()) {
				CollectMsgBean collectMsgBean = new CollectMsgBean();
				
				String username = rs.getString("username");
				collectMsgBean.setUsername(username);
				String msgid = rs.getString("msgid");
				collectMsgBean.setMsgid(msgid);
				String msgContent = rs.getString("msgContent");
				collectMsgBean.setMsgContent(msgContent);
				String className = rs.getString("className");
				collectMsgBean.setClassName(className);
				String createTime = rs.getString("createTime");
				collectMsgBean.setCreateTime(createTime);
				String collectSource = rs.getString("collectSource");
				collectMsgBean.setCollectSource(collectSource);
				
				result.add(collectMsgBean);
			}
		}catch (Exception e) {
			Log.error("CollectMsgUtil,getCollectMsgCount,error:{},e:{}",e.getMessage(), e);
		}finally {
			DbConnectionManager.closeConnection(rs,stmt, con);
		}
		return result;
	}
	
	//获取收藏消息
	private List<CollectMsgBean> getCollectMsgBeanList() {
		
		List<CollectMsgBean> result = new ArrayList<>();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			stmt = con.prepareStatement(" select username,msgid,msgContent,className ,createTime ,collectSource from ofmsgcollect");
			rs = stmt.executeQuery();
			while(rs.next()) {
				CollectMsgBean collectMsgBean = new CollectMsgBean();
				
				String username = rs.getString("username");
				collectMsgBean.setUsername(username);
				String msgid = rs.getString("msgid");
				collectMsgBean.setMsgid(msgid);
				String msgContent = rs.getString("msgContent");
				collectMsgBean.setMsgContent(msgContent);
				String className = rs.getString("className");
				collectMsgBean.setClassName(className);
				String createTime = rs.getString("createTime");
				collectMsgBean.setCreateTime(createTime);
				String collectSource = rs.getString("collectSource");
				collectMsgBean.setCollectSource(collectSource);
				
				result.add(collectMsgBean);
			}
		}catch (Exception e) {
			Log.error("CollectMsgUtil,getCollectMsgCount,error:{},e:{}",e.getMessage(), e);
		}finally {
			DbConnectionManager.closeConnection(rs,stmt, con);
		}
		return result;
	}
	
	//查询collectMsgBeanList，更新ofcollectmsg数据
	private void updateCollectMsg(List<CollectMsgBean> collectMsgBeanList) {
		if(collectMsgBeanList == null || collectMsgBeanList.size() == 0) {
			return;
		}
		for(CollectMsgBean collectMsgBean : collectMsgBeanList) {
			//1、获取消息列表
			String msgid = collectMsgBean.getMsgid();
			HistoryMsgBean historyMsgBean = getHistoryMsgBean(msgid);
			
			//2、更新ofcollectmsg数据
			updateCollectMsgDb(historyMsgBean);
		}
	}
	
	//更新ofcollectmsg数据
	private static void updateCollectMsgDb(HistoryMsgBean historyMsgBean) {
		if(historyMsgBean == null || historyMsgBean.isEmpty()) {
			return;
		}
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DbConnectionManager.getConnection();
			
			//1、先删除对应的数据
			stmt = con.prepareStatement(" delete from ofcollectmsg where msgid =  ? ");
			stmt.setString(1, historyMsgBean.getMsgid());
			stmt.executeUpdate();
			DbConnectionManager.closeStatement(stmt);
			
			//2、插入ofcollectmsg
			stmt = con.prepareStatement("insert into ofcollectmsg (fromUserId,targetId,targetType,groupId,classname,extra,imageUri,dateTime,msgid,msgContent,fullAmount) values(?,?,?,?,?,?,?,?,?,?,?)");
			
			stmt.setString(1, historyMsgBean.getFromUserId());
			stmt.setString(2, historyMsgBean.getTargetId());
			stmt.setString(3, historyMsgBean.getTargetType());
			stmt.setString(4, historyMsgBean.getGroupId());
			stmt.setString(5, historyMsgBean.getClassname());
			stmt.setString(6, historyMsgBean.getExtra());
			stmt.setString(7, historyMsgBean.getImageUri());
			stmt.setString(8, historyMsgBean.getDateTime());
			stmt.setString(9, historyMsgBean.getMsgid());
			stmt.setString(10, historyMsgBean.getMsgContent());
			stmt.setString(11, historyMsgBean.getFullAmount());
			
			stmt.executeUpdate();
		}catch (Exception e) {
			Log.error("CollectMsgUtil,updateCollectMsgDb,error:{},e:{}",e.getMessage(), e);
		}finally {
			DbConnectionManager.closeConnection(stmt, con);
		}
	}
	
	/**
	 * Searches the shard tables in the order HistoryMsgShardUtil lists them and stops at the first
	 * table that holds the msgid. The check at the top of the next pass returns early, and the
	 * finally block still closes the last statement and the connection. When one table has several
	 * matching rows, the last row read wins. Returns null when no table matches or the lookup
	 * fails.
	 */
	private static HistoryMsgBean getHistoryMsgBean(String msgid) {
		HistoryMsgBean result = null;
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {			
			con = DbConnectionManager.getConnection();
			
			List<String> tableNames;
			tableNames = HistoryMsgShardUtil.getAllShardTableNames();
			
			for(String tableName : tableNames) {
				if(result != null) {
					return result;
				}
				// Closes the previous table's statement and result set before the next prepare,
				// because one connection is reused across all tables.
				DbConnectionManager.closeStatement(stmt);
				DbConnectionManager.closeResultSet(rs);
				
				// The table name is joined into the SQL text because it cannot be a bind
				// parameter; only msgid is bound.
				stmt = con.prepareStatement(" select fromUserId,targetId,targetType,groupId,classname,extra,imageUri,dateTime,msgid,msgContent,fullAmount from "+ tableName +"  where msgid = ? ");
				stmt.setString(1, msgid);
				rs = stmt.executeQuery();
				while(rs.next()) {
					result = new HistoryMsgBean();
					String fromUserId = rs.getString("fromUserId");
					result.setFromUserId(fromUserId);
					result.setMsgid(msgid);
					String targetId = rs.getString("targetId");
					result.setTargetId(targetId);
					String targetType = rs.getString("targetType");
					result.setTargetType(targetType);
					String groupId = rs.getString("groupId");
					result.setGroupId(groupId);
					String classname = rs.getString("classname"); 
					result.setClassname(classname);
					String extra = rs.getString("extra");
					result.setExtra(extra);
					String imageUri = rs.getString("imageUri");
					result.setImageUri(imageUri);
					String dateTime = rs.getString("dateTime");
					result.setDateTime(dateTime);
					String msgContent = rs.getString("msgContent");
					result.setMsgContent(msgContent);
					String fullAmount = rs.getString("fullAmount");
					result.setFullAmount(fullAmount);
				}
			}
		}catch (Exception e) {
			Log.error("CollectMsgUtil,getHistoryMsgBean,error:{},e:{}",e.getMessage(), e);
		}finally {
			DbConnectionManager.closeConnection(rs,stmt, con);
		}
		return result;
	}
	
	/**
	 * Returns 0 when the count query fails, which sends the caller down the single-query path.
	 */
	private int getCollectMsgCount() {
		int result = 0;
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			stmt = con.prepareStatement(" select count(1) as totalCount from ofmsgCollect ");
			rs = stmt.executeQuery();
			while(rs.next()) {
				result = rs.getInt("totalCount");
			}
		}catch (Exception e) {
			Log.error("CollectMsgUtil,getCollectMsgCount,error:{},e:{}",e.getMessage(), e);
		}finally {
			DbConnectionManager.closeConnection(rs,stmt, con);
		}
		return result;
	}
}
