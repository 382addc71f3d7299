/*
 * Request object for CA integration settings: an enabled flag, the API address and app id, a key
 * id, and four id arrays for the users, departments, parties and tags the setting applies to.
 * Unlike AuthBaseVo, all four arrays hold String values. Only the address and app id are required,
 * and only under AddGroup.
 */
package com.zalmevel.emobile.module.sys.vo;

import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import java.io.Serializable;
import javax.validation.constraints.NotBlank;

/**
 * CA集成设置参数
 */
public class SysCASettingVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer enabled;

	@NotBlank(message = "接口地址不能为空", groups = AddGroup.class)
	private String api_url;

	@NotBlank(message = "appId不能为空", groups = AddGroup.class)
	private String app_id;

	/**
	 * Optional; this field has no NotBlank rule.
	 */
	private String auth_key_id;

	/**
	 * These arrays share names with the parameters of SysViewListUtil.toViewList. There, the
	 * parameter order (users, party, tags, departments), not the field order here, sets the stored
	 * type.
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

	public String getApi_url() {
		return api_url;
	}

	public void setApi_url(String api_url) {
		this.api_url = api_url;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getAuth_key_id() {
		return auth_key_id;
	}

	public void setAuth_key_id(String auth_key_id) {
		this.auth_key_id = auth_key_id;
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
