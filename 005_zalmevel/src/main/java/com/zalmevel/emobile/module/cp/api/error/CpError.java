/*
 * Carries an error code and message from the enterprise-app API. The error is assembled through
 * CpErrorBuilder and rendered by toString into exception messages.
 */
package com.zalmevel.emobile.module.cp.api.error;

import java.io.Serializable;

/**
 * 企业应用接口错误信息
 */
public class CpError implements Serializable {

	private static final long serialVersionUID = -3461289640452730386L;

	private int errorCode;

	private String errorMsg;

	public static CpErrorBuilder builder() {
		return new CpErrorBuilder();
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public String toString() {
		// An unset code prints as 0 and an unset message prints as null.
		return "错误代码：" + this.errorCode + ", 错误信息：" + this.errorMsg;
	}

	/**
	 * The builder writes straight into the one CpError it creates up front, and build returns that
	 * same object, so calling a setter after build changes the error that was already built.
	 */
	public static class CpErrorBuilder {

		private final CpError error = new CpError();

		public CpErrorBuilder errorCode(int errorCode) {
			this.error.errorCode = errorCode;
			return this;
		}

		public CpErrorBuilder errorMsg(String errorMsg) {
			this.error.errorMsg = errorMsg;
			return this;
		}

		public CpError build() {
			return this.error;
		}
	}
}
