/*
 * Records which messages have been shared into groups and lists them back, using the
 * ofshareMessageNew table with a per-share counter. getOfShareMessage builds a count query and a
 * row query through getSqlBySelectShareMessage2, binds the same positional filters to both, and
 * wraps the row query in paging for the current database type. saveShareMessage and the msgId-only
 * deleteOfShareMessage work as a pair on one key (groupId, targetType, shareType, shareId): one
 * increments shareTimes or inserts the first row, the other decrements it or deletes the row at
 * one. The other delete overloads remove rows directly. Each method opens its own pooled
 * connection and releases it in finally.
 */
package com.zalmevel.emessage.multirouter.sharemessage;

import com.zalmevel.util.ServerInfo;
import com.zalmevel.util.logmanager.LogManagerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.group.Group;
import org.jivesoftware.openfire.group.GroupManager;
import org.jivesoftware.openfire.plugin.util.DatabaseUtil;
import org.jivesoftware.util.PersistableMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;

/**
 * Holds no instance fields, so all shared state lives in the database and any instance behaves the
 * same.
 */
public class ShareMessageUtil {
	
	private static final Logger Log = LoggerFactory.getLogger(ShareMessageUtil.class);

	/**
	 * The ten placeholders follow the column order here, and saveShareMessage binds them by this
	 * position.
	 */
	private static final String INSERT_OFSHAREMESSAGE = " insert into ofshareMessageNew (userId,shareUserId,msgId,groupId,shareType,shareId,shareTime,targetId,targetType,shareTimes) values (?,?,?,?,?,?,?,?,?,?) ";
	private static final String DELETE_OFSHAREMESSAGE = " delete from ofshareMessageNew where msgId = ? ";
	private static final String DELETE_OFSHAREMESSAGE_USER = "  delete from ofshareMessageNew where msgId = ? and userId = ? ";
	/**
	 * Used by the three-argument deleteOfShareMessage, which binds userId, groupId and targetType
	 * in that order.
	 */
	private static final String DELETE_OFSHAREMESSAGE_GROUPID = "  delete from ofshareMessageNew where userId = ? and groupId = ? and targetType = ? ";

