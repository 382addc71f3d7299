/*
 * Group record holding a name, description, leader user id, dissolution flag, top flag and
 * dissolution time; id, creator and the create and update fields come from BaseEntity.
 * MsgBaseServiceImpl treats delStatus 1 as dissolved and sets it together with dissolutionTime. It
 * reports isTop as group_status in search rows.
 */
package com.zalmevel.emobile.module.msg.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;
import java.util.Date;

/**
 * 群组
 */
public class MsgGroupEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String groupName;
	private String groupDesc;
	private String leaderUserId;
	/**
	 * Boxed, so a null delStatus is handled like any value other than 1: the group counts as not
	 * dissolved.
	 */
	private Integer delStatus;
	private Integer isTop;
	private Date dissolutionTime;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getLeaderUserId() {
		return leaderUserId;
	}

	public void setLeaderUserId(String leaderUserId) {
		this.leaderUserId = leaderUserId;
	}

	public Integer getDelStatus() {
		return delStatus;
	}

	public void setDelStatus(Integer delStatus) {
		this.delStatus = delStatus;
	}

	public Integer getIsTop() {
		return isTop;
	}

	public void setIsTop(Integer isTop) {
		this.isTop = isTop;
	}

	public Date getDissolutionTime() {
		return dissolutionTime;
	}

	public void setDissolutionTime(Date dissolutionTime) {
		this.dissolutionTime = dissolutionTime;
	}

}
