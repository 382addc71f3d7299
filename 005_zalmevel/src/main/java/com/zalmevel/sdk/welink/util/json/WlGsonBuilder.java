/*
 * Keeps one static GsonBuilder that is configured once in a static initializer: HTML escaping is
 * off, and adapters are registered for access tokens, errors and outgoing messages. create()
 * builds a new Gson from it on every call.
 */
package com.zalmevel.sdk.welink.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalmevel.sdk.welink.bean.WlAccessToken;
import com.zalmevel.sdk.welink.bean.message.WlMessage;
import com.zalmevel.sdk.welink.error.WlError;

/**
 * WlGson构造工具
 *
 */
public class WlGsonBuilder {
	/**
	 * Gson实例，单例模式
	 */
	private static final GsonBuilder INSTANCE = new GsonBuilder();
	static {
		//禁用HTML转义
		INSTANCE.disableHtmlEscaping();

		INSTANCE.registerTypeAdapter(WlAccessToken.class, new WlAccessTokenGsonAdapter());
		//微链异常adapter
		INSTANCE.registerTypeAdapter(WlError.class, new WlErrorGsonAdapter());
		//消息
		INSTANCE.registerTypeAdapter(WlMessage.class, new WlMessageGsonAdapter());
	}

	/**
	 * 创建json对象
	 * 
	 * @return
	 */
	public static Gson create() {
		// Every call builds a fresh Gson from the shared builder. Callers that parse often pay
		// that cost each time.
		return INSTANCE.create();
	}
}
