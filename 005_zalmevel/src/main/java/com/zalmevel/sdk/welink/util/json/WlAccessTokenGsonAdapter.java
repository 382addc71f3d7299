/*
 * Gson deserializer, registered in WlGsonBuilder, that copies a token response's access_token and
 * expires_in fields onto a new WlAccessToken.
 */
package com.zalmevel.sdk.welink.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalmevel.sdk.welink.bean.WlAccessToken;

import java.lang.reflect.Type;

/**
 * Json解析器<br>
 * 解析WlAccessToken
 * 
 *
 */
public class WlAccessTokenGsonAdapter implements JsonDeserializer<WlAccessToken> {
	/**
	 * 解析返回JSON
	 */
	@Override
	public WlAccessToken deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		WlAccessToken accessToken = new WlAccessToken();
		// JsonElement json 是否有返回值，有的根据返回值设置accessToken,过期时间
		JsonObject accessTokenJsonObject = json.getAsJsonObject();
		// A field that is absent or JSON null is skipped and the bean keeps its default. A
		// response without access_token therefore yields a token object with no token instead of
		// an exception. getAsJsonObject throws if the element is not a JSON object.
		if (GsonHelper.isNotNull(accessTokenJsonObject.get("access_token"))) {
			accessToken.setAccessToken(GsonHelper.getAsString(accessTokenJsonObject.get("access_token")));
		}
		if (GsonHelper.isNotNull(accessTokenJsonObject.get("expires_in"))) {
			accessToken.setExpiresIn(GsonHelper.getAsPrimitiveInt(accessTokenJsonObject.get("expires_in")));
		}
		return accessToken;
	}
}
