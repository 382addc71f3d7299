/*
 * Contract for the token cycle: createToken issues a token, the queryByToken overloads and
 * queryAllValidByBaseUserId read tokens, and resetTokenStatusByToken and deleteByToken change or
 * remove them. reconnect brings back a token that was kicked out.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.vo.SafeVo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户登录token
 */
public interface SysBaseUserTokenService {

	/**
	 * 当前请求（request为null时取当前线程的请求）携带的token对应的用户，未登录为null
	 */
	String getAccessToken(HttpServletRequest request);

	/**
	 * Returns the logged-in user for a request, while getAccessToken returns only the token
	 * string.
	 */
	SysBaseUserEntity queryCurrentBaseUser(HttpServletRequest request) throws Exception;

	/**
	 * 创建登录token，返回access_token、expire（秒）
	 */
	R createToken(SysBaseUserEntity user, Map<String, Object> tokenParams, String cdata, Integer loginType,
			String langType, Integer clientType, Map<String, Object> extra, boolean isOffline, SafeVo safe,
			HttpServletRequest request) throws Exception;

	SysBaseUserTokenEntity queryByToken(String token) throws Exception;

	SysBaseUserTokenEntity queryByToken(String token, boolean useCache) throws Exception;

	/**
	 * SysConcDominateTask treats a null or empty result from this method as no valid login and
	 * removes the user from its concurrency list.
	 */
	List<SysBaseUserTokenEntity> queryAllValidByBaseUserId(String baseUserId, String tenantId) throws Exception;

	void resetTokenStatusByToken(SysBaseUserTokenEntity tokenEntity, int status, HttpServletRequest request)
			throws Exception;

	void deleteByToken(String token) throws Exception;

	void deleteByToken(SysBaseUserTokenEntity tokenEntity) throws Exception;

	/**
	 * 被踢出的token重连
	 */
	R reconnect(String token, int clientStatus, HttpServletRequest request) throws Exception;
}
