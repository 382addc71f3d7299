/*
 * Carries a group update: the group id plus an optional new name and description.
 */
package com.zalmevel.emobile.module.msg.vo;

import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import java.io.Serializable;
import javax.validation.constraints.NotBlank;

/**
 * 更新群
 */
public class UpdateGroupVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * groupid must be non-blank only under the UpdateGroup validation group, not under the
	 * AddGroup group that NoticeVo and SetMembersVo use.
	 */
	@NotBlank(message = "groupid不能为空", groups = UpdateGroup.class)
	private String groupid;

	/**
	 * group_name and group_desc have no constraint, so either may be null; the caller decides what
	 * a null means for the update.
	 */
	private String group_name;
	private String group_desc;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getGroup_desc() {
		return group_desc;
	}

	public void setGroup_desc(String group_desc) {
		this.group_desc = group_desc;
	}

}
