/*
 * Exchanges a WeLink login code for the user's identity. It sends a GET through the shared
 * WlService and reads two fields from the JSON reply.
 */
package com.zalmevel.sdk.welink.api.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.sdk.welink.api.WlOAuth2Service;
import com.zalmevel.sdk.welink.api.WlService;
import com.zalmevel.sdk.welink.error.WlErrorException;
import com.zalmevel.sdk.welink.util.json.GsonHelper;

public class WlOAuth2ServiceImpl implements WlOAuth2Service {

	private WlService mainService;

	public WlOAuth2ServiceImpl(WlService mainService) {
		this.mainService = mainService;
	}

	/**
	 * 免登授权码换取用户身份，返回 [userId, tenantId]
	 */
	@Override
	public String[] getUserInfo(String code) throws WlErrorException {
		String url = "https://open.welink.huaweicloud.com/api/auth/v2/userid?code=" + code;
		String responseContent = this.mainService.get(url, null);
		// A reply that isn't a JSON object makes getAsJsonObject throw IllegalStateException
		// rather than WlErrorException.
		JsonObject jsonObject = new JsonParser().parse(responseContent).getAsJsonObject();
		// Index 0 is userId and index 1 is tenantId. Either one is null when the reply lacks it or
		// holds JSON null.
		return new String[] { GsonHelper.getAsString(jsonObject.get("userId")),
				GsonHelper.getAsString(jsonObject.get("tenantId")) };
	}
}
