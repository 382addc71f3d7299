/*
 * Holds one file's metadata from the base file tables, which are split by year. Three extra fields
 * live only in memory: the table the row came from, a cloud download URL and an open cloud content
 * stream. The local path, cloud storage and backup each have their own status and path fields.
 * Beyond BaseEntity the class adds only getters and setters.
 */
package com.zalmevel.emobile.module.sys.entity;

import com.zalmevel.emobile.api.entity.BaseEntity;
import java.io.InputStream;

/**
 * 基础文件（表em_sys_base_file及按年分表em_sys_base_file_yyyy）
 */
public class SysBaseFileEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 父文件id（缩略图） */
	private String parentId;

	/** 文件名 */
	private String name;

	/** 本地存储路径 */
	private String path;

	/** 文件大小 */
	private Long size;

	/** 扩展名 */
	private String extension;

	/** 文件类型 */
	private String contentType;

	/** 素材类型：image、voice、video、file */
	private String mediaType;

	/** 来源：0普通 1聊天 2人脸 3群头像 5日志 6可信域名 */
	private Integer fileFrom;

	/** 是否文件夹 */
	private Integer isdir;

	/** 是否开放素材 */
	private Integer open;

	/** 是否缩略图 */
	private Integer thumbnail;

	/** 本地文件是否已删除 */
	private Integer fileDelete;

	/** 云存储状态，见SysBaseFileStorageStatusConsts */
	private Integer storageStatus;

	/** 云存储路径 */
	private String storagePath;

	/** 云存储模板id */
	private String storageTemplateId;

	/** 是否支持云存储地址直接下载 */
	private Integer supportOssUrl;

	/** 备份状态：0未备份 1已备份 2源文件不存在 */
	private Integer backupStatus;

	/** 备份路径 */
	private String backupPath;

	/** 所在分表（不入库） */
	private String tableName;

	/** 云存储下载地址（不入库） */
	private String ossDownUrl;

	/** 云存储文件内容（不入库，不序列化） */
	private transient InputStream ossContent;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Boxed Long, so a file with an unknown size reads as null, not 0.
	 */
	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public Integer getFileFrom() {
		return fileFrom;
	}

	public void setFileFrom(Integer fileFrom) {
		this.fileFrom = fileFrom;
	}

	public Integer getIsdir() {
		return isdir;
	}

	public void setIsdir(Integer isdir) {
		this.isdir = isdir;
	}

	public Integer getOpen() {
		return open;
	}

	public void setOpen(Integer open) {
		this.open = open;
	}

	public Integer getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Integer thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Integer getFileDelete() {
		return fileDelete;
	}

	public void setFileDelete(Integer fileDelete) {
		this.fileDelete = fileDelete;
	}

	public Integer getStorageStatus() {
		return storageStatus;
	}

	public void setStorageStatus(Integer storageStatus) {
		this.storageStatus = storageStatus;
	}

	public String getStoragePath() {
		return storagePath;
	}

	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	public String getStorageTemplateId() {
		return storageTemplateId;
	}

	public void setStorageTemplateId(String storageTemplateId) {
		this.storageTemplateId = storageTemplateId;
	}

	public Integer getSupportOssUrl() {
		return supportOssUrl;
	}

	public void setSupportOssUrl(Integer supportOssUrl) {
		this.supportOssUrl = supportOssUrl;
	}

	public Integer getBackupStatus() {
		return backupStatus;
	}

	public void setBackupStatus(Integer backupStatus) {
		this.backupStatus = backupStatus;
	}

	public String getBackupPath() {
		return backupPath;
	}

	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}

	/**
	 * Not a column, so it holds a value only when the code that loaded the row knew which yearly
	 * table it came from.
	 */
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getOssDownUrl() {
		return ossDownUrl;
	}

	public void setOssDownUrl(String ossDownUrl) {
		this.ossDownUrl = ossDownUrl;
	}

	/**
	 * The field is transient, so a copy of this entity made by serialization always returns null
	 * here.
	 */
	public InputStream getOssContent() {
		return ossContent;
	}

	/**
	 * The entity only keeps the reference and never reads or closes the stream; whoever consumes
	 * it must close it, and it can be read only once.
	 */
	public void setOssContent(InputStream ossContent) {
		this.ossContent = ossContent;
	}

}
