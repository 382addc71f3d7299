/*
 * One row mapping a stored file id to its original file name, plus an isOpen flag held as a
 * nullable Integer. CdyhBaseFileDao saves these rows and looks them up by fileId.
 */
package com.zalmevel.emobile.module.csdev.cdyh2661713.entity;

import java.io.Serializable;

/**
 * 存到ec的文件与原文件名的对应（表em_csdev_cdyh_base_file）
 */
public class CdyhBaseFileEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileId;

	private String fileName;

	private Integer isOpen;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Integer getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(Integer isOpen) {
		this.isOpen = isOpen;
	}
}
