package com.zalmevel.emobile.module.core.service;

/**
 * 客户定制的基础设置（csdev客户包中实现，可选）
 */
public interface CustomBaseSettingService {

	/**
	 * 允许多端同时登录的用户id
	 */
	String getMultipleLoginUserIds(String baseUserIds);
}
