package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 设备号登录数据层
 */
@Mapper
public interface SysDeviceLoginDao {

	/**
	 * 已绑定（bind_type=1）该设备的有效用户
	 */
	SysBaseUserEntity queryBaseUserByDevice(String deviceId) throws Exception;
}
