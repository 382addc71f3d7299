package com.zalmevel.emobile.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回数据：errcode为0表示成功，errmsg为提示信息，其余键为业务数据
 */
public class R extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public static final String ERRCODE = "errcode";

	public static final String ERRMSG = "errmsg";

	public R() {
		put(ERRCODE, 0);
		put(ERRMSG, "ok");
	}

	public static R error() {
		return error(500, "未知异常，请联系管理员");
	}

	public static R error(String msg) {
		return error(500, msg);
	}

	public static R error(int code, String msg) {
		R r = new R();
		r.put(ERRCODE, code);
		r.put(ERRMSG, msg);
		return r;
	}

	public static R ok() {
		return new R();
	}

	/**
	 * Map的内容并入结果，其它对象放在data键下
	 */
	@SuppressWarnings("unchecked")
	public static R ok(Object data) {
		R r = new R();
		if (data instanceof Map) {
			r.putAll((Map<String, Object>) data);
		} else {
			r.put("data", data);
		}
		return r;
	}

	public int getErrorCode() {
		Object code = get(ERRCODE);
		if (code instanceof Number) {
			return ((Number) code).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(code));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getErrorMsg() {
		Object msg = get(ERRMSG);
		return msg == null ? null : String.valueOf(msg);
	}

	public void setUrl(String url) {
		put("url", url);
	}

	@Override
	public R put(String key, Object value) {
		super.put(key, value);
		return this;
	}
}
