/*
 * Gson serializer that writes a WlMessage as a JSON object with fixed field names. The recipients
 * become a JSON array. createTime and receiveDeviceType appear only when they hold a value.
 */
package com.zalmevel.sdk.welink.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zalmevel.emobile.common.util.TimeUtils;
import com.zalmevel.sdk.welink.bean.message.WlMessage;

import java.lang.reflect.Type;

import org.apache.commons.lang3.StringUtils;

/**
 * 微链Json解析器<br>
 * 
 *
 */
public class WlMessageGsonAdapter implements JsonSerializer<WlMessage> {

	@Override
	public JsonElement serialize(WlMessage src, Type typeOfSrc, JsonSerializationContext context) {
		JsonArray toUserList = new JsonArray();
		// An enhanced for loop over a null list throws NullPointerException, so getToUserList must
		// not return null. An empty list produces an empty array.
		for (String user : src.getToUserList()) {
			toUserList.add(user);
		}
		JsonObject messageJson = new JsonObject();
		messageJson.add("toUserList", toUserList);
		messageJson.addProperty("msgRange", src.getMsgRange());
		messageJson.addProperty("msgTitle", src.getMsgTitle());
		messageJson.addProperty("msgContent", src.getMsgContent());
		messageJson.addProperty("urlType", src.getUrlType());
		messageJson.addProperty("urlPath", src.getUrlPath());
		messageJson.addProperty("desktopUrlPath", src.getDesktopUrlPath());
		messageJson.addProperty("msgOwner", src.getMsgOwner());
		messageJson.addProperty("publicAccID", src.getPublicAccID());
		// createTime is written as text formatted by TimeUtils.getTimeString and is left out
		// entirely when unset.
		if (src.getCreateTime() != null) {
			messageJson.addProperty("createTime", TimeUtils.getTimeString(src.getCreateTime()));
		}
		// Empty or whitespace-only device types are omitted rather than sent as blank strings.
		if (StringUtils.isNotBlank(src.getReceiveDeviceType())) {
			messageJson.addProperty("receiveDeviceType", src.getReceiveDeviceType());
		}
		return messageJson;
	}
}
