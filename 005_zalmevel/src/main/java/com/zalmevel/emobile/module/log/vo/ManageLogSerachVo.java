/*
 * Serializable holder for management or audit log criteria. It matches AccessLogSerachVo except
 * that log_module takes the place of client_type as the integer filter. The time bounds stay
 * strings, so their format is checked, if at all, by whatever consumes them.
 */
package com.zalmevel.emobile.module.log.vo;

import java.io.Serializable;

/**
 * 管理日志/审计日志查询条件
 */
public class ManageLogSerachVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String start_time;

	private String end_time;

	private String keyword;

	/**
	 * Boxed Integer: null means the filter was never set.
	 */
	private Integer log_module;

	private Integer pagenum;

	private Integer pagesize;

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

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Integer getLog_module() {
		return log_module;
	}

	public void setLog_module(Integer log_module) {
		this.log_module = log_module;
	}

	public Integer getPagenum() {
		return pagenum;
	}

	public void setPagenum(Integer pagenum) {
		this.pagenum = pagenum;
	}

	public Integer getPagesize() {
		return pagesize;
	}

	public void setPagesize(Integer pagesize) {
		this.pagesize = pagesize;
	}
}
