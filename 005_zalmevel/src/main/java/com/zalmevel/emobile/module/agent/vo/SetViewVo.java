/*
 * Carries an application id and the user ids allowed to see it; agentid must be non-null only when
 * validated under UpdateGroup, and other validation groups accept null.
 */
package com.zalmevel.emobile.module.agent.vo;

import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import java.io.Serializable;
import java.util.List;
import javax.validation.constraints.NotNull;

/**
 * 设置应用可见范围（人员，为空时全员可见）
 */
public class SetViewVo implements Serializable {

	private static final long serialVersionUID = 1L;

	@NotNull(message = "agentid不能为空", groups = UpdateGroup.class)
	private Integer agentid;

	/**
	 * The setter stores the caller's list itself, so later changes to that list show through here.
	 */
	private List<String> userids;

	public Integer getAgentid() {
		return agentid;
	}

	public void setAgentid(Integer agentid) {
		this.agentid = agentid;
	}

	public List<String> getUserids() {
		return userids;
	}

	public void setUserids(List<String> userids) {
		this.userids = userids;
	}

}
