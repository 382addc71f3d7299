/*
 * Carries the full set of URLs for an agent; seturl overwrites all of them, nulls included. The
 * link methods read the home, manage, count, extend, share and msg URLs by kind, and a blank one
 * makes link return an error naming that kind.
 */
package com.zalmevel.emobile.module.agent.vo;

import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import java.io.Serializable;
import javax.validation.constraints.NotNull;

/**
 * 设置应用首页地址及可信域名
 */
public class SetUrlVo implements Serializable {

	private static final long serialVersionUID = 1L;

	@NotNull(message = "agentid不能为空", groups = UpdateGroup.class)
	private Integer agentid;

	private String home_url;
	/**
	 * Stored as given; checkRedirectUri counts a tenant's agents that have a matching redirect
	 * domain.
	 */
	private String redirect_domain;
	private String manage_url;
	private String count_url;
	/**
	 * msg_url and share_url act as defaults: a non-blank URL in a message or share request takes
	 * precedence.
	 */
	private String msg_url;
	private String extend_url;
	private String share_url;

	public Integer getAgentid() {
		return agentid;
	}

	public void setAgentid(Integer agentid) {
		this.agentid = agentid;
	}

	public String getHome_url() {
		return home_url;
	}

	public void setHome_url(String home_url) {
		this.home_url = home_url;
	}

	public String getRedirect_domain() {
		return redirect_domain;
	}

	public void setRedirect_domain(String redirect_domain) {
		this.redirect_domain = redirect_domain;
	}

	public String getManage_url() {
		return manage_url;
	}

	public void setManage_url(String manage_url) {
		this.manage_url = manage_url;
	}

	public String getCount_url() {
		return count_url;
	}

	public void setCount_url(String count_url) {
		this.count_url = count_url;
	}

	public String getMsg_url() {
		return msg_url;
	}

	public void setMsg_url(String msg_url) {
		this.msg_url = msg_url;
	}

	public String getExtend_url() {
		return extend_url;
	}

	public void setExtend_url(String extend_url) {
		this.extend_url = extend_url;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

}
