/*
 * Wraps a list of user ids for a message request; the setter keeps the caller's list and the
 * getter returns that same list, which may be null.
 */
package com.zalmevel.emobile.module.msg.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 消息人员id列表
 */
public class MsgUserInfoIdsVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> userids;

	public List<String> getUserids() {
		return userids;
	}

	public void setUserids(List<String> userids) {
		this.userids = userids;
	}

}
