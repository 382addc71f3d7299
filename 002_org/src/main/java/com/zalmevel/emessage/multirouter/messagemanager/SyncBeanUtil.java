/*
 * Plain holder for a message's sender, group, message id and int target type, with no logic of its
 * own. An unset targetType reads as 0.
 */
package com.zalmevel.emessage.multirouter.messagemanager;

public class SyncBeanUtil {

	private String fromUserId;
	private String groupId;
	private String msgId;
	private int targetType;

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

}
