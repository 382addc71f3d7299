/*
 * Holds one message-filter configuration: an Integer on/off value, the word list, a replacement
 * string, a filter type and who last changed it and when. It holds data only; no words are split
 * or matched in this class.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息敏感词过滤配置（表em_sys_msg_filter）
 */
public class SysMsgFilterEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * Integer rather than boolean, so null can appear and must be checked before unboxing.
	 */
	private Integer enabled;

	/**
	 * All words sit in one String; any separator and any splitting are up to the code that reads
	 * it.
	 */
	private String filterWords;

	/**
	 * A String, not a char, so it may be empty or longer than one character, and this class does
	 * not restrict its length.
	 */
	private String replaceChar;

	/**
	 * Kept apart from enabled; a type can be set while filtering is off.
	 */
	private Integer filterType;

	private String updateUserId;

	private Date updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getEnabled() {
		return enabled;
	}

	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}

	public String getFilterWords() {
		return filterWords;
	}

	public void setFilterWords(String filterWords) {
		this.filterWords = filterWords;
	}

	public String getReplaceChar() {
		return replaceChar;
	}

	public void setReplaceChar(String replaceChar) {
		this.replaceChar = replaceChar;
	}

	public Integer getFilterType() {
		return filterType;
	}

	public void setFilterType(Integer filterType) {
		this.filterType = filterType;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
