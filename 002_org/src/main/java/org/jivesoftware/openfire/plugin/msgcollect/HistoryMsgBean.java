/*
 * Holds one history message as plain strings: sender, target and target type, group, class name,
 * content, extra JSON text, image link, time, message id and fullAmount text. isEmpty treats a
 * record without a message id as absent, so a bean filled from a lookup that found nothing can be
 * told apart from a real one.
 */
package org.jivesoftware.openfire.plugin.msgcollect;

public class HistoryMsgBean {

	private String fromUserId;
	private String targetId;
	/**
	 * Kept as text exactly as set; this bean does no conversion between database and client
	 * numbering.
	 */
	private String targetType;
	private String groupId;
	private String classname;
	private String msgContent;
	private String extra;
	private String imageUri;
	private String dateTime;
	private String msgid;
	private String fullAmount;

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetType() {
		return targetType;
	}

	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getFullAmount() {
		return fullAmount;
	}

	public void setFullAmount(String fullAmount) {
		this.fullAmount = fullAmount;
	}

	/**
	 * 没有消息id即为空记录
	 */
	public boolean isEmpty() {
		// Both null and "" count as empty, but an id of only spaces does not.
		return msgid == null || msgid.isEmpty();
	}
}
