/*
 * Implements department calls by building WeLink contact URLs or JSON bodies, sending them through
 * the shared WlService and parsing reply text with Gson. Reads go through get with the query in
 * the URL, while writes post JSON. Only list and create read individual fields of the response.
 */
package com.zalmevel.sdk.welink.api.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.sdk.dingtalk.util.json.GsonHelper;
import com.zalmevel.sdk.welink.api.WlDepartmentService;
import com.zalmevel.sdk.welink.api.WlService;
import com.zalmevel.sdk.welink.bean.WlDepart;
import com.zalmevel.sdk.welink.error.WlErrorException;
import com.zalmevel.sdk.welink.util.json.WlGsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WlDepartmentServiceImpl implements WlDepartmentService {

	private WlService mainService;

	public WlDepartmentServiceImpl(WlService mainService) {
		this.mainService = mainService;
	}

	@Override
	public Map<String, Object> list(String deptCode, String recursiveflag, Integer pageNo) throws WlErrorException {
		// Arguments are concatenated as given, so a null pageNo appears as the text "null"; page
		// size is fixed at 100.
		String url = "https://open.welink.huaweicloud.com/api/contact/v2/department/list?deptCode=" + deptCode +
		"&recursiveflag=" + recursiveflag + "&pageNo=" + pageNo + "&pageSize=100";
		String responseContent = this.mainService.get(url, null);
		JsonElement tmpJsonElement = new JsonParser().parse(responseContent);
		JsonObject jsonObject = tmpJsonElement.getAsJsonObject();
		Map<String, Object> result = new HashMap<>();
		// hasMore must be present, or get returns null and getAsInt throws.
		int hasMore = jsonObject.get("hasMore").getAsInt();
		result.put("hasMore", hasMore);
		result.put("pageNo", pageNo);
		// The "data" array is mapped to a list of WlDepart through WlGsonBuilder.
		List<WlDepart> departs = WlGsonBuilder.create().fromJson(tmpJsonElement.getAsJsonObject().get("data"), new TypeToken<List<WlDepart>>() {
		}.getType());
		result.put("departs", departs);
		return result;
	}

	@Override
	public WlDepart get(String deptCode) throws WlErrorException {
		String url = "https://open.welink.huaweicloud.com/api/contact/v2/department/detail?deptCode=" + deptCode;
		String responseContent = this.mainService.get(url, null);
		return WlDepart.fromJson(responseContent);
	}

	@Override
	public String create(WlDepart depart) throws WlErrorException {
		String url = "https://open.welink.huaweicloud.com/api/contact/v1/department/create";
		String responseContent = this.mainService.post(url, depart.toJson());
		JsonElement tmpJsonElement = new JsonParser().parse(responseContent);
		// The new code is read from the top-level deptCode field of the reply.
		return GsonHelper.getAsString(tmpJsonElement.getAsJsonObject().get("deptCode"));
	}

	@Override
	public void update(WlDepart depart) throws WlErrorException {
		String url = "https://open.welink.huaweicloud.com/api/contact/v1/department/update";
		// Sets visibleRange to 1 on the caller's object before serializing, so the bean passed in
		// is changed as a side effect.
		depart.setVisibleRange(1);
		this.mainService.post(url, depart.toJson());
	}

	@Override
	public void delete(String deptCode) throws WlErrorException {
		String url = "https://open.welink.huaweicloud.com/api/contact/v1/department/delete";
		// build the body with Gson so the department code is escaped
		JsonObject body = new JsonObject();
		// String.valueOf turns a null code into the text "null" rather than leaving the field out.
		body.addProperty("deptCode", String.valueOf(deptCode));
		String responseContent = this.mainService.post(url, body.toString());
		// The reply is only printed; it is not parsed or checked here.
		System.out.println(responseContent);
	}
}
