/*
 * Operation-log row for one call: the operation and module names, a data name, the method and its
 * parameters, the cost time, an error code and message, the returned JSON and the request headers.
 * LogServiceImpl's queryObject, queryFirst, queryByMap and the audit list and export read only
 * this type.
 */
package com.zalmevel.emobile.module.log.entity;

/**
 * 操作日志（@SysLog）
 */
public class OperationLogEntity extends BaseLogEntity {

	private static final long serialVersionUID = 1L;

	private String operation;

	private String module;

	private String dataName;

	private String method;

	private String params;

	private Long costTime;

	private Integer errorCode;

	private String errorMsg;

	/**
	 * The returned data is held as JSON text rather than as an object.
	 */
	private String returnJsonData;

	private String headers;

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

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

	public Long getCostTime() {
		return costTime;
	}

	public void setCostTime(Long costTime) {
		this.costTime = costTime;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getReturnJsonData() {
		return returnJsonData;
	}

	public void setReturnJsonData(String returnJsonData) {
		this.returnJsonData = returnJsonData;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}
}
