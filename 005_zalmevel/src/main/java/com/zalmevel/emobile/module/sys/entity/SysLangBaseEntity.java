/*
 * Describes one selectable language: an id, a tag, a display name, a sort position and a status.
 * It is a plain holder; the tag is what SysLangDataEntity rows carry in their own langTag field.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 系统语言（表em_sys_lang_base）
 */
public class SysLangBaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String langTag;

	private String langName;

	/**
	 * Boxed Integer, so sorting by it must deal with null entries, or a comparator that unboxes
	 * will throw.
	 */
	private Integer showorder;

	private Integer status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLangTag() {
		return langTag;
	}

	public void setLangTag(String langTag) {
		this.langTag = langTag;
	}

	public String getLangName() {
		return langName;
	}

	public void setLangName(String langName) {
		this.langName = langName;
	}

	public Integer getShoworder() {
		return showorder;
	}

	public void setShoworder(Integer showorder) {
		this.showorder = showorder;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}
