/*
 * Carries the fields for creating one address mapping, named with underscores like the keys that
 * getSysUrlMappingDto writes. There is no id, because the request does not supply one. No field
 * has a validation constraint, so any of them may arrive null.
 */
package com.zalmevel.emobile.module.urlmapping.vo;

import java.io.Serializable;

/**
 * 地址映射新增参数
 */
public class AddSysUrlMappingVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This uses the urlType codes documented on SysUrlMappingEntity, but nothing here restricts it
	 * to those values, and the same holds for request_type.
	 */
	private Integer url_type;

	private String outsys_id;

	private Integer request_type;

	private String request_param;

	private String mapping_url;

	private String mapping_host;

	/**
	 * The port is a string, as on the entity, so a non-numeric port is not rejected here.
	 */
	private String mapping_port;

	private String mapping_encrypt;

	private Integer priority;

	public Integer getUrl_type() {
		return url_type;
	}

	public void setUrl_type(Integer url_type) {
		this.url_type = url_type;
	}

	public String getOutsys_id() {
		return outsys_id;
	}

	public void setOutsys_id(String outsys_id) {
		this.outsys_id = outsys_id;
	}

	public Integer getRequest_type() {
		return request_type;
	}

	public void setRequest_type(Integer request_type) {
		this.request_type = request_type;
	}

	public String getRequest_param() {
		return request_param;
	}

	public void setRequest_param(String request_param) {
		this.request_param = request_param;
	}

	public String getMapping_url() {
		return mapping_url;
	}

	public void setMapping_url(String mapping_url) {
		this.mapping_url = mapping_url;
	}

	public String getMapping_host() {
		return mapping_host;
	}

	public void setMapping_host(String mapping_host) {
		this.mapping_host = mapping_host;
	}

	public String getMapping_port() {
		return mapping_port;
	}

	public void setMapping_port(String mapping_port) {
		this.mapping_port = mapping_port;
	}

	public String getMapping_encrypt() {
		return mapping_encrypt;
	}

	public void setMapping_encrypt(String mapping_encrypt) {
		this.mapping_encrypt = mapping_encrypt;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

}
