/*
 * Gson deserializer that turns a WeLink response body into a WlError. It reads code and message
 * and keeps the raw JSON. When no usable message was sent, it takes one from WlErrorMsgEnum by
 * code.
 */
package com.zalmevel.sdk.welink.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalmevel.sdk.welink.error.WlError;
import com.zalmevel.sdk.welink.error.WlErrorMsgEnum;

import java.lang.reflect.Type;

import org.apache.commons.lang3.StringUtils;

/**
 * 微链Json解析器<br>
 * 
 *
 */
public class WlErrorGsonAdapter implements JsonDeserializer<WlError> {
	/**
	 * 解析返回JSON
	 */
	@Override
	public WlError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		WlError.WlErrorBuilder errorBuilder = WlError.builder();
		JsonObject ddErrorJsonObject = json.getAsJsonObject();
		if (GsonHelper.isNotNull(ddErrorJsonObject.get("code"))) {
			int code = GsonHelper.getAsPrimitiveInt(ddErrorJsonObject.get("code"));
			// These two codes are rewritten to 0. The stored code and the message lookup below
			// both see 0 for such responses.
			if (code == 47009 || code == 47012) {
				code = 0;
			}
			errorBuilder.code(code);
		}
		if (GsonHelper.isNotNull(ddErrorJsonObject.get("message"))) {
			errorBuilder.message(GsonHelper.getAsString(ddErrorJsonObject.get("message")));
		}
		// The stored text is the element re-serialized by Gson, not the exact bytes the server
		// sent.
		errorBuilder.json(json.toString());
		WlError error = errorBuilder.build();
		// defaultIfBlank replaces an absent, empty or whitespace-only message. For example, a body
		// of {"code":123} gets the message WlErrorMsgEnum.findMsgByCode(123) returns.
		error.setMessage(StringUtils.defaultIfBlank(error.getMessage(), WlErrorMsgEnum.findMsgByCode(error.getCode())));
		return error;
	}
}
