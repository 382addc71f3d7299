/*
 * Carries filter and paging criteria for a group search: a creation time window, the creator,
 * arrays of member and leader ids, a name, deletion and group status, and a page number and size.
 * Every field may be null, and no validation annotations are present. The arrays are stored and
 * returned as given, without copying, so the caller and this object share them.
 */
package com.zalmevel.emobile.module.msg.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 查询群组
 */
public class SearchMsgGroupVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike MsgSearchVo, the window bounds are Date values rather than strings, so whatever binds
	 * the request must convert them.
	 */
	private Date create_time_start;
	private Date create_time_end;
	private String create_user_id;
	/**
	 * user_id and leader_user_id are arrays, so several ids can be given for one criterion;
	 * changes a caller makes to the returned array show in this object.
	 */
	private String[] user_id;
	private String group_name;
	/**
	 * del_status is a String while group_status is an Integer, so the two status fields are
	 * compared differently by whoever builds the query.
	 */
	private String del_status;
	private String[] leader_user_id;
	private Integer group_status;
	/**
	 * Boxed paging values stay null when absent instead of defaulting to 0.
	 */
	private Integer page_num;
	private Integer page_size;

	public Date getCreate_time_start() {
		return create_time_start;
	}

	public void setCreate_time_start(Date create_time_start) {
		this.create_time_start = create_time_start;
	}

	public Date getCreate_time_end() {
		return create_time_end;
	}

	public void setCreate_time_end(Date create_time_end) {
		this.create_time_end = create_time_end;
	}

	public String getCreate_user_id() {
		return create_user_id;
	}

	public void setCreate_user_id(String create_user_id) {
		this.create_user_id = create_user_id;
	}

	public String[] getUser_id() {
		return user_id;
	}

	public void setUser_id(String[] user_id) {
		this.user_id = user_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getDel_status() {
		return del_status;
	}

	public void setDel_status(String del_status) {
		this.del_status = del_status;
	}

	public String[] getLeader_user_id() {
		return leader_user_id;
	}

	public void setLeader_user_id(String[] leader_user_id) {
		this.leader_user_id = leader_user_id;
	}

	public Integer getGroup_status() {
		return group_status;
	}

	public void setGroup_status(Integer group_status) {
		this.group_status = group_status;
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
