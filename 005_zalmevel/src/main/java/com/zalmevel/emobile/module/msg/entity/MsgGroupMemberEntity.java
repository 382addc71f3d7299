/*
 * Links one user (baseUserId) to one group (groupId) with a role code in memberType.
 * getSerachGroup counts these rows per group to get member_size.
 */
package com.zalmevel.emobile.module.msg.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 群组成员（memberType 1群主 2管理员 3成员）
 */
public class MsgGroupMemberEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String groupId;
	private String baseUserId;
	private Integer memberType;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public Integer getMemberType() {
		return memberType;
	}

	public void setMemberType(Integer memberType) {
		this.memberType = memberType;
	}

}
