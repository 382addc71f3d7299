/*
 * Checked exception wrapping a CpError; its message is the error's toString, so a null error fails
 * in the constructor.
 */
package com.zalmevel.emobile.module.cp.api.error;

/**
 * 企业应用接口异常
 */
public class CpErrorException extends Exception {

	private static final long serialVersionUID = -1851093254372342418L;

	private final CpError error;

	public CpErrorException(CpError error) {
		super(error.toString());
		this.error = error;
	}

	public CpError getError() {
		return error;
	}
}
