/*
 * Carries a share request: shareLinkForClient resolves agentid, picks the URL, and adds title to a
 * successful result.
 */
package com.zalmevel.emobile.module.agent.vo;

import java.io.Serializable;

/**
 * 转发分享消息
 */
public class AgentShareVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String corpid;
	private Integer agentid;
	private Integer open_type;
	/**
	 * Trimmed to null, so a blank value falls back to the agent's configured share URL.
	 */
	private String share_url;
	/**
	 * Copied into the result only when the link succeeded.
	 */
	private String title;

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

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
