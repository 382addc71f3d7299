/*
 * Serializable pair of an agentid string and a url string, both unvalidated and null until set.
 */
package com.zalmevel.emobile.module.log.vo;

import java.io.Serializable;

/**
 * 应用访问记录
 */
public class AgentAccessVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String agentid;

	private String url;

	public String getAgentid() {
		return agentid;
	}

	public void setAgentid(String agentid) {
		this.agentid = agentid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
