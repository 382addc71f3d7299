/*
 * Settings for pulling people from one external system, keyed by outsysId within a tenant, plus
 * the time and text of the last sync run.
 */
package com.zalmevel.emobile.module.hrm.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;
import java.util.Date;

/**
 * 人员同步设置：外部系统的人员接口地址
 */
public class HrmSyncSetEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * outsysId together with the tenant identifies one setting, matching the two keys of
	 * getSyncSet and deleteSyncSet.
	 */
	private String outsysId;

	private String syncUrl;

	private String syncSecret;

	private Date lastSyncTime;

	private String lastSyncResult;

	public String getOutsysId() {
		return outsysId;
	}

	public void setOutsysId(String outsysId) {
		this.outsysId = outsysId;
	}

	public String getSyncUrl() {
		return syncUrl;
	}

	public void setSyncUrl(String syncUrl) {
		this.syncUrl = syncUrl;
	}

	public String getSyncSecret() {
		return syncSecret;
	}

	public void setSyncSecret(String syncSecret) {
		this.syncSecret = syncSecret;
	}

	public Date getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(Date lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public String getLastSyncResult() {
		return lastSyncResult;
	}

	public void setLastSyncResult(String lastSyncResult) {
		this.lastSyncResult = lastSyncResult;
	}
}
