package com.zalmevel.emobile.module.msg.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息服务查询接口
 */
public class ServerApiHttpClient {

	private static Logger logger = LoggerFactory.getLogger(ServerApiHttpClient.class);

	/**
	 * 查询用户的在线设备，返回以"用户id|udid"为键的json，消息服务不可用时为null
	 */
	public static JsonNode getDeviceOnLine(List<String> baseUserIds) {
		SysMsgSettingEntity msgSetting = MsgApiUtils.getMsgSetting();
		if (msgSetting == null) {
			return null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userids", baseUserIds);
		try {
			return HttpClientUtils.postForJson(MsgApiUtils.getServerUrl(msgSetting) + "/serverapi/device/online", params,
					MsgApiUtils.getSignHeaders(msgSetting));
		} catch (Exception e) {
			logger.error("查询在线设备失败：" + e.getMessage(), e);
			return null;
		}
	}
}
