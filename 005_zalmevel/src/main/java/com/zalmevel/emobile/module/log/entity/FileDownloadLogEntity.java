/*
 * Download-log row for one file, identified by id, name and path. LogServiceImpl.doFileDownloadLog
 * fills it from the file entity plus the user and request IP, and queryDownloadfile lists rows by
 * fileId.
 */
package com.zalmevel.emobile.module.log.entity;

/**
 * 文件下载日志
 */
public class FileDownloadLogEntity extends BaseLogEntity {

	private static final long serialVersionUID = 1L;

	private String fileId;

	private String fileName;

	private String filePath;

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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
