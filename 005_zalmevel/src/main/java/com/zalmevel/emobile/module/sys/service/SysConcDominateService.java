package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

/**
 * 授权及并发控制
 */
public interface SysConcDominateService {

	/**
	 * 系统是否已授权
	 */
	R hasEmobileLicenseRight();

	/**
	 * 用户在该客户端是否有授权
	 */
	R hasLicenseRight(Integer clientType, Integer clientTypeNew, SysBaseUserEntity user) throws Exception;

	/**
	 * 占用授权模块的在线名额
	 */
	R doAccess(Integer clientType, String accessToken, SysBaseUserEntity user) throws Exception;

	/**
	 * 登录成功后刷新在线名额缓存
	 */
	void resetAccessCache(Integer clientType, String accessToken, SysBaseUserEntity user) throws Exception;
}
