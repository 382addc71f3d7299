package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysWatermarkSettingEntity;

import java.util.Date;
import java.util.Map;

/**
 * 水印设置
 */
public interface SysWatermarkSettingService {

	/**
	 * 某客户端类型下用户的水印内容：设置适用时返回content_list（每项content_key、content_val），
	 * 无设置或客户端类型不在范围内时返回的map不含content_list；date为空时取当前时间
	 */
	Map<String, Object> getClientWatermarkSetting(Integer clientType, SysWatermarkSettingEntity setting, SysBaseUserEntity baseUser, Date date) throws Exception;
}
