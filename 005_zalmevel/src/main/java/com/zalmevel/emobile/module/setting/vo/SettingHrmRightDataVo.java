/*
 * Describes one permission entry inside a personnel right. It carries the category and allow or
 * deny flag from the header comment and an optional field. It also says whom the entry applies to:
 * user, department, party and tag lists, several is_own_* switches and an exclusion list. It is a
 * plain serializable bean with no logic, held in the rightlist of SettingHrmRightVo.
 */
package com.zalmevel.emobile.module.setting.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 权限数据参数：right_type 0/1/2/3/9 权限类别，permit_type 1 允许、2 拒绝
 */
public class SettingHrmRightDataVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer right_type;

	private Integer permit_type;

	private String field;

	private Integer isall;

	/**
	 * User ids are strings, while deptlist and partylist hold Long ids and taglist Integer ids, so
	 * a JSON tag id above 2147483647 cannot bind to taglist.
	 */
	private List<String> userlist;

	private List<Long> deptlist;

	private List<Long> partylist;

	private List<Integer> taglist;

	private Integer is_own_part;

	/**
	 * Unlike the other is_own_* fields this one is a list, so a request sends an array here but a
	 * single number for is_own_part, is_own_seclevel and is_own_user.
	 */
	private List<Integer> is_own_manage;

	private Integer is_own_seclevel;

	private Integer is_own_user;

	/**
	 * String ids like userlist; nothing in this bean keeps the two lists apart, so an id present
	 * in both is carried as it is.
	 */
	private List<String> excludelist;

	public Integer getRight_type() {
		return right_type;
	}

	public void setRight_type(Integer right_type) {
		this.right_type = right_type;
	}

	public Integer getPermit_type() {
		return permit_type;
	}

	public void setPermit_type(Integer permit_type) {
		this.permit_type = permit_type;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public Integer getIsall() {
		return isall;
	}

	public void setIsall(Integer isall) {
		this.isall = isall;
	}

	public List<String> getUserlist() {
		return userlist;
	}

	public void setUserlist(List<String> userlist) {
		this.userlist = userlist;
	}

	public List<Long> getDeptlist() {
		return deptlist;
	}

	public void setDeptlist(List<Long> deptlist) {
		this.deptlist = deptlist;
	}

	public List<Long> getPartylist() {
		return partylist;
	}

	public void setPartylist(List<Long> partylist) {
		this.partylist = partylist;
	}

	public List<Integer> getTaglist() {
		return taglist;
	}

	public void setTaglist(List<Integer> taglist) {
		this.taglist = taglist;
	}

	public Integer getIs_own_part() {
		return is_own_part;
	}

	public void setIs_own_part(Integer is_own_part) {
		this.is_own_part = is_own_part;
	}

	public List<Integer> getIs_own_manage() {
		return is_own_manage;
	}

	public void setIs_own_manage(List<Integer> is_own_manage) {
		this.is_own_manage = is_own_manage;
	}

	public Integer getIs_own_seclevel() {
		return is_own_seclevel;
	}

	public void setIs_own_seclevel(Integer is_own_seclevel) {
		this.is_own_seclevel = is_own_seclevel;
	}

	public Integer getIs_own_user() {
		return is_own_user;
	}

	public void setIs_own_user(Integer is_own_user) {
		this.is_own_user = is_own_user;
	}

	public List<String> getExcludelist() {
		return excludelist;
	}

	public void setExcludelist(List<String> excludelist) {
		this.excludelist = excludelist;
	}

}
