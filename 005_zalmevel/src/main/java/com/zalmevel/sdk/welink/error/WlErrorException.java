/*
 * Checked exception that carries a WlError and takes its message from the error's toString, which
 * is the raw JSON when that is present.
 */
package com.zalmevel.sdk.welink.error;

/**
 * 微链接口异常
 * 
 *
 */
public class WlErrorException extends Exception {
	private static final long serialVersionUID = 1683649373681949735L;

	private WlError error;

	public WlErrorException(WlError error) {
		super(error.toString());
		this.error = error;
	}

	public WlErrorException(WlError error, Throwable cause) {
		super(error.toString(), cause);
		this.error = error;
	}

	public WlError getError() {
		return this.error;
	}
}
