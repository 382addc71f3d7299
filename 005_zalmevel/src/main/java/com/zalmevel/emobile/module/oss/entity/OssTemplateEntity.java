/*
 * Holds one storage template row: a name, the bean name of the service that handles it, its
 * settings as a JSON string, a keep-file flag, a status and a creation time. OssUtils uses
 * serviceName to pick the service class, and AbstractOssServiceImpl.getSetting parses setting into
 * a map of strings.
 */
package com.zalmevel.emobile.module.oss.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 云存储模板（表em_oss_template）
 */
public class OssTemplateEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is the key under which OssUtils caches the service built for this template.
	 */
	private String id;

	/** 模板名称 */
	private String name;

	/** 存储服务的bean名称，如amzonS3ObsServiceImpl */
	private String serviceName;

	/** 存储设置（JSON），如endpoint、accessKeyId、accessKeySecret、bucketName */
	private String setting;

	/** 上传后是否保留本地文件：1保留 */
	private Integer keepfile;

	/**
	 * status is a boxed Integer and may be null; this class defines none of its values.
	 */
	private Integer status;

	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}

	public Integer getKeepfile() {
		return keepfile;
	}

	public void setKeepfile(Integer keepfile) {
		this.keepfile = keepfile;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
