/*
 * Stores one localization entry: an Integer function type and a String target id select the entry,
 * and content holds its value, with creation and update times. The class does not parse content or
 * enforce one entry per type and target.
 */
package com.zalmevel.emobile.module.sys.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 本地化设置（表em_sys_localization），按功能类型与目标id保存
 */
public class SysLocalizationEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private Integer funtype;

	private String targetid;

	/**
	 * Opaque String; any structure inside it is decoded by whoever reads it, not here.
	 */
	private String content;

	private Date createTime;

	/**
	 * Not refreshed automatically when content changes; the caller that saves an edit has to set
	 * it.
	 */
	private Date updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getFuntype() {
		return funtype;
	}

	public void setFuntype(Integer funtype) {
		this.funtype = funtype;
	}

	public String getTargetid() {
		return targetid;
	}

	public void setTargetid(String targetid) {
		this.targetid = targetid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
