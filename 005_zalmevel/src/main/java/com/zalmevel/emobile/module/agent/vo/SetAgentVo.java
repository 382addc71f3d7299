/*
 * Partial update of an agent's display fields. set changes the name only when it is non-blank and
 * every other field only when it is non-null, so omitted fields keep their values. Type, category,
 * linked system, URLs and status cannot be changed through it.
 */
package com.zalmevel.emobile.module.agent.vo;

import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import java.io.Serializable;
import javax.validation.constraints.NotNull;

/**
 * 设置应用
 */
public class SetAgentVo implements Serializable {

	private static final long serialVersionUID = 1L;

	@NotNull(message = "agentid不能为空", groups = UpdateGroup.class)
	private Integer agentid;

	/**
	 * A blank name is ignored, so this cannot clear the name.
	 */
	private String name;
	/**
	 * An empty string is non-null and clears the description, unlike name.
	 */
	private String description;
	private String logo;
	private Integer is_dialog;
	private String client_type;
	private Integer isshowinstore;
	private Integer show_order;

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

}
