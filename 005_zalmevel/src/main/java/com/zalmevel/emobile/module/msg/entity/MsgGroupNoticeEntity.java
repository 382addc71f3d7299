/*
 * Notice record holding a group id, title and content. MsgGroupDao saves these with saveNotice and
 * pages them per group with queryNotices and countNotices.
 */
package com.zalmevel.emobile.module.msg.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 群公告
 */
public class MsgGroupNoticeEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String groupId;
	private String title;
	private String content;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
