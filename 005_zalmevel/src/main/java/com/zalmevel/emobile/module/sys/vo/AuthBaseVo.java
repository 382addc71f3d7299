/*
 * Request object describing who a permission covers: everyone through is_all, or separate id
 * arrays for users, departments, departments with subordinates, and tags. Only the user ids are
 * strings; the department and party ids are Long and the tag ids are Integer.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 权限对象（全部人员，或人员、部门、部门含下级、标签）
 */
public class AuthBaseVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This class sets no default, so an absent flag stays null.
	 */
	private Integer is_all;

	private String[] user_list;

	private Long[] dept_list;

	private Long[] party_list;

	private Integer[] tag_list;

	public Integer getIs_all() {
		return is_all;
	}

	public void setIs_all(Integer is_all) {
		this.is_all = is_all;
	}

	public String[] getUser_list() {
		return user_list;
	}

	public void setUser_list(String[] user_list) {
		this.user_list = user_list;
	}

	public Long[] getDept_list() {
		return dept_list;
	}

	public void setDept_list(Long[] dept_list) {
		this.dept_list = dept_list;
	}

	public Long[] getParty_list() {
		return party_list;
	}

	public void setParty_list(Long[] party_list) {
		this.party_list = party_list;
	}

	public Integer[] getTag_list() {
		return tag_list;
	}

	public void setTag_list(Integer[] tag_list) {
		this.tag_list = tag_list;
	}

}
