/*
 * Department record whose openId is the Long id used in allParentIds. HrmDeptServiceImpl splits
 * allParentIds on commas and compares each entry with String.valueOf(openId).
 */
package com.zalmevel.emobile.module.hrm.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 部门：openId为对外id，allParentIds为上级部门openId（逗号分隔，含自身）
 */
public class HrmDeptEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private Long openId;

	private String deptName;

	private String parentId;

	/**
	 * Must hold plain comma-separated openIds with no spaces, e.g. "1,5,12" for openId 12 whose
	 * ancestors have openIds 1 and 5. A space before an entry stops it from matching.
	 */
	private String allParentIds;

	private String outsysDeptId;

	private Long showorder;

	public Long getOpenId() {
		return openId;
	}

	public void setOpenId(Long openId) {
		this.openId = openId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getAllParentIds() {
		return allParentIds;
	}

	public void setAllParentIds(String allParentIds) {
		this.allParentIds = allParentIds;
	}

	public String getOutsysDeptId() {
		return outsysDeptId;
	}

	public void setOutsysDeptId(String outsysDeptId) {
		this.outsysDeptId = outsysDeptId;
	}

	public Long getShoworder() {
		return showorder;
	}

	public void setShoworder(Long showorder) {
		this.showorder = showorder;
	}
}
