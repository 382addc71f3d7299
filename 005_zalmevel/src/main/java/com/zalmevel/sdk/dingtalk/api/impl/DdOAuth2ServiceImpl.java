/*
 * Builds DingTalk login URLs from stored config and turns a login code into user and device ids;
 * the one-argument URL builder and the agentId overload both delegate to their fuller variants.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.sdk.dingtalk.api.DdOAuth2Service;
import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;
import com.zalmevel.sdk.dingtalk.util.json.GsonHelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * OAuth2 接口实现：免登授权码换取用户ID与设备ID
 */
public class DdOAuth2ServiceImpl implements DdOAuth2Service {

    private final DdService mainService;

    public DdOAuth2ServiceImpl(DdService mainService) {
        this.mainService = mainService;
    }

    @Override
    public String buildAuthorizationUrl(String state) {
        // Falls back to the redirect URI held in the DdConfigStorage.
        return buildAuthorizationUrl(this.mainService.getDdConfigStorage().getOauth2redirectUri(), state);
    }

    @Override
    public String buildAuthorizationUrl(String redirectUri, String state) {
        // Redirect URI and state are URL-encoded as UTF-8 and the app key is appended unencoded; a
        // null state drops the state parameter entirely, while a non-null one such as a b is sent
        // as state=a+b.
        return "https://login.dingtalk.com/oauth2/auth?redirect_uri=" + URLEncoder.encode(redirectUri, StandardCharsets.UTF_8)
                + "&response_type=code&client_id=" + this.mainService.getDdConfigStorage().getAppKey()
                + "&scope=openid&prompt=consent"
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8));
    }

    @Override
    public String[] getUserInfo(String code) throws DdErrorException {
        JsonObject params = new JsonObject();
        params.addProperty("code", code);
        String responseContent = this.mainService.post("https://oapi.dingtalk.com/topapi/v2/user/getuserinfo", params.toString());
        JsonObject result = JsonParser.parseString(responseContent).getAsJsonObject().getAsJsonObject("result");
        // Returns a two-element array, index 0 the userid and index 1 the device_id, both read
        // from the result object.
        return new String[]{GsonHelper.getString(result, "userid"), GsonHelper.getString(result, "device_id")};
    }

    /**
     * 授权码与应用无关，agentId 不参与请求
     */
    @Override
    public String[] getUserInfo(Integer agentId, String code) throws DdErrorException {
        return getUserInfo(code);
    }
}
