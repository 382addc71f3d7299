/*
 * Request body for saving or running a sync setting. It carries the external system id, the base
 * url of the paged interface, and the secret sent as the sync-secret header.
 */
package com.zalmevel.emobile.module.hrm.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

/**
 * 人员同步设置
 */
public class HrmSyncSetVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Required only when validated with AddGroup; saveSyncSet checks sync_url itself.
	 */
	@NotBlank(message = "outsys_id不能为空", groups = AddGroup.class)
	private String outsys_id;

	private String sync_url;

	private String sync_secret;

	public String getOutsys_id() {
		return outsys_id;
	}

	public void setOutsys_id(String outsys_id) {
		this.outsys_id = outsys_id;
	}

	public String getSync_url() {
		return sync_url;
	}

	public void setSync_url(String sync_url) {
		this.sync_url = sync_url;
	}

	public String getSync_secret() {
		return sync_secret;
	}

	public void setSync_secret(String sync_secret) {
		this.sync_secret = sync_secret;
	}
}
