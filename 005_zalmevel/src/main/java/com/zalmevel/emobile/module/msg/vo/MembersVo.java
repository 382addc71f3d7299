/*
 * Carries a group id and a list of user ids for adding or removing members; both are required
 * under either the AddGroup or the UpdateGroup validation group. addmembers and delmembers iterate
 * userids directly, so they rely on this validation to ensure the list is present.
 */
package com.zalmevel.emobile.module.msg.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.api.vaildator.group.UpdateGroup;
import java.io.Serializable;
import java.util.List;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

/**
 * 群组成员
 */
public class MembersVo implements Serializable {

	private static final long serialVersionUID = 1L;

	@NotBlank(message = "groupid不能为空", groups = AddGroup.class)
	@NotBlank(message = "groupid不能为空", groups = UpdateGroup.class)
	private String groupid;

	@NotEmpty(message = "userids不能为空", groups = AddGroup.class)
	@NotEmpty(message = "userids不能为空", groups = UpdateGroup.class)
	private List<String> userids;


	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public List<String> getUserids() {
		return userids;
	}

	public void setUserids(List<String> userids) {
		this.userids = userids;
	}

}
