/*
 * Management-log row with numeric module, function and operation codes, a data string, the called
 * method and its parameters, and a corporate id and name. LogServiceImpl.send writes it through
 * saveManageLog, the paged and export searches filter on logModule, and isFirstLogin counts rows
 * whose module is 1.
 */
package com.zalmevel.emobile.module.log.entity;

/**
 * 管理日志：模块/功能/操作三级编码（如 3,31,311）
 */
public class ManageLogEntity extends BaseLogEntity {

	private static final long serialVersionUID = 1L;

	private Integer logModule;

	private Integer logFunction;

	private Integer logOperation;

	private String data;

	private String method;

	private String params;

	private String corpId;

	private String corpName;

	public ManageLogEntity() {
	}

	/**
	 * Takes the three codes as primitive ints, so none of them can be null when a row is built
	 * this way, although the setters accept null. The corporate id and name are left unset, as are
	 * the id and creation time, which LogServiceImpl.send fills on save. tenantId goes to the
	 * inherited BaseEntity field.
	 */
	public ManageLogEntity(String baseUserId, String baseUserName, String hrmUserId, String hrmUserName, int logModule,
			int logFunction, int logOperation, String data, String method, String params, String ip, String tenantId) {
		setBaseUserId(baseUserId);
		setBaseUserName(baseUserName);
		setHrmUserId(hrmUserId);
		setHrmUserName(hrmUserName);
		this.logModule = logModule;
		this.logFunction = logFunction;
		this.logOperation = logOperation;
		this.data = data;
		this.method = method;
		this.params = params;
		setIp(ip);
		setTenantId(tenantId);
	}

	public Integer getLogModule() {
		return logModule;
	}

	public void setLogModule(Integer logModule) {
		this.logModule = logModule;
	}

	public Integer getLogFunction() {
		return logFunction;
	}

	public void setLogFunction(Integer logFunction) {
		this.logFunction = logFunction;
	}

	public Integer getLogOperation() {
		return logOperation;
	}

	public void setLogOperation(Integer logOperation) {
		this.logOperation = logOperation;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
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

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}
}
