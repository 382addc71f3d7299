/*
 * Request naming one device of one base user and the action to apply to it. bind_type is numeric
 * and is not validated in this class, so any value, including null, reaches the caller.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;

/**
 * 单个绑定、解绑、删除设备参数
 */
public class DoDindDeviceVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String base_user_id;

	private String device_id;

	private Integer bind_type;

	public String getBase_user_id() {
		return base_user_id;
	}

	public void setBase_user_id(String base_user_id) {
		this.base_user_id = base_user_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public Integer getBind_type() {
		return bind_type;
	}

	public void setBind_type(Integer bind_type) {
		this.bind_type = bind_type;
	}

}
