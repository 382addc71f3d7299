package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户登录token
 */
public interface SysBaseUserTokenService {

	/**
	 * 当前请求（request为null时取当前线程的请求）携带的token对应的用户，未登录为null
	 */
	String getAccessToken(HttpServletRequest request);

	SysBaseUserEntity queryCurrentBaseUser(HttpServletRequest request) throws Exception;
}
