/*
 * Tag record whose openId is an Integer, the type that HrmDao's tag openId lookups take, unlike
 * the Long openId of departments.
 */
package com.zalmevel.emobile.module.hrm.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 标签
 */
public class HrmTagEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private Integer openId;

	private String tagName;

	public Integer getOpenId() {
		return openId;
	}

	public void setOpenId(Integer openId) {
		this.openId = openId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
