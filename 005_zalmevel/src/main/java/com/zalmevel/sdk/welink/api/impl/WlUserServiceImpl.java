/*
 * User operations against the WeLink contact API. Each method builds a fixed endpoint URL and a
 * JSON body or query. It then calls the main service's get or post, which adds the access token
 * and applies the retry rules. It parses the response with Gson. Listing walks pages of 50 users
 * and adds each page to one shared list until a short or empty page comes back.
 */
package com.zalmevel.sdk.welink.api.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.sdk.dingtalk.util.json.GsonHelper;
import com.zalmevel.sdk.welink.api.WlService;
import com.zalmevel.sdk.welink.api.WlUserService;
import com.zalmevel.sdk.welink.bean.WlUser;
import com.zalmevel.sdk.welink.error.WlErrorException;
import com.zalmevel.sdk.welink.util.json.WlGsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class WlUserServiceImpl implements WlUserService {
  private WlService mainService;

  public WlUserServiceImpl(WlService mainService) {
    this.mainService = mainService;
  }

  @Override
  public WlUser get(String userId) throws WlErrorException {
    String url = "https://open.welink.huaweicloud.com/api/contact/v2/user/detail";
    JsonObject body = new JsonObject();
    body.addProperty("userId", userId);
    String responseContent = this.mainService.post(url, body.toString());
    return WlUser.fromJson(responseContent);
  }

  @Override
  public List<WlUser> listByDepartment(String deptCode, boolean detail)
      throws WlErrorException {
	//如果是详情
	String url = "https://open.welink.huaweicloud.com/api/contact/v2/user/list" +"?deptCode=" + deptCode+ "&pageSize=50";
	// detail chooses the endpoint: true uses user/list and false uses user/userid; both take the
	// same department code and page size.
	if(!detail) {
		url = "https://open.welink.huaweicloud.com/api/contact/v2/user/userid" +"?deptCode=" + deptCode+ "&pageSize=50";
	}
    List<WlUser> allusers = new ArrayList<WlUser>();
    // Paging starts at page 1 and fills allusers in place, so the list holds every page in order.
    this.listByDepartmentAndPage(url, 1, allusers);
    
    return allusers;
  }

  @Override
  public String create(WlUser user) throws WlErrorException {
    String url = "https://open.welink.huaweicloud.com/api/contact/v1/user/create";
    String responseContent = this.mainService.post(url, user.toJson());
    
    JsonElement tmpJsonElement = new JsonParser().parse(responseContent);
	// Only the userId field of the create response is returned.
	return GsonHelper.getAsString(tmpJsonElement.getAsJsonObject().get("userId"));
  }

  @Override
  public void update(WlUser user) throws WlErrorException {
    String url = "https://open.welink.huaweicloud.com/api/contact/v1/user/update";
    this.mainService.post(url, user.toJson());
  }

  @Override
  public void userUpdateWlMobile(WlUser user) throws WlErrorException {
    String url = "https://open.welink.huaweicloud.com/api/contact/v1/user/batch/updatemobile";
    // The batch endpoint expects a personInfos array, so the single user is wrapped as a
    // one-element array.
    JsonArray jsonArray = new JsonArray();
    JsonObject jsonUpdateWlMobile = new JsonObject();
    JsonObject personInfos = new JsonObject();
    jsonUpdateWlMobile.addProperty("userId", user.getUserId());
    jsonUpdateWlMobile.addProperty("mobileNumber", user.getMobileNumber());
    jsonArray.add(jsonUpdateWlMobile);
    personInfos.add("personInfos", jsonArray);
    this.mainService.post(url, personInfos.toString());
  }
  
  @Override
  public void delete(String... userIds) throws WlErrorException {
    String url = "https://open.welink.huaweicloud.com/api/contact/v1/user/delete";
    // Each id is deleted with its own request; calling with no arguments sends nothing.
    for (String userId : userIds) {
      JsonObject body = new JsonObject();
      body.addProperty("userId", userId);
      body.addProperty("isDeleteUser", 1);
      this.mainService.post(url, body.toString());
    }
  }

  private void listByDepartmentAndPage(String url, int pageNo, List<WlUser> allusers) throws WlErrorException {
	// The page number is passed as the queryParam argument of get, separate from the deptCode and
	// pageSize already in the URL.
	String params ="pageNo="+pageNo ;
    String responseContent = this.mainService.get(url, params);
    //获取data接口
    JsonElement tmpJsonElement = new JsonParser().parse(responseContent);
    List<WlUser> users = WlGsonBuilder.create().fromJson(tmpJsonElement.getAsJsonObject().get("data"),
        new TypeToken<List<WlUser>>() {
        }.getType());
    if (users != null && users.size() > 0) {
      allusers.addAll(users);
      // A full page of 50 means more may follow. For 120 users, pages 1, 2 and 3 return 50, 50 and
      // 20, and recursion stops after page 3. For exactly 100 users, page 3 comes back empty and
      // stops the walk.
      if (users.size() == 50) {
        pageNo++;
        listByDepartmentAndPage(url, pageNo, allusers);
      }
    }
  }

}
