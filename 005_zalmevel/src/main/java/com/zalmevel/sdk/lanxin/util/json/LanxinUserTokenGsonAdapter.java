/*
 * Gson deserializer that builds a LanxinUserToken from the object under "data", copying userToken,
 * expiresIn, refreshToken, refreshExpiresIn, scope, state and staffId when each is present. It
 * follows the access-token adapter: the same GsonHelper checks guard every field, and the result
 * is null whenever "data" is missing.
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
import com.zalmevel.sdk.lanxin.bean.LanxinUserToken;

import java.lang.reflect.Type;

public class LanxinUserTokenGsonAdapter
		implements JsonDeserializer<LanxinUserToken> {

	@Override
	public LanxinUserToken deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Remains null when "data" fails the check; a present "data" yields a bean even if none of
		// its fields are set.
		LanxinUserToken accessToken = null;
		JsonObject userTokenJsonObject = json.getAsJsonObject();
		if (isNotNull(userTokenJsonObject.get("data"))) {
			accessToken = new LanxinUserToken();
			// From here on every field read is relative to the "data" object, not the outer
			// response.
			userTokenJsonObject = userTokenJsonObject.get("data")
					.getAsJsonObject();
			if (isNotNull(userTokenJsonObject.get("userToken"))) {
				accessToken.setUserToken(
						getAsString(userTokenJsonObject.get("userToken")));
			}
			if (isNotNull(userTokenJsonObject.get("expiresIn"))) {
				accessToken.setExpiresIn(
						getAsPrimitiveInt(userTokenJsonObject.get("expiresIn")));
			}
			if (isNotNull(userTokenJsonObject.get("refreshToken"))) {
				accessToken.setRefreshToken(getAsString(
						userTokenJsonObject.get("refreshToken")));
			}
			// Each guarded field is optional, and an absent one leaves that property of the bean
			// unset.
			if (isNotNull(userTokenJsonObject.get("refreshExpiresIn"))) {
				accessToken.setRefreshExpiresIn(getAsPrimitiveInt(
						userTokenJsonObject.get("refreshExpiresIn")));
			}
			if (isNotNull(userTokenJsonObject.get("scope"))) {
				accessToken
						.setScope(getAsString(userTokenJsonObject.get("scope")));
			}
			if (isNotNull(userTokenJsonObject.get("state"))) {
				accessToken
						.setState(getAsString(userTokenJsonObject.get("state")));
			}
			if (isNotNull(userTokenJsonObject.get("staffId"))) {
				accessToken.setStaffId(
						getAsString(userTokenJsonObject.get("staffId")));
			}
		}
		return accessToken;
	}

}
