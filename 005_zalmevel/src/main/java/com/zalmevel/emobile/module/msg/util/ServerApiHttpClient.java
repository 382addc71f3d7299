/*
 * Asks the message server which devices of the given users are online, through MsgApiUtils.call
 * and data, so errors and an unavailable server both give null.
 */
package com.zalmevel.emobile.module.msg.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息服务查询接口
 */
public class ServerApiHttpClient {

	/**
	 * 查询用户的在线设备，返回以"用户id|udid"为键的json（pc、mobile），消息服务不可用时为null
	 */
	public static JsonNode getDeviceOnLine(List<String> baseUserIds) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userIds", baseUserIds);
		return MsgApiUtils.data(MsgApiUtils.call(MsgApiUtils.SERVER, "getDeviceOnline", params));
	}
}
