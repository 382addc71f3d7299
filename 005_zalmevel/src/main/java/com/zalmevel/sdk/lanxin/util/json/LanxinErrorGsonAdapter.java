/*
 * Gson deserializer that turns an error response into a LanxinError through its builder, reading
 * errCode and errMsg from the top level of the object.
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
import com.zalmevel.sdk.lanxin.error.LanxinError;

import java.lang.reflect.Type;

public class LanxinErrorGsonAdapter implements JsonDeserializer<LanxinError> {

	@Override
	public LanxinError deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		LanxinError.LanxinErrorBuilder builder = LanxinError.builder();
		JsonObject jsonObject = json.getAsJsonObject();
		if (isNotNull(jsonObject.get("errCode"))) {
			builder.errCode(getAsPrimitiveInt(jsonObject.get("errCode")));
		}
		if (isNotNull(jsonObject.get("errMsg"))) {
			String errMsg = getAsString(jsonObject.get("errMsg"));
			builder.errMsg(errMsg);
			// No separate English text is read, so errMsgEn always equals errMsg whenever it is
			// set.
			builder.errMsgEn(errMsg);
		}
		// The full raw JSON is kept on the error even when neither field is present.
		builder.json(json.toString());
		return builder.build();
	}

}
