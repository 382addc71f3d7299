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
 * 用户注册的推送设备：先查缓存 push_device:&lt;用户名&gt;，没有再查 ofpushdevice 表
 */
public class PushDbUtil {

	private static final Logger Log = LoggerFactory.getLogger(PushDbUtil.class);

	public PushDevice getRegisterPush(JID jid) {
		return getPushDevice("push_device:" + jid.getNode(), jid.getNode());
	}

	/**
	 * 平板登录时按资源区分设备：缓存 push_device:&lt;用户名&gt;/&lt;资源&gt;
	 */
	public PushDevice getRegisterPush(JID jid, String resource) {
		return getPushDevice("push_device:" + jid.getNode() + "/" + resource, jid.getNode());
	}

	private PushDevice getPushDevice(String key, String username) {
		RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
		if (redisPoolMgr != null) {
			String value = redisPoolMgr.get(key);
			if (value != null && !value.isEmpty()) {
				return JSON.parseObject(value, PushDevice.class);
			}
		}
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement("select pushStatus from ofpushdevice where userid = ? ");
			pstmt.setString(1, username);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				PushDevice pushDevice = new PushDevice();
				pushDevice.setPushStatus(rs.getString("pushStatus"));
				return pushDevice;
			}
		} catch (Exception e) {
			Log.error("getRegisterPush,username:{},error:{}", username, e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		return null;
	}
}
