/*
 * Serializable rule controlling chat file handling for a tenant: a status, a priority, switches
 * for photos and for file sending and receiving, a send size limit, and two receive type limits.
 * It also holds the list of targets the rule applies to. The targets are
 * SettingHrmRightTargetEntity objects held by reference: the setter keeps the caller's list and
 * the getter returns that same list. Audit fields record who created and last updated the rule,
 * and when.
 */
package com.zalmevel.emobile.module.sys.entity;

import com.zalmevel.emobile.module.setting.entity.SettingHrmRightTargetEntity;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 聊天文件权限规则（表em_sys_chat_file_limit）
 */
public class SysChatFileLimitEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private Integer status;

	/**
	 * This class neither sorts nor compares rules by priority, and the value may be null.
	 */
	private Integer priority;

	private String rightChatFileName;

	private Integer chatPhoto;

	private Integer chatFile;

	private Integer chatFileReceive;

	/**
	 * No unit or range is enforced; the size limit is stored exactly as given, including null or
	 * negative values.
	 */
	private Integer chatFileSendSizelimit;

	/**
	 * Two independent raw strings, the second with the Pc suffix; this class does not split, parse
	 * or validate either one.
	 */
	private String chatFileReceiveTypelimit;

	private String chatFileReceiveTypelimitPc;

	private List<SettingHrmRightTargetEntity> rightTargetList;

	private Date createTime;

	private String createUserId;

	private Date updateTime;

	private String updateUserId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getRightChatFileName() {
		return rightChatFileName;
	}

	public void setRightChatFileName(String rightChatFileName) {
		this.rightChatFileName = rightChatFileName;
	}

	public Integer getChatPhoto() {
		return chatPhoto;
	}

	public void setChatPhoto(Integer chatPhoto) {
		this.chatPhoto = chatPhoto;
	}

	public Integer getChatFile() {
		return chatFile;
	}

	public void setChatFile(Integer chatFile) {
		this.chatFile = chatFile;
	}

	public Integer getChatFileReceive() {
		return chatFileReceive;
	}

	public void setChatFileReceive(Integer chatFileReceive) {
		this.chatFileReceive = chatFileReceive;
	}

	public Integer getChatFileSendSizelimit() {
		return chatFileSendSizelimit;
	}

	public void setChatFileSendSizelimit(Integer chatFileSendSizelimit) {
		this.chatFileSendSizelimit = chatFileSendSizelimit;
	}

	public String getChatFileReceiveTypelimit() {
		return chatFileReceiveTypelimit;
	}

	public void setChatFileReceiveTypelimit(String chatFileReceiveTypelimit) {
		this.chatFileReceiveTypelimit = chatFileReceiveTypelimit;
	}

	public String getChatFileReceiveTypelimitPc() {
		return chatFileReceiveTypelimitPc;
	}

	public void setChatFileReceiveTypelimitPc(String chatFileReceiveTypelimitPc) {
		this.chatFileReceiveTypelimitPc = chatFileReceiveTypelimitPc;
	}

	public List<SettingHrmRightTargetEntity> getRightTargetList() {
		return rightTargetList;
	}

	/**
	 * Stores the reference as given, so later changes to the caller's list show through this rule,
	 * and null is accepted.
	 */
	public void setRightTargetList(List<SettingHrmRightTargetEntity> rightTargetList) {
		this.rightTargetList = rightTargetList;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}

}
