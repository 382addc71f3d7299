/*
 * Carries the ids of the groups to dissolve, as a list with no validation constraints.
 */
package com.zalmevel.emobile.module.msg.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 解散群组
 */
public class DisMsgGroupVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> groupids;

	public List<String> getGroupids() {
		return groupids;
	}

	public void setGroupids(List<String> groupids) {
		this.groupids = groupids;
	}

}
