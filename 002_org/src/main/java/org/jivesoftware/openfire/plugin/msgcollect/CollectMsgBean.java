/*
 * Holds a collected message as plain strings: the collecting user, message id, content, class
 * name, creation time and collect source. There are no checks or conversions, so every field is
 * stored exactly as set, including null.
 */
package org.jivesoftware.openfire.plugin.msgcollect;

public class CollectMsgBean {

	private String username;
	private String msgid;
	private String msgContent;
	private String className;
	private String createTime;
	private String collectSource;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCollectSource() {
		return collectSource;
	}

	public void setCollectSource(String collectSource) {
		this.collectSource = collectSource;
	}

}
