/*
 * Adds no fields of its own, so every value comes from SysCreateViewEntity.
 */
package com.zalmevel.emobile.module.sys.entity;

/**
 * 设备绑定的人员范围（表em_sys_base_user_device_right）
 */
public class SysBaseUserDeviceRightEntity extends SysCreateViewEntity {

	private static final long serialVersionUID = 1L;

}
