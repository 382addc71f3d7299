/*
 * Carries one personnel right: its id, name and priority, the base target and a list of
 * SettingHrmRightDataVo entries with the per-category permissions. The base target is all staff,
 * or chosen users, departments, departments with subordinates, or tags. It has no logic of its
 * own, and the target is described twice: once here with arrays, and again in each entry with
 * lists.
 */
package com.zalmevel.emobile.module.setting.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 人员权限参数：权限名称、优先级、权限对象（全部人员或人员、部门、部门含下级、标签）及权限数据
 */
public class SettingHrmRightVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No validation is declared on any field, so a missing id or name is passed on as null.
	 */
	private String id;

	private String right_name;

	private Integer priority;

	private Integer right_base_type;

	private Integer isall;

	/**
	 * Arrays here but lists in SettingHrmRightDataVo; a JSON array binds to either, but code
	 * copying between the two must convert, for example with Arrays.asList.
	 */
	private String[] userlist;

	private Long[] deptlist;

	private Long[] partylist;

	private Integer[] taglist;

	private List<SettingHrmRightDataVo> rightlist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRight_name() {
		return right_name;
	}

	public void setRight_name(String right_name) {
		this.right_name = right_name;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Integer getRight_base_type() {
		return right_base_type;
	}

	public void setRight_base_type(Integer right_base_type) {
		this.right_base_type = right_base_type;
	}

	public Integer getIsall() {
		return isall;
	}

	public void setIsall(Integer isall) {
		this.isall = isall;
	}

	public String[] getUserlist() {
		return userlist;
	}

	public void setUserlist(String[] userlist) {
		this.userlist = userlist;
	}

	public Long[] getDeptlist() {
		return deptlist;
	}

	public void setDeptlist(Long[] deptlist) {
		this.deptlist = deptlist;
	}

	public Long[] getPartylist() {
		return partylist;
	}

	public void setPartylist(Long[] partylist) {
		this.partylist = partylist;
	}

	public Integer[] getTaglist() {
		return taglist;
	}

	public void setTaglist(Integer[] taglist) {
		this.taglist = taglist;
	}

	public List<SettingHrmRightDataVo> getRightlist() {
		return rightlist;
	}

	public void setRightlist(List<SettingHrmRightDataVo> rightlist) {
		this.rightlist = rightlist;
	}

}
