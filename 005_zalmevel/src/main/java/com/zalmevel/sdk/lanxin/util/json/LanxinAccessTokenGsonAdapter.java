/*
 * Gson deserializer that builds a LanxinAccessToken from a response whose payload sits under a
 * "data" object, copying appToken and expiresIn from it.
 */
package com.zalmevel.sdk.lanxin.util.json;

import static com.zalmevel.sdk.lanxin.util.json.GsonHelper.getAsPrimitiveInt;
import static com.zalmevel.sdk.lanxin.util.json.GsonHelper.getAsString;
import static com.zalmevel.sdk.lanxin.util.json.GsonHelper.isNotNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalmevel.sdk.lanxin.bean.LanxinAccessToken;

import java.lang.reflect.Type;

public class LanxinAccessTokenGsonAdapter
		implements JsonDeserializer<LanxinAccessToken> {

	@Override
	public LanxinAccessToken deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Stays null when "data" fails the isNotNull check, so callers get null rather than an
		// empty token.
		LanxinAccessToken accessToken = null;
		JsonObject accessTokenJsonObject = json.getAsJsonObject();
		if (isNotNull(accessTokenJsonObject.get("data"))) {
			accessToken = new LanxinAccessToken();
			// The variable is rebound to the inner object, so later lookups read fields inside
			// "data" rather than the envelope.
			accessTokenJsonObject = accessTokenJsonObject.get("data")
					.getAsJsonObject();
			if (isNotNull(accessTokenJsonObject.get("appToken"))) {
				accessToken.setAppToken(getAsString(
						accessTokenJsonObject.get("appToken")));
			}
			// A field that fails the check is left unset on the bean instead of raising an error.
			if (isNotNull(accessTokenJsonObject.get("expiresIn"))) {
				accessToken.setExpiresIn(getAsPrimitiveInt(
						accessTokenJsonObject.get("expiresIn")));
			}
		}
		return accessToken;
	}

}
