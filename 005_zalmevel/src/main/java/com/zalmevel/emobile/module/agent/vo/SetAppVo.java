/*
 * Carries the settings used to launch an external app for an agent. setapp replaces all four
 * fields, so an omitted one becomes null. get and the client agent data return all four, and link
 * results include app_scheme and app_param.
 */
package com.zalmevel.emobile.module.agent.vo;

import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import java.io.Serializable;
import javax.validation.constraints.NotNull;

/**
 * 设置打开第三方APP的参数
 */
public class SetAppVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Selects, together with the caller's tenant, the agent to change.
	 */
	@NotNull(message = "agentid不能为空", groups = UpdateGroup.class)
	private Integer agentid;

	private String app_scheme;
	private String app_android_url;
	private String app_ios_url;
	private String app_param;

	public Integer getAgentid() {
		return agentid;
	}

	public void setAgentid(Integer agentid) {
		this.agentid = agentid;
	}

	public String getApp_scheme() {
		return app_scheme;
	}

	public void setApp_scheme(String app_scheme) {
		this.app_scheme = app_scheme;
	}

	public String getApp_android_url() {
		return app_android_url;
	}

	public void setApp_android_url(String app_android_url) {
		this.app_android_url = app_android_url;
	}

	public String getApp_ios_url() {
		return app_ios_url;
	}

	public void setApp_ios_url(String app_ios_url) {
		this.app_ios_url = app_ios_url;
	}

	public String getApp_param() {
		return app_param;
	}

	public void setApp_param(String app_param) {
		this.app_param = app_param;
	}

}
