/*
 * Carries a request to set the member type of a list of users within one group.
 */
package com.zalmevel.emobile.module.msg.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import java.io.Serializable;
import java.util.List;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 设置群成员类型（1群主 2管理员 3成员）
 */
public class SetMembersVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both constraints here apply only when validation targets AddGroup.
	 */
	@NotBlank(message = "groupid不能为空", groups = AddGroup.class)
	private String groupid;

	/**
	 * userids has no constraint, so a null or empty list passes validation, and the range of
	 * member_type is not checked in this class either.
	 */
	private List<String> userids;
	@NotNull(message = "member_type不能为空", groups = AddGroup.class)
	private Integer member_type;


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

	public Integer getMember_type() {
		return member_type;
	}

	public void setMember_type(Integer member_type) {
		this.member_type = member_type;
	}

}
