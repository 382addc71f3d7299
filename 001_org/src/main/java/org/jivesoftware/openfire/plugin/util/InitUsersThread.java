/*
 * Background job that calls TokenService.getToken for each HrmResource row, passing the row id
 * joined by "|" to a system-wide UDID, plus lastname and messagerurl. The constructor resolves the
 * UDID once from mobileProperty, creating and storing one when none exists. run() then reads the
 * rows either in a single query or in 500-row pages, choosing the paging SQL by database type.
 * Each page opens its own connection and TokenService and logs its own errors, so one failed page
 * does not stop the others. At the end the initUsers global property is set to true.
 */
package org.jivesoftware.openfire.plugin.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.plugin.action.TokenService;
import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitUsersThread  extends Thread{
	private static Logger Log = LoggerFactory.getLogger(InitUsersThread.class);
	/**
	 * Used only to choose between a single query and paging and to count the pages; the rows
	 * actually read come from the table.
	 */
	private  int userCount;
	private String UDID;
	public InitUsersThread(int userCount){
		this.userCount = userCount;
		// Runs on the constructing thread before start(). If it errors, it returns an empty string
		// and ids are suffixed with "|" alone.
		UDID = getUDID();
	}
	@Override
	public void run() {
		if(userCount<500){//少于500用户处理
			initUsersLess500();
		}else{//超过500用户处理
			// Pages run from 0 to num inclusive, giving num+1 pages. For example, 1200 users gives
			// num=2 and pages 1-500, 501-1000 and 1001-1500; with exactly 1000 users the last page
			// is empty.
			int num =userCount/500;
			if (DbConnectionManager.DatabaseType.oracle.equals(DbConnectionManager.getDatabaseType())
					|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.dm)
					|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.st)
					|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.jc)
					|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.ob)
					|| DbConnectionManager.getDatabaseType().equals(DbConnectionManager.DatabaseType.gs)) {//oracle及按oracle方式分页的数据库
				// The Oracle-style query filters on a 1-based row number, so each page passes its
				// first and last row inclusively.
				for(int i=0;i<=num;i++){
					this.initUserForOracle(i*500+1,(i+1)*500);
				}
			}else {
				if(DbConnectionManager.DatabaseType.mysql.equals(DbConnectionManager.getDatabaseType())){//mysql
					for(int i=0;i<=num;i++){
						// MySQL LIMIT takes a 0-based offset and then a row count, giving offsets
						// 0, 500, 1000 with a count of 500 each.
						this.initUserForMySQL(i*500,500);
					}
				} else {//其他统一按sqlserver处理
					for(int i=0;i<=num;i++){
						this.initUserForSqlServer(i*500,500);
					}
				}
			}
		}
		// This is reached even when pages failed, since each page logs its error and continues.
		JiveGlobals.setProperty("initUsers","true");
	}
	/**
	 * 针对mysql一次性获取500个用户的所有属性
	 * @param  index
	 * @param  num
	 */
	private void initUserForMySQL(int index, int num) {
		Log.info("now initUser index={},num={},db is mysql ",index,num);
		TokenService ts = new TokenService();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			// The placeholders are the offset then the count, matching the setInt order below.
			pstmt = con.prepareStatement(" select id,lastname,messagerurl from hrmresource order by id limit ?,?");
			pstmt.setInt(1,index);
			pstmt.setInt(2,num);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String id = rs.getString("id");
				String nickname =rs.getString("lastname");
				String avatarUrl =rs.getString("messagerurl");
				id =id+"|"+UDID;
				ts.getToken(id,nickname,avatarUrl,false);
			}
		} catch (SQLException e) {
			Log.error("initUserForMySQL,error:{}", e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
	}
	/**
	 * 针对sqlserver一次性获取500个用户的所有属性
	 * @param index
	 * @param num
	 */
	private void initUserForSqlServer(int index,int num) {
		Log.info("now initUser index={},num={},db is sqlserver",index,num);
		TokenService ts = new TokenService();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			// The query excludes the first index ids and then takes the next num rows in id order.
			// At index 0 the subquery selects nothing, so the first 500 rows are returned.
			pstmt = con.prepareStatement("select top (?) id,lastname,messagerurl from HrmResource where id not in ( select top (?) id from HrmResource order by id ) order by id ");
			pstmt.setInt(1,num);
			pstmt.setInt(2,index);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String id = rs.getString("id");
				String nickname =rs.getString("lastname");
				String avatarUrl =rs.getString("messagerurl");
				id =id+"|"+UDID;
				ts.getToken(id,nickname,avatarUrl,false);
			}
		} catch (SQLException e) {
			Log.error("initUserForSqlServer,error="+e.toString());
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		
	}
	/**
	 * 针对oracle一次性获取500个用户的所有属性
	 * @param index
	 * @param num
	 */
	private void initUserForOracle(int index,int num) {
		Log.info("now initUser index = {}, num={},db is oracle",index,num);
		TokenService ts = new TokenService();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt =  
			con.prepareStatement(" select t.* from (select a.*, rownum rn from (SELECT id,lastname,messagerurl FROM HrmResource order by id) a) t where rn between ? and ? ");
			pstmt.setInt(1,index);
			pstmt.setInt(2,num);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String id = rs.getString("id");
				String nickname =rs.getString("lastname");
				String avatarUrl =rs.getString("messagerurl");
				id =id+"|"+UDID;
				Log.info("server plugin initUsers id ="+id);
				ts.getToken(id,nickname,avatarUrl,false);
			}
		} catch (Exception e) {
				Log.error("initUserForOracle,error="+e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
	}
	/**
	 * 针对小于500用户的场景
	 */
	private void initUsersLess500(){
		TokenService ts = new TokenService();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			// Reads the whole table in one query; this path is taken only when the given count is
			// under 500.
			pstmt = con.prepareStatement("SELECT id,lastname,messagerurl FROM HrmResource");
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String id = rs.getString("id");
				String nickname =rs.getString("lastname");
				String avatarUrl =rs.getString("messagerurl");
				id =id+"|"+UDID;
				Log.info("server plugin initUsers id ="+id);
				ts.getToken(id,nickname,avatarUrl,false);
			}
		} catch (Exception e) {
				Log.error("initUsersLess500,error={}", e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
	}
	/**
	 * 获取UDID，不存在时生成并保存
	 */
	private String getUDID() {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = DbConnectionManager.getConnection();
			pstmt = con.prepareStatement("select * from mobileProperty where name ='rongAppUDIDNew'");
			rs = pstmt.executeQuery();
			// An existing row's propvalue is returned as is, or an empty string when it is null.
			if (rs.next()){
				String propvalue = rs.getString("propvalue");
				if (propvalue != null) {
					return propvalue;
				}else{
					return "";
				}
			} else {
				// The select statement is closed before pstmt is reused for the insert, because
				// the finally block closes only the last statement assigned.
				DbConnectionManager.closeStatement(pstmt);
				// A new value, with 6 passed as the length, is stored under rongAppUDIDNew so that
				// later runs read it back instead of generating another.
				String UDID = WeaverStringUtil.getRandomLowercase(6);
				pstmt = con.prepareStatement("insert into mobileProperty (name,propValue) values (?,?)");
				pstmt.setString(1,"rongAppUDIDNew");
				pstmt.setString(2,UDID);
				pstmt.execute();
				return UDID;
			}
		} catch (Exception e) {
			Log.error("getUDID,error:{}", e.getMessage());
		} finally {
			DbConnectionManager.closeConnection(rs, pstmt, con);
		}
		// Reached only after an exception, and callers then use an empty suffix.
		return "";
	}
}
