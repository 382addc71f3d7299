/*
 * Error-log row carrying the method, its parameters and the error message as strings;
 * LogServiceImpl.send writes it through saveErrorLog, and queryList reads it back through
 * queryErrorLogList.
 */
package com.zalmevel.emobile.module.log.entity;

/**
 * 错误日志
 */
public class ErrorLogEntity extends BaseLogEntity {

	private static final long serialVersionUID = 1L;

	private String method;

	private String params;

	private String errorMsg;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
