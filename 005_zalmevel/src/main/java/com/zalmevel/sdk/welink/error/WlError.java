/*
 * Holds one error returned by the WeLink server: a numeric code, a message, an English message and
 * the raw JSON. Instances come either from the nested builder or from fromJson. fromJson goes
 * through the shared Gson setup, so WlErrorGsonAdapter decides which fields are filled. toString
 * prefers the raw JSON over the code and message.
 */
package com.zalmevel.sdk.welink.error;

import com.zalmevel.sdk.welink.util.json.WlGsonBuilder;

import java.io.Serializable;

/**
 * 微链接口异常错误信息bean，通常由微链提供
 *
 */
public class WlError implements Serializable {
	private static final long serialVersionUID = -3293977475301787502L;

	/**
	 * 微链服务器返回的错误码
	 */
	private int code;

	/**
	 * 微链服务器返回的错误信息
	 */
	private String message;

	/**
	 * 微链服务器返回的错误信息 en_message
	 */
	private String messageEn;

	/**
	 * 原始的JSON字符串表述
	 */
	private String json;

	public WlError(int code, String message, String messageEn, String json) {
		this.code = code;
		this.message = message;
		this.messageEn = messageEn;
		this.json = json;
	}

	public int getCode() {
		return this.code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageEn() {
		return this.messageEn;
	}

	public void setMessageEn(String messageEn) {
		this.messageEn = messageEn;
	}

	public String getJson() {
		return this.json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public static WlErrorBuilder builder() {
		return new WlErrorBuilder();
	}

	/**
	 * A new Gson is built on every call, and the registered WlErrorGsonAdapter fills code, message
	 * and json. messageEn is never set by that adapter, so it stays null on this path.
	 */
	public static WlError fromJson(String json) {
		return WlGsonBuilder.create().fromJson(json, WlError.class);
	}

	@Override
	public String toString() {
		// When raw JSON is present it becomes the whole text, so an exception built from this
		// error shows the server's full response. Otherwise the text is a fixed label plus code
		// and message; for example, code 5 and message "x" end in "Code=5, Message=x".
		if (this.json != null) {
			return this.json;
		}
		return "\u9519\u8bef: Code=" + this.code + ", Message=" + this.message;
	}

	public static class WlErrorBuilder {
		private int code;
		private String message;
		private String messageEn;
		private String json;

		/**
		 * The constructor is package-private, so code outside this package obtains a builder only
		 * through WlError.builder().
		 */
		WlErrorBuilder() {
		}

		public WlErrorBuilder code(int code) {
			this.code = code;
			return this;
		}

		public WlErrorBuilder message(String message) {
			this.message = message;
			return this;
		}

		public WlErrorBuilder messageEn(String messageEn) {
			this.messageEn = messageEn;
			return this;
		}

		public WlErrorBuilder json(String json) {
			this.json = json;
			return this;
		}

		/**
		 * Fields never set keep their defaults, so an empty builder yields code 0 and null
		 * strings.
		 */
		public WlError build() {
			return new WlError(this.code, this.message, this.messageEn, this.json);
		}
	}
}
