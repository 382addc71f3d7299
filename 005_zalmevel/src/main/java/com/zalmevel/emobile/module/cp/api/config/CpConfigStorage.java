/*
 * Serializable holder for four string settings (corp id, agent id, app key and app secret), with
 * no validation or defaults.
 */
package com.zalmevel.emobile.module.cp.api.config;

import java.io.Serializable;

/**
 * 
 * @Description:CP参数（企业id、应用id、应用凭证），各平台实现据此建立自己的参数存储
 */
public class CpConfigStorage implements Serializable {

	private static final long serialVersionUID = -3069538126401379847L;

	private String corpId;

	/**
	 * Kept as a String here, unlike the Long agentid in the process and task request beans.
	 */
	private String agentId;

	private String appKey;

	private String appSecret;

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
}
