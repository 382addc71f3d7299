/*
 * Declares login settings and device-binding operations over SysLoginSettingEntity, extending
 * BaseService. Device lookups and unbinding are keyed by a base user id together with an int
 * client type. recordLoginDevice takes a SafeVo, the user and an int device type.
 * getPrivacysetting and judgeSupportDeviceBindByClientType are the only methods that declare no
 * checked exception.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.api.service.BaseService;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserDeviceRightEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseuserDeviceEntity;
import com.zalmevel.emobile.module.sys.entity.SysClickLoginSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysLoginSettingEntity;
import com.zalmevel.emobile.module.sys.vo.DeviceBindQueryVo;
import com.zalmevel.emobile.module.sys.vo.DoBatchDindDeviceVo;
import com.zalmevel.emobile.module.sys.vo.DoDindDeviceVo;
import com.zalmevel.emobile.module.sys.vo.SafeVo;
import com.zalmevel.emobile.module.sys.vo.SysLoginSettingVo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface SysLoginSettingService extends BaseService<SysLoginSettingEntity>{	
		
	R getLoginSetting()throws Exception;
	
	/**
	 * Takes an Integer client type, the request and a base user uid, and returns a String-keyed
	 * map.
	 */
	Map<String, Object> getLoginSettingForClient(Integer clientType, HttpServletRequest request, String baseuserUid)throws Exception;

	//查询设备绑定
	Map<String, Object> queryDeviceBind(DeviceBindQueryVo deviceBindQueryVo)throws Exception;
	//批量解绑/锁定设备
	R batchDoDindDevice(DoBatchDindDeviceVo deviceDindDevice)throws Exception;
	//根据id, 获取已经绑定的设备
	List<String> getHasBindDevicesByBaseUserId(String baseUserId, int clientType)throws Exception;
	
	/**
	 * Takes the same arguments as getHasBindDevicesByBaseUserId but returns
	 * SysBaseuserDeviceEntity objects instead of strings.
	 */
	List<SysBaseuserDeviceEntity> getHasBindDeviceEntitiesByBaseUserId(String baseUserId, int clientType)throws Exception;
	
	//解绑最早登录的设备
	String unbindEarliestDevice(String baseUserId, SafeVo safeVo, int clientType)throws Exception;
	//记录登录设备id
	void recordLoginDevice(SafeVo safeVo, SysBaseUserEntity sysBaseUser, int deviceType)throws Exception;  
	//解绑或者锁定设备
	R doDindDevice(DoDindDeviceVo deviceDindDevice)throws Exception;
	
	Map<String, Object> getPrivacysetting(HttpServletRequest request);
	
	Integer getDeviceCountByDeviceId(String deviceId)throws Exception;
	
	/**
	 * Takes the same SysLoginSettingVo as setClickLoginSetting, but returns an R where
	 * setClickLoginSetting returns nothing.
	 */
	R updateRight(SysLoginSettingVo sysLoginSettingVo)throws Exception;

	/**
	 * Returns SysBaseUserDeviceRightEntity rows for one base user id.
	 */
	List<SysBaseUserDeviceRightEntity> queryBindRightList(String baseUserId)throws Exception;

	//退出部门或人员，释放绑定的设备
	void releaseDeviceIdByQuit()throws Exception;

	SysClickLoginSettingEntity getClickLoginInfo()throws Exception;

	void setClickLoginSetting(SysLoginSettingVo sysLoginSettingVo)throws Exception;

	//判断 指定客户端 是否 支持 设备绑定
	boolean judgeSupportDeviceBindByClientType(int clientType);
}
