/*
 * Carries the fields for registering one media file record: name, extension, content type, size
 * and path, plus its source, deletion, openness, folder-upload, thumbnail, backup and cloud
 * storage state. Getters and setters keep the snake_case field names. The Swagger annotations only
 * describe each field in generated API docs, and this class checks none of the rules those
 * descriptions state.
 */
package com.zalmevel.emobile.module.sys.vo;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * @abstract 素材注册入参
 */
public class SysMediaRegisterVo implements Serializable {
	
	private static final long serialVersionUID = 6315856137765447255L;

	/**
	 * Accessor names such as getFile_name keep the underscore, so Jackson exposes the property as
	 * file_name, the same key the annotation names.
	 */
	@ApiModelProperty(name = "file_name", dataType = "String", value = "文件名称")
	private String file_name;  //文件名称
	
	@ApiModelProperty(name = "file_extension", dataType = "String", value = "文件扩展名")
	private String file_extension;  //文件扩展名
	
	@ApiModelProperty(name = "file_content_type", dataType = "String", value = "文件类型，不传时按扩展名使用默认值")
	private String file_content_type;  //文件类型，不传时按扩展名使用默认值
	
	/**
	 * A primitive long, so it defaults to 0 and can never be null; a missing size cannot be told
	 * apart from an empty file.
	 */
	@ApiModelProperty(name = "file_size", dataType = "long", value = "文件大小")
	private long file_size;  //文件大小
	
	/**
	 * The upload-path rule in the description is not enforced here; whatever string is set is
	 * stored as given.
	 */
	@ApiModelProperty(name = "file_path", dataType = "String", value = "文件路径，必须是系统上传路径(upload_path)下的安全子路径")
	private String file_path;  //文件路径，必须是系统上传路径(upload_path)下的安全子路径
	
	/**
	 * Starts at 0, the other-configuration-file source, when not set. file_delete, is_open and
	 * isdir also start at 0 rather than null.
	 */
	@ApiModelProperty(name = "file_from", dataType = "Integer", value = "文件来源类型：1-聊天文件、2-人脸图片、3-群组头像、0-其他配置文件")
	private Integer file_from = 0; //文件来源

	@ApiModelProperty(name = "file_delete", dataType = "Integer", value = "文件是否已从硬盘删除：0-否、1-是")
	private Integer file_delete = 0;  //是否从硬盘删除: 0-否；1-是
	
	@ApiModelProperty(name = "is_open", dataType = "Integer", value = "文件是否开放访问")
	private Integer is_open = 0;  //文件是否开放访问
	
	@ApiModelProperty(name = "media_type", dataType = "String", value = "素材类型")
	private String media_type;
	
	@ApiModelProperty(name = "parent_id", dataType = "String", value = "父文件ID")
	private String parent_id;
	
	@ApiModelProperty(name = "isdir", dataType = "Integer", value = "是否是文件夹形式上来的zip")
	private Integer isdir = 0;
	
	@ApiModelProperty(name = "thumbnail", dataType = "Integer", value = "缩略图类型")
	private Integer thumbnail;
	
	/**
	 * Stays null until set, as do thumbnail, the storage fields and support_oss_url. The
	 * description lists 0, 1 and 2, but any Integer is accepted.
	 */
	@ApiModelProperty(name = "backup_status", dataType = "Integer", value = "文件备份状态：0-未备份，1-已备份，2-文件不存在无法备份")
	private Integer backup_status;
	
	@ApiModelProperty(name = "backup_path", dataType = "String", value = "文件备份路径")
	private String backup_path;
	
	@ApiModelProperty(name = "storage_status", dataType = "Integer", value = "文件云存储状态")
	private Integer storage_status;
	
	@ApiModelProperty(name = "storage_path", dataType = "String", value = "文件云存储路径")
	private String storage_path;
	
	@ApiModelProperty(name = "storage_template_id", dataType = "String", value = "文件云存储模板ID")
	private String storage_template_id;
	
	/**
	 * Has no ApiModelProperty, so the generated docs carry no description for it.
	 */
	private Integer support_oss_url;

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_extension() {
		return file_extension;
	}

	public void setFile_extension(String file_extension) {
		this.file_extension = file_extension;
	}

	public String getFile_content_type() {
		return file_content_type;
	}

	public void setFile_content_type(String file_content_type) {
		this.file_content_type = file_content_type;
	}

	public long getFile_size() {
		return file_size;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public Integer getFile_from() {
		return file_from;
	}

	public void setFile_from(Integer file_from) {
		this.file_from = file_from;
	}

	public Integer getFile_delete() {
		return file_delete;
	}

	public void setFile_delete(Integer file_delete) {
		this.file_delete = file_delete;
	}

	public Integer getIs_open() {
		return is_open;
	}

	public void setIs_open(Integer is_open) {
		this.is_open = is_open;
	}

	public String getMedia_type() {
		return media_type;
	}

	public void setMedia_type(String media_type) {
		this.media_type = media_type;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public Integer getIsdir() {
		return isdir;
	}

	public void setIsdir(Integer isdir) {
		this.isdir = isdir;
	}

	public Integer getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Integer thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Integer getBackup_status() {
		return backup_status;
	}

	public void setBackup_status(Integer backup_status) {
		this.backup_status = backup_status;
	}

	public String getBackup_path() {
		return backup_path;
	}

	public void setBackup_path(String backup_path) {
		this.backup_path = backup_path;
	}

	public Integer getStorage_status() {
		return storage_status;
	}

	public void setStorage_status(Integer storage_status) {
		this.storage_status = storage_status;
	}

	public String getStorage_path() {
		return storage_path;
	}

	public void setStorage_path(String storage_path) {
		this.storage_path = storage_path;
	}

	public String getStorage_template_id() {
		return storage_template_id;
	}

	public Integer getSupport_oss_url() {
		return support_oss_url;
	}

	public void setSupport_oss_url(Integer support_oss_url) {
		this.support_oss_url = support_oss_url;
	}

	public void setStorage_template_id(String storage_template_id) {
		this.storage_template_id = storage_template_id;
	}

}
