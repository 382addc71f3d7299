/*
 * Unchecked business error carrying a message and a numeric code, 500 unless a code is given, to
 * be turned into an R error response.
 */
package com.zalmevel.emobile.core.exception;

import com.zalmevel.emobile.common.util.R;

/**
 * 业务异常，由EMExceptionHandler转为R返回
 */
public class EMException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String errmsg;

	private int errcode = 500;

	public EMException(String errmsg) {
		super(errmsg);
		this.errmsg = errmsg;
	}

	public EMException(String errmsg, int errcode) {
		super(errmsg);
		this.errmsg = errmsg;
		this.errcode = errcode;
	}

	public EMException(String errmsg, Throwable e) {
		super(errmsg, e);
		this.errmsg = errmsg;
	}

	/**
	 * Copies an error R; a non-numeric errcode in it becomes -1 through getErrorCode.
	 */
	public EMException(R r) {
		this(r.getErrorMsg(), r.getErrorCode());
	}

	public String getErrmsg() {
		return errmsg;
	}

	public int getErrcode() {
		return errcode;
	}
}
