/*
 * Serializable pair of a group id and a single memberids string; nothing here splits memberids or
 * checks its format.
 */
package com.zalmevel.emobile.module.msg.models;

import java.io.Serializable;

/**
 * 群头像
 */
public class GroupAvatarVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupid;
	private String memberids;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getMemberids() {
		return memberids;
	}

	public void setMemberids(String memberids) {
		this.memberids = memberids;
	}

}
