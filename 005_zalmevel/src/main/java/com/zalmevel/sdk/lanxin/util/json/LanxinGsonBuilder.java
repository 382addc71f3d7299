/*
 * Holds one shared GsonBuilder, configured once when the class loads, and hands out Gson instances
 * built from it. Each create() call builds a new Gson with the same settings and adapters.
 */
package com.zalmevel.sdk.lanxin.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalmevel.sdk.lanxin.bean.LanxinAccessToken;
import com.zalmevel.sdk.lanxin.bean.LanxinUserToken;
import com.zalmevel.sdk.lanxin.error.LanxinError;

/**
 * 蓝信 Gson 构造工具，注册 token 与错误的 adapter
 */
public class LanxinGsonBuilder {

	private static final GsonBuilder INSTANCE = new GsonBuilder();
	static {
		// Leaves characters such as <, > and & unescaped in the output JSON.
		INSTANCE.disableHtmlEscaping();
		INSTANCE.registerTypeAdapter(LanxinAccessToken.class, new LanxinAccessTokenGsonAdapter());
		INSTANCE.registerTypeAdapter(LanxinUserToken.class, new LanxinUserTokenGsonAdapter());
		INSTANCE.registerTypeAdapter(LanxinError.class, new LanxinErrorGsonAdapter());
	}

	public static Gson create() {
		return INSTANCE.create();
	}
}
