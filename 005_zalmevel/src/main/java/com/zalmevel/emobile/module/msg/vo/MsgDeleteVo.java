package com.zalmevel.emobile.module.msg.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 删除历史消息
 */
public class MsgDeleteVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String start_time;
	private String end_time;
	private List<String> userids;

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

	public List<String> getUserids() {
		return userids;
	}

	public void setUserids(List<String> userids) {
		this.userids = userids;
	}

}
