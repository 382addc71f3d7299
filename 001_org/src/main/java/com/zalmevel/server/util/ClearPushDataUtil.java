/*
 * Deletes push-device rows whose devicetype is below 200, then removes every Redis key starting
 * with push_device:. The cache wipe covers all cached devices, not only the deleted ones, and it
 * runs even when the delete fails, because the SQL error is only logged.
 */
package com.zalmevel.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearPushDataUtil {

	private static final Logger Log = LoggerFactory.getLogger(ClearPushDataUtil.class);
	/**
	 * 清除ofpushdevice表中devicetype小于200的数据
	 */
	public static void clearPushData() {
		Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(" delete from ofpushdevice where devicetype < 200 ");
            pstmt.executeUpdate();
        } catch (SQLException e) {
        	Log.error("clearPushData , ERROR :{} , e:{}" , e.getMessage(), e);
        } finally {
            DbConnectionManager.closeConnection(pstmt, con);
        }
        
        //清空缓存
        ClearRedisKeyUtil.clearRedisKey("push_device:");
	}
	
}
