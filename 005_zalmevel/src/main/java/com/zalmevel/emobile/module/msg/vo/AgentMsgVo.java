/*
 * Holds the request fields for opening a specific message: an id, an agent number, a client type,
 * an open mode and a message URL. All are plain bean properties, and none is validated here.
 */
package com.zalmevel.emobile.module.msg.vo;

import java.io.Serializable;

/**
 * 打开具体消息
 */
public class AgentMsgVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String corpid;
	private Integer agentid;
	private Integer em_client_type;
	private Integer open_type;
	private String msg_url;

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

	public Integer getEm_client_type() {
		return em_client_type;
	}

	public void setEm_client_type(Integer em_client_type) {
		this.em_client_type = em_client_type;
	}

	public Integer getOpen_type() {
		return open_type;
	}

	public void setOpen_type(Integer open_type) {
		this.open_type = open_type;
	}

	public String getMsg_url() {
		return msg_url;
	}

	public void setMsg_url(String msg_url) {
		this.msg_url = msg_url;
	}

}
