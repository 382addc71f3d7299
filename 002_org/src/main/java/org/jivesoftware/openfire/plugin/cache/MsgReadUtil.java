/*
 * Finds which users have read a message by querying social_IMMsgRead through one shared instance.
 * The userId column is collected into a set, so duplicate read rows for the same user collapse
 * into one entry.
 */
package org.jivesoftware.openfire.plugin.cache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息已读记录（social_IMMsgRead）
 */
public class MsgReadUtil {

	private static final Logger Log = LoggerFactory.getLogger(MsgReadUtil.class);
	/**
	 * Created eagerly when the class loads; the class keeps no per-call state, so all callers use
	 * this one object.
	 */
	private static final MsgReadUtil instance = new MsgReadUtil();

	public static MsgReadUtil getInstance() {
		return instance;
	}

	/**
	 * 已读该消息的用户id；查询出错时返回 null
	 */
	public Set<String> getMsgReadById(String msgId) {
		// A message nobody has read leaves this set empty and it is returned as such.
		Set<String> result = new HashSet<String>();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement("select userId from social_IMMsgRead where msgId = ? ");
			pstmt.setString(1, msgId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getString("userId"));
			}
		} catch (Exception e) {
			Log.error("getMsgReadById,msgId:{},error:{}", msgId, e.getMessage());
			// Returning null instead of the partly filled set lets a caller tell a failed query
			// apart from a message with no readers.
			return null;
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return result;
	}
}
