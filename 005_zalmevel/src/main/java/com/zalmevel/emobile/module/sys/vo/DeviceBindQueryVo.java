/*
 * Filter and paging fields for querying device binding records. Each field is a plain value with a
 * getter and setter and no validation, so any filter that is not set stays null.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 设备绑定记录查询参数
 */
public class DeviceBindQueryVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_name;

	private String device_id;

	private String device_name;

	/**
	 * Binding state filter as a number; no range is enforced here.
	 */
	private Integer binding;

	/**
	 * Page number and size are kept as given; this class does not replace null with a default.
	 */
	private Integer pagenum;

	private Integer pagesize;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public Integer getBinding() {
		return binding;
	}

	public void setBinding(Integer binding) {
		this.binding = binding;
	}

	public Integer getPagenum() {
		return pagenum;
	}

	public void setPagenum(Integer pagenum) {
		this.pagenum = pagenum;
	}

	public Integer getPagesize() {
		return pagesize;
	}

	public void setPagesize(Integer pagesize) {
		this.pagesize = pagesize;
	}

}
