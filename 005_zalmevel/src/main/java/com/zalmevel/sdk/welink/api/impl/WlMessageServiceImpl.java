/*
 * Implements message calls by posting to WeLink card and to-do endpoints through the shared
 * WlService; only card sends are parsed into a result bean, and to-do replies come back as raw
 * text.
 */
package com.zalmevel.sdk.welink.api.impl;

import com.google.gson.JsonObject;
import com.zalmevel.sdk.welink.api.WlMessageService;
import com.zalmevel.sdk.welink.api.WlService;
import com.zalmevel.sdk.welink.bean.message.WlMessage;
import com.zalmevel.sdk.welink.bean.message.WlMessageSendResult;
import com.zalmevel.sdk.welink.error.WlErrorException;

public class WlMessageServiceImpl implements WlMessageService {

	private WlService mainService;

	public WlMessageServiceImpl(WlService mainService) {
		this.mainService = mainService;
	}

	@Override
	public WlMessageSendResult messageSend(WlMessage message) throws WlErrorException {
		String url = "https://open.welink.huaweicloud.com/api/messages/v2/card/common";
		return WlMessageSendResult.fromJson(this.mainService.post(url, message.toJson()));
	}

	@Override
	public String sendToDoMsg(JsonObject params) throws WlErrorException {
		String url = "https://open.welink.huaweicloud.com/api/todo/v3/addtask";
		return this.mainService.post(url, params.toString());
	}

	@Override
	public String deleteToDoMsg(JsonObject params) throws WlErrorException {
		// taskId must be present in params, or get returns null and getAsString throws; its value
		// goes into the query string, and the request is sent through delete with no separate
		// query parameter.
		String url = "https://open.welink.huaweicloud.com/api/todo/v1/deltask?taskId=" + (params.get("taskId")).getAsString();
		return this.mainService.delete(url, null);
	}
}
