/*
 * Carries a request for an agent auth code; getAgentAuthCode checks agentid against the same
 * existence and visibility rules as the link methods.
 */
package com.zalmevel.emobile.module.agent.vo;

import java.io.Serializable;

/**
 * 获取应用授权认证code
 */
public class AgentAuthCodeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String corpid;
	private Integer agentid;
	private Integer open_type;
	/**
	 * Target URL passed to the code service; when it is blank, getAgentAuthCode uses the request
	 * domain instead.
	 */
	private String url;

	public String getCorpid() {
		return corpid;
	}

	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}

	public Integer getAgentid() {
		return agentid;
	}

	public void setAgentid(Integer agentid) {
		this.agentid = agentid;
	}

	public Integer getOpen_type() {
		return open_type;
	}

	public void setOpen_type(Integer open_type) {
		this.open_type = open_type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
