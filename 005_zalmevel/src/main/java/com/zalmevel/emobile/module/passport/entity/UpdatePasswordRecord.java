/*
 * Records one password change: the record id, the user who changed it and when. PassportDao writes
 * it with addUpdatePasswordRecord and reads back the latest one.
 */
package com.zalmevel.emobile.module.passport.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 修改密码记录
 */
public class UpdatePasswordRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String baseUserId;

	/**
	 * createTime is a mutable Date returned as is, so callers share the same object.
	 */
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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
