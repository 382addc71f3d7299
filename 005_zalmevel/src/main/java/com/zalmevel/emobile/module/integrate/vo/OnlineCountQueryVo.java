/*
 * Time range for querying the peak online count, held as unparsed strings in the format noted
 * below.
 */
package com.zalmevel.emobile.module.integrate.vo;

import java.io.Serializable;

/**
 * 最大在线人数查询条件（yyyy-MM-dd HH:mm:ss）
 */
public class OnlineCountQueryVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No parsing or range check happens in this class; start and end are plain strings.
	 */
	private String start_time;

	private String end_time;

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
}
