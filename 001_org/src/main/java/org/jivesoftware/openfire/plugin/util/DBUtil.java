/*
 * Push registration of a client: unregister removes the user's push device of a resource
 * (ofpushdevice row; rows without a resource count as mobile) and its cache entry
 * (push_device:<user>, push_device:<user>/<resource> for pad).
 */
package org.jivesoftware.openfire.plugin.util;

import com.zalmevel.cache.redis.RedisPoolMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBUtil {

    private static final Logger Log = LoggerFactory.getLogger(DBUtil.class);

    public static void unregister(String username, String resource) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement("delete from ofpushdevice where userid = ? and coalesce(resource, 'mobile') = ? ");
            pstmt.setString(1, username);
            pstmt.setString(2, resource);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            Log.error("unregister,username:{},resource:{},error:{}", username, resource, e.getMessage());
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
        RedisPoolMgr redisPoolMgr = RedisPoolMgr.getInstance();
        if (redisPoolMgr != null) {
            redisPoolMgr.del("mobile".equals(resource) ? "push_device:" + username : "push_device:" + username + "/" + resource);
        }
    }
}
