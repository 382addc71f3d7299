/*
 * Holds a group notice for a request: the group id, an optional title and the content.
 */
package com.zalmevel.emobile.module.msg.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import java.io.Serializable;
import javax.validation.constraints.NotBlank;

/**
 * 群公告
 */
public class NoticeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These NotBlank checks run only when validation targets the AddGroup group; under the default
	 * group, groupid and content are not checked.
	 */
	@NotBlank(message = "groupid不能为空", groups = AddGroup.class)
	private String groupid;

	/**
	 * title has no constraint, so it may be null or blank even when adding.
	 */
	private String title;
	@NotBlank(message = "公告内容不能为空", groups = AddGroup.class)
	private String content;


	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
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
