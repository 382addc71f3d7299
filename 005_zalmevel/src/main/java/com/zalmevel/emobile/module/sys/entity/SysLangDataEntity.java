/*
 * Holds one translated value for one piece of tenant data in one language. The language is named
 * by a langTag string of the same kind SysLangBaseEntity carries. All keys are free strings, so
 * nothing here stops duplicate rows for the same data, tag and language.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;

/**
 * 多语言数据（表em_sys_lang_data）：dataTag 为“表名:字段名”，dataId 为数据id
 */
public class SysLangDataEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private String dataId;

	private String dataTag;

	private String langTag;

	/**
	 * The translated text itself; the class accepts null and empty strings without distinction.
	 */
	private String setValue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataTag() {
		return dataTag;
	}

	public void setDataTag(String dataTag) {
		this.dataTag = dataTag;
	}

	public String getLangTag() {
		return langTag;
	}

	public void setLangTag(String langTag) {
		this.langTag = langTag;
	}

	public String getSetValue() {
		return setValue;
	}

	public void setSetValue(String setValue) {
		this.setValue = setValue;
	}

}
