/*
 * Carries an error returned by the Lanxin API: a numeric code, Chinese and English messages and,
 * optionally, the raw JSON it came from. Instances come from the constructor, from the fluent
 * builder, or from fromJson, which uses the Gson from LanxinGsonBuilder where an adapter for this
 * type is registered. Fields have getters only, so an instance doesn't change after it is created.
 */
package com.zalmevel.sdk.lanxin.error;

import com.zalmevel.sdk.lanxin.util.json.LanxinGsonBuilder;

import java.io.Serializable;

/**
 * 蓝信接口错误信息（响应的 errCode、errMsg）
 */
public class LanxinError implements Serializable {
	private static final long serialVersionUID = 3009925564937498613L;

	private int errCode;

	private String errMsg;

	private String errMsgEn;

	/**
	 * 原始的JSON字符串
	 */
	private String json;

	public LanxinError(int errCode, String errMsg, String errMsgEn, String json) {
		this.errCode = errCode;
		this.errMsg = errMsg;
		this.errMsgEn = errMsgEn;
		this.json = json;
	}

	/**
	 * The adapter registered in LanxinGsonBuilder decides which JSON keys fill the fields, not
	 * Gson's default field mapping.
	 */
	public static LanxinError fromJson(String json) {
		return LanxinGsonBuilder.create().fromJson(json, LanxinError.class);
	}

	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getErrMsgEn() {
		return errMsgEn;
	}

	public String getJson() {
		return json;
	}

	public static LanxinErrorBuilder builder() {
		return new LanxinErrorBuilder();
	}

	@Override
	public String toString() {
		// When the raw JSON was kept it is returned verbatim; otherwise errMsgEn is left out of
		// the text.
		if (this.json != null) {
			return this.json;
		}
		return "错误: Code=" + this.errCode + ", Msg=" + this.errMsg;
	}

	/**
	 * Values that are never set stay at 0 or null. For example, builder().errCode(5).build() has
	 * toString() "错误: Code=5, Msg=null".
	 */
	public static class LanxinErrorBuilder {
		private int errCode;
		private String errMsg;
		private String errMsgEn;
		private String json;

		public LanxinErrorBuilder errCode(int errCode) {
			this.errCode = errCode;
			return this;
		}

		public LanxinErrorBuilder errMsg(String errMsg) {
			this.errMsg = errMsg;
			return this;
		}

		public LanxinErrorBuilder errMsgEn(String errMsgEn) {
			this.errMsgEn = errMsgEn;
			return this;
		}

		public LanxinErrorBuilder json(String json) {
			this.json = json;
			return this;
		}

		public LanxinError build() {
			return new LanxinError(errCode, errMsg, errMsgEn, json);
		}
	}
}
