/*
 * Runnable that reads the base setting while bypassing the cache, takes its inner URL and passes
 * that to MsgApiUtils.syncServerId, then logs the JSON result. It has no instance fields, so a
 * single instance can be run again.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息设置保存后，将本服务的内网地址同步给消息服务（消息服务以此地址及udid回调/emp/msgapi）
 */
public class ServerIdSyncTask implements Runnable {

	private static Logger logger = LoggerFactory.getLogger(ServerIdSyncTask.class);

	@Override
	public void run() {
		try {
			SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSettingForNoCache();
			// If no base setting is found, an empty string is sent and the call still goes ahead.
			String sysInnerUrl = baseSetting != null ? baseSetting.getSysInnerUrl() : "";
			JsonNode result = MsgApiUtils.syncServerId(sysInnerUrl);
			logger.info("同步服务标识到消息服务：" + sysInnerUrl + "，结果：" + result);
		} catch (Exception e) {
			logger.error("同步服务标识到消息服务失败：" + e.getMessage(), e);
		}
	}
}
