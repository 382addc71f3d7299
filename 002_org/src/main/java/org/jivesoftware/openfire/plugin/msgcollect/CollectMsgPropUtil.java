/*
 * Loads two on/off switches for message collecting from a properties file in the server home's
 * conf folder. When collecting is on, it starts a background thread that copies older collected
 * messages into the collect table. The getters return their false defaults until readProperties
 * has run.
 */
package org.jivesoftware.openfire.plugin.msgcollect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 是否启用消息收藏
 */
public class CollectMsgPropUtil {

	private static final Logger Log = LoggerFactory.getLogger(CollectMsgPropUtil.class);
	
	private static final String PROP_FILE = JiveGlobals.getHomeDirectory() + File.separator +"conf" + File.separator +  "collect_msg_prop.properties";
	
	private static boolean collect_msg_enable = false;	//是否收藏消息
	private static boolean withdraw_collect_msg_delete = false;	//撤回是否删除收藏的消息
	
	public static boolean isCollectMsgEnable() {
		return collect_msg_enable;
	}
	
	//如果启用消息收藏，且配置撤回删除本地收藏的消息
	public static boolean isCoolectMsgDelete() {
		if(CollectMsgPropUtil.collect_msg_enable) {
			return withdraw_collect_msg_delete;
		}else {
			return false;
		}
	}
	
	/**
	 * Only the exact text "true", after trimming, turns a flag on, and reading never turns a flag
	 * back off. When the file is missing, the method returns before the thread can start.
	 */
	public static void readProperties() {
		//是否启用消息收藏
		InputStream is = null;
		try {
			File file = new File(PROP_FILE);
			if(!file.exists()) {
				return;
			}
		    is = new FileInputStream(file);
			Properties prop = new Properties();
			prop.load(is);
			
			// If the key is missing, getProperty returns null and the trim throws into the catch,
			// so any key read after it keeps its default.
			String collect_msg_enable_str = prop.getProperty("collect_msg_enable").trim();
			if("true".equals(collect_msg_enable_str)) {
				collect_msg_enable = true;
			}
			String withdraw_collect_msg_delete_str = prop.getProperty("withdraw_collect_msg_delete").trim();
			if("true".equals(withdraw_collect_msg_delete_str)) {
				withdraw_collect_msg_delete = true;
			}
		} catch (Exception e) {
			//配置读取失败时保持默认值
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		
		if(CollectMsgPropUtil.collect_msg_enable) {
			//读取历史消息收藏表中的数据
			TransHistoryCollectDataThread t =new TransHistoryCollectDataThread();
			t.start();
		}
		
	}
}
