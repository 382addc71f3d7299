/*
 * Serializable pair of an id and a base user id, with plain getters and setters and no other state
 * or behaviour.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 见SysBaseUserDao
 */
public class SysBaseuserAttendEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String baseUserId;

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

}
