/*
 * Request for a batch bind, unbind or delete on devices. It carries the same filters as the device
 * query object plus a list of selected record ids and the action type. One body can therefore
 * address records either by filter or by explicit ids.
 */
package com.zalmevel.emobile.module.sys.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 批量绑定、解绑、删除设备参数（按查询条件或所选记录）
 */
public class DoBatchDindDeviceVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_name;

	private String device_id;

	private String device_name;

	private Integer binding;

	/**
	 * Selected record ids; this field may be null when the filters are used instead.
	 */
	private List<String> ids;

	/**
	 * The action to perform, as a number; it is not validated here.
	 */
	private Integer bind_type;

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

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	public Integer getBind_type() {
		return bind_type;
	}

	public void setBind_type(Integer bind_type) {
		this.bind_type = bind_type;
	}

}
