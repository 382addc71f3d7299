/*
 * Carries the criteria for a history-message search: a keyword, the sending user, a target id, a
 * time window, a unite_id and paging. Every value is a plain String or a boxed Integer, so any
 * criterion may be null. The class does no parsing or checking, so the code that reads it decides
 * how null, blank or out-of-range values are handled.
 */
package com.zalmevel.emobile.module.msg.vo;

import java.io.Serializable;

/**
 * 查询历史消息
 */
public class MsgSearchVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String keyword;
	private String from_userid;
	private String to_id;
	/**
	 * start_time and end_time stay unparsed strings, and their format is not checked here.
	 */
	private String start_time;
	private String end_time;
	private String unite_id;
	/**
	 * page_num and page_size are boxed, so an absent value stays null rather than becoming 0.
	 */
	private Integer page_num;
	private Integer page_size;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getFrom_userid() {
		return from_userid;
	}

	public void setFrom_userid(String from_userid) {
		this.from_userid = from_userid;
	}

	public String getTo_id() {
		return to_id;
	}

	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getUnite_id() {
		return unite_id;
	}

	public void setUnite_id(String unite_id) {
		this.unite_id = unite_id;
	}

	public Integer getPage_num() {
		return page_num;
	}

	public void setPage_num(Integer page_num) {
		this.page_num = page_num;
	}

	public Integer getPage_size() {
		return page_size;
	}

	public void setPage_size(Integer page_size) {
		this.page_size = page_size;
	}

}
