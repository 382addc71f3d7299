/*
 * Holds one record linking a local file id to a file id in an external document store, as a
 * mutable bean with nothing beyond field access. It defines no equals or hashCode, so two
 * instances carrying the same ids are still distinct objects in sets, maps and comparisons.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 本系统文件与外部文档系统文件的关联（表em_sys_file_ec_relate）
 */
public class SysFileEcRelateEntity implements Serializable {

	/**
	 * Fixed explicitly so serialized instances stay readable after fields are added; without it
	 * Java derives the id from the class shape, and any field change breaks deserialization of
	 * older data.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	/** 本系统文件id */
	private String mediaId;

	/** 外部文档系统文件id */
	private String ecId;

	/** 1有效 0已撤回 */
	private Integer status;

	private String createUserId;

	/**
	 * Stored and returned as the same mutable Date object, so changing the Date a caller got from
	 * the getter also changes this record.
	 */
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getEcId() {
		return ecId;
	}

	public void setEcId(String ecId) {
		this.ecId = ecId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
