/*
 * Picks a user's display name from a multilingual JSON name, using the language stored for that
 * user's push device. The language comes from the cached push_device: entry in Redis when there is
 * one, otherwise from the first OFPUSHDEVICE row. formatMultiLang then returns the name for that
 * language, falling back to en, then zh, then the first key. A name that is not JSON comes back
 * unchanged.
 */
package com.zalmevel.server.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.cache.redis.RedisPoolMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.jivesoftware.database.DbConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsernameUtil {

	private static final Logger Log = LoggerFactory.getLogger(UsernameUtil.class);

	public static String getUserName(String user , String username){
		String language = getLanguage(user);
		return formatMultiLang(username, language);
	}
	
	/**
     * 输入的字符串是否为整数数据
     * @param str
     * @return
     */
    private static boolean isInteger(String str) {  
        // An optional sign followed by any number of digits matches, so "7", "-3" and a lone "+"
        // all count as integers.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");  
        return pattern.matcher(str).matches();  
    } 
	
	/**
	 * java 切割多语言名字 并且获取对应名字
	 * @param s
	 * @param lang
	 * @return
	 */
	private static String formatMultiLang(String s, String lang)
    {
    	// A numeric language value such as "7" is treated as missing and replaced by zh.
    	if (lang == null || lang.isEmpty() || isInteger(lang)) {
    		lang = "zh";
		}
    	
		String langName = null;
    	try {
			JSONObject json = JSON.parseObject(s);
			// When the parse yields no object, the method returns null rather than the input.
			if(json == null)
			{
				return langName;
			}
			if(json.containsKey(lang)) {
				langName = json.getString(lang);
			}
			
			if (langName == null || langName.isEmpty()){
				if(json.containsKey("en")) {
					langName = json.getString("en");
				}
			}
			
			if (langName == null || langName.isEmpty()){
				if(json.containsKey("zh")) {
					langName = json.getString("zh");
				}
			}
			
			if (langName == null || langName.isEmpty()){
				Set<String> keys = json.keySet();
				for(String key : keys){
					//或者第一个能拿到的
					langName = json.getString(key);
					break;
				}
			}
			
		} catch (Exception e) {
			// A plain name such as Li Lei fails to parse as JSON and is returned as is.
			langName = s;
		}
    	return langName;
    }
	
	private static String getLanguage(String user) {
    	//先查缓存，没有的话查数据库
        PushDevice pd = get(user);
        // Only a cache miss falls back to the database; a cached device with no language returns
        // null without a database lookup.
        if (pd == null){
            return getFDB(user);
        }
        return pd.getLanguage();
    }
	
	private static String getFDB(String userid) {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        final String SELECT_OFPUSHDEVICE = "SELECT userid,devicetype,token,pushStatus," +
                "language,pushKitDeviceToken,mobileVersion,packageName " +
                "from OFPUSHDEVICE where userid = ?";
        
        try {
            con = DbConnectionManager.getConnection();
            pstmt = con.prepareStatement(SELECT_OFPUSHDEVICE);
            pstmt.setString(1, userid);
            rs = pstmt.executeQuery();
            // Only the first matching row is read when a user has several devices.
            if (!rs.next())
                return null;
            String language = rs.getString("language");
            return language;
        } catch(Exception e) {
            Log.error("getFDB,userId={},{},err={}", userid, e.getMessage());
            return null;
        } finally {
            DbConnectionManager.closeConnection(rs, pstmt, con);
        }
    }
	
	private static PushDevice get(String key) {
        RedisPoolMgr redisPoolMgr=RedisPoolMgr.getInstance();
        String value=null;
        try {
            // Uses the same push_device: prefix that ClearPushDataUtil removes.
            key = "push_device:"+key;
            value = redisPoolMgr.get(key);
        } catch (Exception e) {
            Log.error("get PushCacheUtil key : {} , error : {} ", key, e.getMessage());
            return null;
        }
        return getPushDevice(value);
    }

    private static PushDevice getPushDevice(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        PushDevice pd = JSON.parseObject(json, PushDevice.class);
        return pd;
    }
}
