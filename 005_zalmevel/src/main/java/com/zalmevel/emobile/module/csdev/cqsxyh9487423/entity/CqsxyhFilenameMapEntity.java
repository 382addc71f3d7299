/*
 * One row mapping a stored fileid to its original filename, plus an isOpen flag held as a nullable
 * Integer. CqsxyhFilenameMapDao adds these rows and reads them by fileid.
 */
package com.zalmevel.emobile.module.csdev.cqsxyh9487423.entity;

import java.io.Serializable;

/**
 * 存到ec的文件与原文件名的对应（表em_csdev_cqsxyh_filename_map）
 */
public class CqsxyhFilenameMapEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileid;

	private String filename;

	private Integer isOpen;

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Integer getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(Integer isOpen) {
		this.isOpen = isOpen;
	}
}
