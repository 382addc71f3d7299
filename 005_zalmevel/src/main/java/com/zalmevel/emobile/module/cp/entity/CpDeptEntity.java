/*
 * Holds one front-end department record as a plain bean on the shared base entity. It carries corp
 * and department identifiers, names, parent links, a link to an external system, display order,
 * manager and visibility. Every accessor only reads or writes its field, with no checks, defaults
 * or conversion, so rules about valid values lie with the callers and the persistence layer.
 */
package com.zalmevel.emobile.module.cp.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 
 * 功能说明：
 * 企业号前端部门信息
 */
public class CpDeptEntity extends BaseEntity {

	/**
	 * Fixed serialization version; change it only when old serialized forms of this class should
	 * stop being compatible.
	 */
	private static final long serialVersionUID = -7274991302293485653L;
	
	private String cpCorpId;
	private String openDeptId;
	private String deptName;
	private String englishName;
	private String parentId;
	private String allParentIds;
	private String outsysId;
	private Integer outsysDeptType;
	private String outsysDeptId;
	/**
	 * Boxed, so an unset order stays null rather than reading as zero; callers that sort by it
	 * must handle null.
	 */
	private Long showorder;
	// 部门主管
	private String deptManage;
	
	/** 交互到客户的部门id */
	private String fsCusDeptId;
	// 隐藏部门-默认0(0/正常 1/隐藏)
	private Integer hideDept;

	public String getDeptManage() {
		return deptManage;
	}

	public void setDeptManage(String deptManage) {
		this.deptManage = deptManage;
	}

	public String getCpCorpId() {
		return cpCorpId;
	}
	public void setCpCorpId(String cpCorpId) {
		this.cpCorpId = cpCorpId;
	}
	public String getOpenDeptId() {
		return openDeptId;
	}
	public void setOpenDeptId(String openDeptId) {
		this.openDeptId = openDeptId;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getEnglishName() {
		return englishName;
	}
	public void setEnglishName(String englishName) {
		this.englishName = englishName;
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
	public String getOutsysId() {
		return outsysId;
	}
	public void setOutsysId(String outsysId) {
		this.outsysId = outsysId;
	}
	public Integer getOutsysDeptType() {
		return outsysDeptType;
	}
	public void setOutsysDeptType(Integer outsysDeptType) {
		this.outsysDeptType = outsysDeptType;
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

	public String getFsCusDeptId() {
		return fsCusDeptId;
	}

	public void setFsCusDeptId(String fsCusDeptId) {
		this.fsCusDeptId = fsCusDeptId;
	}

	/**
	 * Returns null until a value is set, because this class applies no default.
	 */
	public Integer getHideDept() {
		return hideDept;
	}

	public void setHideDept(Integer hideDept) {
		this.hideDept = hideDept;
	}
}
