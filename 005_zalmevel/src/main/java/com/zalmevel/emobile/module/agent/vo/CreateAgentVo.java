/*
 * Input for both creating and updating an agent; copy moves the descriptive fields onto the
 * entity, nulls included. Which constraints apply depends on the validation group the caller
 * validates with: agentid is required only under UpdateGroup and name only under AddGroup.
 */
package com.zalmevel.emobile.module.agent.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import java.io.Serializable;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 创建/更新应用
 */
public class CreateAgentVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * create ignores this field, assigns the next agentid and writes it back here. update uses it
	 * to find the agent in the caller's tenant.
	 */
	@NotNull(message = "agentid不能为空", groups = UpdateGroup.class)
	private Integer agentid;

	/**
	 * No name is required under UpdateGroup, and update copies whatever is given, null included.
	 */
	@NotBlank(message = "应用名称不能为空", groups = AddGroup.class)
	private String name;

	private String description;
	private String logo;
	private Integer agent_type;
	private Integer agent_cate;
	private Integer is_dialog;
	/**
	 * A comma-separated list. getAgentDataForClientById matches a client type against its parts,
	 * and a blank value matches every client.
	 */
	private String client_type;
	private Integer isshowinstore;
	private Integer show_order;
	/**
	 * When non-blank, getOutSysAuthUseridByAuthBaseUser maps users to this system's ids and can
	 * fail with 45202 if no mapping exists.
	 */
	private String relevance_integrate_sys_id;

	public Integer getAgentid() {
		return agentid;
	}

	public void setAgentid(Integer agentid) {
		this.agentid = agentid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public Integer getAgent_type() {
		return agent_type;
	}

	public void setAgent_type(Integer agent_type) {
		this.agent_type = agent_type;
	}

	public Integer getAgent_cate() {
		return agent_cate;
	}

	public void setAgent_cate(Integer agent_cate) {
		this.agent_cate = agent_cate;
	}

	public Integer getIs_dialog() {
		return is_dialog;
	}

	public void setIs_dialog(Integer is_dialog) {
		this.is_dialog = is_dialog;
	}

	public String getClient_type() {
		return client_type;
	}

	public void setClient_type(String client_type) {
		this.client_type = client_type;
	}

	public Integer getIsshowinstore() {
		return isshowinstore;
	}

	public void setIsshowinstore(Integer isshowinstore) {
		this.isshowinstore = isshowinstore;
	}

	public Integer getShow_order() {
		return show_order;
	}

	public void setShow_order(Integer show_order) {
		this.show_order = show_order;
	}

	public String getRelevance_integrate_sys_id() {
		return relevance_integrate_sys_id;
	}

	public void setRelevance_integrate_sys_id(String relevance_integrate_sys_id) {
		this.relevance_integrate_sys_id = relevance_integrate_sys_id;
	}

}
