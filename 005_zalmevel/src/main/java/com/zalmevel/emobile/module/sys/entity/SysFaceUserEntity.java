/*
 * Serializable link between a base user and the media id of their face image, with its own id and
 * a creation time, through plain accessors.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 人员人脸数据（表em_sys_face_user）
 */
public class SysFaceUserEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String baseUserId;

	private String avatarMediaid;

	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public String getAvatarMediaid() {
		return avatarMediaid;
	}

	public void setAvatarMediaid(String avatarMediaid) {
		this.avatarMediaid = avatarMediaid;
	}

	/**
	 * Returns the stored Date itself rather than a copy, so mutating it alters this record.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
