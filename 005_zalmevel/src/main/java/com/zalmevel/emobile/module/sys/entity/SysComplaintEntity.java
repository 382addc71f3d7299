/*
 * Serializable record of one complaint or suggestion: who filed it and in which tenant, its type
 * and description, attached media ids, the client type, the source IP and the creation time. Every
 * field goes through a plain accessor.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 投诉建议（表em_sys_complaint）
 */
public class SysComplaintEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String tenantId;

	private String baseUserId;

	/**
	 * Stored alongside baseUserId as given; nothing here keeps it in step with the user's current
	 * name.
	 */
	private String userName;

	private String complaintType;

	private String problemDescription;

	/**
	 * All media ids sit in one String that this class never splits, so the separator is whatever
	 * the writer used.
	 */
	private String mediaIds;

	private Integer clientType;

	/**
	 * Free text with no format check, so any string or null is kept.
	 */
	private String ip;

	private Date createTime;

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

	public String getBaseUserId() {
		return baseUserId;
	}

	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getComplaintType() {
		return complaintType;
	}

	public void setComplaintType(String complaintType) {
		this.complaintType = complaintType;
	}

	public String getProblemDescription() {
		return problemDescription;
	}

	public void setProblemDescription(String problemDescription) {
		this.problemDescription = problemDescription;
	}

	public String getMediaIds() {
		return mediaIds;
	}

	public void setMediaIds(String mediaIds) {
		this.mediaIds = mediaIds;
	}

	public Integer getClientType() {
		return clientType;
	}

	public void setClientType(Integer clientType) {
		this.clientType = clientType;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
