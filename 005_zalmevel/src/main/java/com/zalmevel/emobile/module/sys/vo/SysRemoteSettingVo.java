/*
 * Carries the remote-assistance settings a request submits: an on/off value, a sever_type,
 * application credentials, two strings named phsrc and sha1, and four arrays of ids for users,
 * departments, parties and tags. Only app_id and app_key are checked, and only when validation
 * runs with AddGroup.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import java.io.Serializable;
import javax.validation.constraints.NotBlank;

/**
 * 远程协助设置参数
 */
public class SysRemoteSettingVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer enabled;

	private Integer sever_type;

	/**
	 * Null, empty or whitespace-only values fail only under AddGroup, and app_key follows the same
	 * rule; validation with any other group lets them through.
	 */
	@NotBlank(message = "app_id不能为空", groups = AddGroup.class)
	private String app_id;

	@NotBlank(message = "app_key不能为空", groups = AddGroup.class)
	private String app_key;

	private String phsrc;

	private String sha1;

	/**
	 * The array getters and setters hand over the same array reference, so a caller that edits a
	 * returned array also changes this object.
	 */
	private String[] userlist;

	private String[] deptlist;

	private String[] partylist;

	private String[] taglist;

	public Integer getEnabled() {
		return enabled;
	}

	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}

	public Integer getSever_type() {
		return sever_type;
	}

	public void setSever_type(Integer sever_type) {
		this.sever_type = sever_type;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public String getPhsrc() {
		return phsrc;
	}

	public void setPhsrc(String phsrc) {
		this.phsrc = phsrc;
	}

	public String getSha1() {
		return sha1;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	public String[] getUserlist() {
		return userlist;
	}

	public void setUserlist(String[] userlist) {
		this.userlist = userlist;
	}

	public String[] getDeptlist() {
		return deptlist;
	}

	public void setDeptlist(String[] deptlist) {
		this.deptlist = deptlist;
	}

	public String[] getPartylist() {
		return partylist;
	}

	public void setPartylist(String[] partylist) {
		this.partylist = partylist;
	}

	public String[] getTaglist() {
		return taglist;
	}

	public void setTaglist(String[] taglist) {
		this.taglist = taglist;
	}

}
