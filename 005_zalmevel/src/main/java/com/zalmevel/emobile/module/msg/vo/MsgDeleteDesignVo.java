/*
 * Identifies one stored message to delete by its msgid, together with a media id; neither field is
 * validated here.
 */
package com.zalmevel.emobile.module.msg.vo;

import java.io.Serializable;

/**
 * 删除某条历史消息
 */
public class MsgDeleteDesignVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgid;
	private String media_id;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMedia_id() {
		return media_id;
	}

	public void setMedia_id(String media_id) {
		this.media_id = media_id;
	}

}
