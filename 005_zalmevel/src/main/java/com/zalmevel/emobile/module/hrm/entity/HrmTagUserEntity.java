/*
 * One membership row of a tag. tagId names the tag and hrmDataId names the member, which is a user
 * or a department depending on hrmDataType. HrmDao loads these rows by tag ids.
 */
package com.zalmevel.emobile.module.hrm.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 标签成员：hrmDataType 1人员 2部门（含下级） 4部门
 */
public class HrmTagUserEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String tagId;

	private String hrmDataId;

	private Integer hrmDataType;

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getHrmDataId() {
		return hrmDataId;
	}

	public void setHrmDataId(String hrmDataId) {
		this.hrmDataId = hrmDataId;
	}

	public Integer getHrmDataType() {
		return hrmDataType;
	}

	public void setHrmDataType(Integer hrmDataType) {
		this.hrmDataType = hrmDataType;
	}
}
