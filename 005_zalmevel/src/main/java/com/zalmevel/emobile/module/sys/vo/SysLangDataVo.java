/*
 * Holds one lang_tag with its set_value as plain strings. Nothing here checks the tag's format or
 * stops two instances from sharing a tag.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 多语言设置值（语言标识、设置值）
 */
public class SysLangDataVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lang_tag;

	private String set_value;

	public String getLang_tag() {
		return lang_tag;
	}

	public void setLang_tag(String lang_tag) {
		this.lang_tag = lang_tag;
	}

	public String getSet_value() {
		return set_value;
	}

	public void setSet_value(String set_value) {
		this.set_value = set_value;
	}

}
