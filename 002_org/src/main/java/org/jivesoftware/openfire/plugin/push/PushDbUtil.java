/*
 * Looks up the push status a user registered, keyed by the node part of the JID. The one-argument
 * lookup first tries a JSON copy in Redis and falls back to the ofpushdevice table, while the
 * resource variant always queries the table. Both table queries go through getPushDevice, which
 * returns the first matching row or null.
 */
package org.jivesoftware.openfire.plugin.push;

import com.alibaba.fastjson.JSON;
import com.zalmevel.cache.redis.RedisPoolMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.plugin.bean.PushDevice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmpp.packet.JID;

/**
 * 用户注册的推送设备（ofpushdevice，userid 为用户名）
 */
public class PushDbUtil {

	private static final Logger Log = LoggerFactory.getLogger(PushDbUtil.class);

	/**
	 * 先查缓存 push_device:&lt;用户名&gt;，没有再查表
	 */
	public PushDevice getRegisterPush(JID jid) {
		RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
		if (redisPoolMgr != null) {
			// The key is built from the bare node, so every resource of one user shares this cache
			// entry.
			String value = redisPoolMgr.get("push_device:" + jid.getNode());
			if (value != null && !value.isEmpty()) {
				return JSON.parseObject(value, PushDevice.class);
			}
		}
		// Passing null as the resource makes getPushDevice bind only the first parameter, which
		// matches this one-placeholder query.
		return getPushDevice("select pushStatus from ofpushdevice where userid = ? ", jid.getNode(), null);
	}

	/**
	 * 平板登录时按资源区分设备
	 */
	public PushDevice getRegisterPush(JID jid, String resource) {
		return getPushDevice("select pushStatus from ofpushdevice where userid = ? and resource = ? ", jid.getNode(), resource);
	}

	private PushDevice getPushDevice(String sql, String username, String resource) {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, username);
			// The second parameter is bound only when a resource is given, so a non-null resource
			// must come with a two-placeholder query.
			if (resource != null) {
				pstmt.setString(2, resource);
			}
			rs = pstmt.executeQuery();
			// Only the first row is read; when a user has several rows, the one returned depends
			// on the order the database yields.
			if (rs.next()) {
				PushDevice pushDevice = new PushDevice();
				pushDevice.setPushStatus(rs.getString("pushStatus"));
				return pushDevice;
			}
		} catch (Exception e) {
			Log.error("getRegisterPush,username:{},resource:{},error:{}", username, resource, e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		// Reached both when no row matches and after a logged error, so callers cannot tell the
		// two apart.
		return null;
	}
}
