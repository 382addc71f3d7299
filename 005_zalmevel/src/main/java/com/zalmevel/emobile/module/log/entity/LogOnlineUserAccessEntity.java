/*
 * Row recording an online-user count for a named module at an access time. LogServiceImpl saves
 * these one at a time through send, or in bulk through batchSaveOnlineUserAccessEntity; both paths
 * fill a missing id and creation time first.
 */
package com.zalmevel.emobile.module.log.entity;

import java.util.Date;

/**
 * 各模块在线人数记录
 */
public class LogOnlineUserAccessEntity extends BaseLogEntity {

	private static final long serialVersionUID = 1L;

	private String onlineuserModule;

	private Integer onlineuserNumber;

	private Date onlineuserAccessTime;

	public String getOnlineuserModule() {
		return onlineuserModule;
	}

	public void setOnlineuserModule(String onlineuserModule) {
		this.onlineuserModule = onlineuserModule;
	}

	public Integer getOnlineuserNumber() {
		return onlineuserNumber;
	}

	public void setOnlineuserNumber(Integer onlineuserNumber) {
		this.onlineuserNumber = onlineuserNumber;
	}

	public Date getOnlineuserAccessTime() {
		return onlineuserAccessTime;
	}

	public void setOnlineuserAccessTime(Date onlineuserAccessTime) {
		this.onlineuserAccessTime = onlineuserAccessTime;
	}
}
