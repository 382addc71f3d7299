/*
 * Definition of one extra user field as a key and a display name, loaded per tenant by
 * HrmDao.getAttrsByTenantId.
 */
package com.zalmevel.emobile.module.hrm.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;

/**
 * 人员扩展字段定义
 */
public class HrmUserAttrEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String attrKey;

	private String attrName;

	public String getAttrKey() {
		return attrKey;
	}

	public void setAttrKey(String attrKey) {
		this.attrKey = attrKey;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}
}