	/**
	 * The returned map holds pageSize, pageNum and conversations, and totalCount only when the
	 * count query yields a row; on SQLException the error is logged and whatever was already put
	 * is returned.
	 */
	public Map<String, Object> getOfShareMessage(String userId, String shareType, String shareId, String targetType,
			int pageSize, int pageNum) {
		Map<String, Object> result = new HashMap<String, Object>();

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// sqls[0] is the count query and sqls[1] the unpaged row query; on SQL Server the row
		// query also carries an rn column that the paging below filters on.
		String[] sqls = getSqlBySelectShareMessage2(userId, shareType, shareId, targetType);
		String sqlCount = sqls[0];
		String sql = sqls[1];

		try {
			con = DbConnectionManager.getConnection();
			// 总条数
			pstmt = con.prepareStatement(sqlCount);

			int i = 1;
			// The first placeholder is c.username, so the value matched is the user id followed by
			// "|" and ServerInfo.SYSTEM_UDID.
			pstmt.setString(i, userId+"|"+ServerInfo.SYSTEM_UDID);
			// The index advances only for a non-empty filter, so these checks must match the ones
			// in getSqlBySelectShareMessage2 exactly or later values land on the wrong
			// placeholder.
			if (shareType != null && !shareType.isEmpty()) {
				i++;
				pstmt.setString(i, shareType);
			}
			if (shareId != null && !shareId.isEmpty()) {
				i++;
				pstmt.setString(i, shareId);
			}
			if (targetType != null && !targetType.isEmpty()) {
				i++;
				pstmt.setString(i, targetType);
			}
			
			if (LogManagerUtil.getInstance().isLogEnable()) {
				Log.info("sqlCount ==== :{}",sqlCount);	
			}
			
			rs = pstmt.executeQuery();
			// The count query yields a single row, so the loop stores one totalCount.
			while (rs.next()) {
				int totalCount = rs.getInt("totalCount");
				result.put("totalCount", totalCount);
			}
			result.put("pageSize", pageSize);
			result.put("pageNum", pageNum);

			// Closes the count statement and result set but keeps the connection open for the
			// paged query.
			DbConnectionManager.closeStatement(rs, pstmt);

			String sqlByPage = "";

			if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
				// With pageNum 3 and pageSize 10 this keeps rn 21 through 30.
				sqlByPage = "SELECT * FROM ("+sql+") AS pageTable WHERE rn BETWEEN "+((pageNum-1)*pageSize+1)+" AND "+pageNum*pageSize;
			}else if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) 
					|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm) 
					|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st) 
					|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc) 
					|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob) 
					|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)){
				// rownum is assigned over the already ordered inner query and only then filtered,
				// so pageNum 3 and pageSize 10 again yield rows 21 through 30.
				sqlByPage = "SELECT * FROM (SELECT rownum as rn, pageTable.* FROM ("+ sql+")pageTable) WHERE rn BETWEEN "+((pageNum-1)*pageSize+1)+" AND "+ pageNum * pageSize ;
			}
			else if (DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())){
				// MySQL takes offset then count: pageNum 3 and pageSize 10 give LIMIT 20,10.
				sqlByPage = sql + " LIMIT "+((pageNum-1)*pageSize)+","+pageSize;
			}
			else if (DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())){
				// The same page here reads LIMIT 10 offset 20.
				sqlByPage = sql + " LIMIT "+pageSize+" offset "+((pageNum-1)*pageSize);
			}

			pstmt = con.prepareStatement(sqlByPage);
			
			Log.info("sqlByPage ==== :{}",sqlByPage);
			
			int j = 1;
			// A new statement has fresh placeholders, so the same values are bound again in the
			// same order as for the count query.
			pstmt.setString(j, userId + "|" + ServerInfo.SYSTEM_UDID);

			if (shareType != null && !shareType.isEmpty()) {
				j++;
				pstmt.setString(j, shareType);
			}
			if (shareId != null && !shareId.isEmpty()) {
				j++;
				pstmt.setString(j, shareId);
			}
			if (targetType != null && !targetType.isEmpty()) {
				j++;
				pstmt.setString(j, targetType);
			}

			rs = pstmt.executeQuery();

			List<Map<String, String>> conversations = new ArrayList<Map<String, String>>();
			while (rs.next()) {

				Map<String, String> conversationMap = new HashMap<String, String>();

				String shareUserId = rs.getString("shareUserId");
				String msgId = rs.getString("msgId");
				String groupId = rs.getString("groupId");
				String shareTime = rs.getString("shareTime");
				rs.getString("targetId");
				rs.getString("targetType");

				conversationMap.put("groupUserCount", rs.getString("groupUserCount"));
				// The group name shown is the description column of the joined ofgroup row.
				conversationMap.put("groupName", rs.getString("description"));

				conversationMap.put("groupIconUrl", rs.getString("groupIconUrl"));

				conversationMap.put("groupId", groupId);
				conversationMap.put("shareUserId", shareUserId);
				conversationMap.put("msgId", msgId);
				// This is the shareType filter passed in, not the column read from the row, so it
				// is null for every entry when no filter was given.
				conversationMap.put("shareType", shareType);
				conversationMap.put("shareTime", shareTime);
				conversations.add(conversationMap);
			}
			result.put("conversations", conversations);
		} catch (SQLException e) {
			Log.error(
					"ShareMessageUtil,getOfShareMessage, userId :{} ,shareType :{} ,shareId :{} ,targetType :{} error :{} ,e :{}",
					userId, shareType, shareId, targetType, e.getMessage(), e);
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return result;
	}


	/**
	 * Reads a group through GroupManager and returns its member count, description as groupName,
	 * name as groupId and the groupIconUrl property or an empty string; any exception is logged
	 * and the partly filled map is returned.
	 */
	private Map<String, String> getGroupProp(String groupId) {
		Map<String, String> g = new HashMap<String, String>();
		try {
			Group group = GroupManager.getInstance().getGroup(groupId);
			Collection<JID> jids = group.getAll();
			g.put("groupUserCount", String.valueOf(jids.size()));
			g.put("groupName", group.getDescription());
			g.put("groupId", group.getName());
			PersistableMap<String, String> groupProp = group.getProperties();
			String groupIconUrl = "";
			if (groupProp != null && groupProp.containsKey("groupIconUrl")) {
				groupIconUrl = (String) groupProp.get("groupIconUrl");
			}
			g.put("groupIconUrl", groupIconUrl);
		} catch (Exception e) {
			Log.error("getGroupProp .error :{} ,groupId :{} ,e :{} ", e.getMessage(), groupId, e);
		}
		return g;
	}

	private String[] getSqlBySelectShareMessage2(String userId, String shareType, String shareId, String targetType) {
		// groupUserCount counts members of the target group whose isdel is null or anything other
		// than '1'.
		String sqlBack = " a.shareUserId,a.msgId,a.groupId,a.shareType,a.shareId, a.shareTime,a.targetId,a.targetType,b.description,b.groupIconUrl, (select count(1) as userCount from ofGroupUser where ofGroupUser.groupName = a.targetid and (ofgroupUser.isdel is null or ofgroupuser.isdel <> '1')) as groupUserCount ";
		// ofgroup supplies name and icon; ofgroupuser is joined so the where clause can keep only
		// groups the requesting user belongs to.
		String sqlFrom = " ofshareMessageNew a left join ofgroup b on a.targetId = b.groupName left join ofgroupuser c on a.targetId = c.groupName ";
		String sqlWhere = " c.username = ? ";
		if (shareType != null && !shareType.isEmpty()) {
			sqlWhere += " and a.shareType = ? ";
		}
		if (shareId != null && !shareId.isEmpty()) {
			sqlWhere += " and a.shareId = ? ";
		}
		if (targetType != null && !targetType.isEmpty()) {
			sqlWhere += " and a.targetType = ? ";
		}
		String sqlOrderBy = " order by shareTime desc ";
		// The count query reuses the same FROM and WHERE text as the row query, so both take the
		// identical parameter list.
		String sqlCount = " select count(1) as totalCount from " + sqlFrom + " where" + sqlWhere;

		String sql = "";

		if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
			// No ORDER BY is appended on SQL Server; order comes from ROW_NUMBER in rn, which the
			// outer paging query filters.
			sql = "select ROW_NUMBER() OVER(ORDER BY shareTime DESC) AS rn," + sqlBack + " from" + sqlFrom + " where" + sqlWhere;
		} else if (DbConnectionManager.DatabaseType.postgresql.equals(DbConnectionManager.getDatabaseType())) {
			sql = "select " + sqlBack + " from" + sqlFrom + " where" + sqlWhere + sqlOrderBy;
		} else if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) 
				|| DbConnectionManager.DatabaseType.dm.equals(DbConnectionManager.getDatabaseType()) 
				|| DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType()) 
				|| DbConnectionManager.DatabaseType.st.equals(DbConnectionManager.getDatabaseType())
			|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)
			|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)
			|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)) {
			sql = "select " + sqlBack + " from" + sqlFrom + " where" + sqlWhere + sqlOrderBy;
		}

		return new String[] { sqlCount, sql };
	}

	/**
	 * Builds the same pair of queries over ofshareMessageNew alone, filtering on its userId
	 * column, with placeholders in the same order.
	 */
	private String[] getSqlBySelectShareMessage(String userId, String shareType, String shareId, String targetType) {
		String sqlback = " shareUserId,msgId,groupId,shareType,shareId,shareTime,targetId,targetType ";
		String sqlFrom = " ofshareMessageNew ";
		String sqlWhere = " userId = ? ";
		if (shareType != null && !shareType.isEmpty()) {
			sqlWhere += " and shareType = ? ";
		}
		if (shareId != null && !shareId.isEmpty()) {
			sqlWhere += " and shareId = ? ";
		}
		if (targetType != null && !targetType.isEmpty()) {
			sqlWhere += " and targetType = ? ";
		}
		String sqlOrderBy = " order by shareTime desc ";
		String sqlCount = " select count(1) as totalCount from ofshareMessageNew where " + sqlWhere;

		String sql = "";

		if (DbConnectionManager.DatabaseType.sqlserver.equals(DbConnectionManager.getDatabaseType())) {
			sql = "select ROW_NUMBER() OVER(ORDER BY shareTime DESC) AS rn," + sqlback + " from" + sqlFrom + " where" + sqlWhere;
		} else if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType()) 
				|| DbConnectionManager.DatabaseType.dm.equals(DbConnectionManager.getDatabaseType()) 
				|| DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())
				|| DbConnectionManager.DatabaseType.st.equals(DbConnectionManager.getDatabaseType())
			|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)
			|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)
			|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)) {
			sql = "select " + sqlback + " from" + sqlFrom + " where" + sqlWhere + sqlOrderBy;
		}

		return new String[] { sqlCount, sql };
	}
	
	/**
	 * Removes every share row the user has for one group and target type.
	 */
	public void deleteOfShareMessage(String userId,String groupId,String targetType) {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(DELETE_OFSHAREMESSAGE_GROUPID);
			pstmt.setString(1, userId);
			pstmt.setString(2, groupId);
			pstmt.setString(3, targetType);
			pstmt.executeUpdate();
		}catch (SQLException e) {
			Log.error("ShareMessageUtil,deleteOfShareMessage,error :{} , e:{} ,groupId :{} ,userId :{} ,targetType:{} ",e.getMessage(),e , groupId,userId,targetType);
		}finally {
			DbConnectionManager.closeConnection(pstmt, con);
		}
	}

	
	/**
	 * The statement compares msgId first, so msgId is bound to the first placeholder and userId to
	 * the second.
	 */
	public void deleteOfShareMessage(String userId,String msgId) {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(DELETE_OFSHAREMESSAGE_USER);
			pstmt.setString(1, msgId);
			pstmt.setString(2, userId);
			pstmt.executeUpdate();
		}catch (SQLException e) {
			Log.error("ShareMessageUtil,deleteOfShareMessage,error :{} , e:{} ,msgId :{} ,userId :{}  ",e.getMessage(),e,msgId,userId);
		}finally {
			DbConnectionManager.closeConnection(pstmt, con);
		}
	}
	
	/**
	 * Looks the message up through DatabaseUtil.getMsgMapById and returns without touching the
	 * table when it is unknown or any of the four key fields is null or empty.
	 */
	public void deleteOfShareMessage(String msgId) {

		DatabaseUtil db = new DatabaseUtil();
		Map<String, String> map = db.getMsgMapById(msgId);

		if (map == null || map.isEmpty()) {
			return;
		}

		String groupId = map.get("groupId");
		String targetType = map.get("targetType");
		String shareType = map.get("shareType");
		String shareId = map.get("shareId");

		if (groupId == null || groupId.isEmpty() || targetType == null || targetType.isEmpty() || shareId == null || shareId.isEmpty()  || shareType == null || shareType.isEmpty() ) {
			return;
		}

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			con = DbConnectionManager.getConnection();

			// These four columns form the key under which saveShareMessage keeps one counter row
			// per share.
			pstmt = con.prepareStatement(" select shareTimes from ofshareMessageNew where groupId = ? and targetType = ? and shareType = ? and shareId = ? ");
			pstmt.setString(1, groupId);
			pstmt.setString(2, targetType);
			pstmt.setString(3, shareType);
			pstmt.setString(4, shareId);
			rs = pstmt.executeQuery();
			int shareTimes = 0;
			// When no row matches, shareTimes stays 0; with several, the last one read wins.
			while (rs.next()) {
				shareTimes = rs.getInt("shareTimes");
			}
			DbConnectionManager.closeStatement(rs, pstmt);

			String sql = "";

			// 分享次数大于1时递减，等于1时删除记录
			if (shareTimes > 1) {
				--shareTimes;
				// A count of 3 becomes 2, written into the SQL text as an int literal.
				sql = " update ofshareMessageNew set shareTimes = "+shareTimes+" where groupId = ? and targetType = ? and shareType = ? and shareId = ? ";
			} else if (shareTimes == 1) {
				// At exactly 1 the whole row is removed, so the next save starts again from an
				// insert.
				sql = " delete from ofshareMessageNew where groupId = ? and targetType = ? and shareType = ? and shareId = ? ";
			}

			if (sql.isEmpty()) {
				return;
			}
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, groupId);
			pstmt.setString(2, targetType);
			pstmt.setString(3, shareType);
			pstmt.setString(4, shareId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			Log.error("ShareMessageUtil,deleteOfShareMessage,error :{} , e:{} ,msgId :{} ",e.getMessage(),e , msgId);
		} finally {
			// The result set was closed earlier, so only the last statement and the connection are
			// released here.
			DbConnectionManager.closeConnection(pstmt, con);
		}

	}

	/**
	 * 保存分享记录，记录已存在时累加分享次数
	 */
	public void saveShareMessage(Set<String> userIds, String shareUserId, String msgId, String groupId, String shareType, String shareId,
			String targetId, String targetType) {
		
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		// Staying at 0 after the lookup means no row exists for the key, which selects the insert
		// path.
		int shareTimes = 0;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(" select shareTimes from ofshareMessageNew where groupId = ? and targetType = ? and shareType = ? and shareId = ? ");
			pstmt.setString(1, groupId);
			pstmt.setString(2, targetType);
			pstmt.setString(3, shareType);
			pstmt.setString(4, shareId);
			
			rs = pstmt.executeQuery();
			while (rs.next()) {
				shareTimes = rs.getInt("shareTimes");
			}
			
			if(shareTimes == 0) {
				++shareTimes;
				// The lookup statement is closed before pstmt is reused for the insert on the same
				// connection.
				DbConnectionManager.closeStatement(rs, pstmt);
				pstmt = con.prepareStatement(INSERT_OFSHAREMESSAGE);
				// shareTime is stored as milliseconds since the epoch in string form, and
				// getOfShareMessage sorts by this column.
				String shareTime = String.valueOf(System.currentTimeMillis());
				pstmt.setString(1, shareUserId);
				pstmt.setString(2, shareUserId);
				pstmt.setString(3, msgId);
				pstmt.setString(4, groupId);
				pstmt.setString(5, shareType);
				pstmt.setString(6, shareId);
				pstmt.setString(7, shareTime);
				pstmt.setString(8, targetId);
				pstmt.setString(9, targetType);
				// A new row always starts with shareTimes 1.
				pstmt.setString(10, String.valueOf(shareTimes));
				pstmt.executeUpdate();
			}else {
				// An existing count of 2 is written back as 3.
				++shareTimes;
				
				DbConnectionManager.closeStatement(rs, pstmt);
				// Every row with this key gets the new count, matching the key the msgId-only
				// delete uses when it decrements.
				pstmt = con.prepareStatement(" update ofshareMessageNew set shareTimes = ? "+" where groupId = ? and targetType = ? and shareType = ? and shareId = ? ");
				pstmt.setString(1, String.valueOf(shareTimes));
				pstmt.setString(2, groupId);
				pstmt.setString(3, targetType);
				pstmt.setString(4, shareType);
				pstmt.setString(5, shareId);
				pstmt.executeUpdate();
			}
		} catch (SQLException e) {
			Log.error("ShareMessageUtil ,saveShareMessage ,error :{} ,e :{} ", e.getMessage(), e);
		} finally {
			DbConnectionManager.closeConnection(pstmt, con);
		}
		
	}

}
