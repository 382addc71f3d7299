/*
 * Holds filter settings: an Integer switch, the word list and the replacement as strings, and an
 * Integer filter_type. None of them is validated.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 消息敏感词过滤配置参数
 */
public class SysMsgFilterVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer enabled;

	/**
	 * A single string. This class does not split it into words or define a separator.
	 */
	private String filter_words;

	/**
	 * Declared as a String, so nothing limits it to one character, and an empty string is kept as
	 * is.
	 */
	private String replace_char;

	private Integer filter_type;

	public Integer getEnabled() {
		return enabled;
	}

	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}

	public String getFilter_words() {
		return filter_words;
	}

	public void setFilter_words(String filter_words) {
		this.filter_words = filter_words;
	}

	public String getReplace_char() {
		return replace_char;
	}

	public void setReplace_char(String replace_char) {
		this.replace_char = replace_char;
	}

	public Integer getFilter_type() {
		return filter_type;
	}

	public void setFilter_type(Integer filter_type) {
		this.filter_type = filter_type;
	}

}
