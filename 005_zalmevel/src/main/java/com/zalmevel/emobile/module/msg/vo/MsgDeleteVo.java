/*
 * Lists the users whose entire message history is to be deleted; the list is not validated here.
 */
package com.zalmevel.emobile.module.msg.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 删除历史消息：所列用户的全部历史消息
 */
public class MsgDeleteVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> userids;

	public List<String> getUserids() {
		return userids;
	}

	public void setUserids(List<String> userids) {
		this.userids = userids;
	}

}
