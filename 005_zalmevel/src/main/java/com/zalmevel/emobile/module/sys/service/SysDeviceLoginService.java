package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

/**
 * 设备号登录
 */
public interface SysDeviceLoginService {

	/**
	 * 绑定了该设备的用户，未绑定为null
	 */
	SysBaseUserEntity queryBaseUserByDevice(String deviceId) throws Exception;
}
