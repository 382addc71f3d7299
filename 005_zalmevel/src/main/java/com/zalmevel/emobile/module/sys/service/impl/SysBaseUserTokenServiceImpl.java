package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.HttpContextUtils;
import com.zalmevel.emobile.module.sys.dao.SysBaseUserDao;
import com.zalmevel.emobile.module.sys.dao.SysBaseUserTokenDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;

import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户登录token
 */
@Service("sysBaseUserTokenService")
public class SysBaseUserTokenServiceImpl implements SysBaseUserTokenService {

	/**
	 * 请求携带token的请求头、参数及cookie名
	 */
	public static final String TOKEN_HEADER = "emaccesstk";

	public static final String TOKEN_PARAM = "access_token";

	@Autowired
	private SysBaseUserTokenDao tokenDao;

	@Autowired
	private SysBaseUserDao baseUserDao;

	@Override
	public SysBaseUserEntity queryCurrentBaseUser(HttpServletRequest request) throws Exception {
		if (request == null) {
			request = HttpContextUtils.getHttpServletRequest();
		}
		if (request == null) {
			return null;
		}
		String token = getAccessToken(request);
		if (StringUtils.isBlank(token)) {
			return null;
		}
		SysBaseUserTokenEntity tokenEntity = tokenDao.queryByToken(token);
		// 仅有效（status=1）且未过期的token
		if (tokenEntity == null || tokenEntity.getStatus() == null || tokenEntity.getStatus() != 1
				|| (tokenEntity.getExpireTime() != null && tokenEntity.getExpireTime().before(new Date()))) {
			return null;
		}
		SysBaseUserEntity user = baseUserDao.queryById(tokenEntity.getBaseUserId());
		// 已删除（status=3）的用户视为未登录
		if (user == null || (user.getStatus() != null && user.getStatus() == 3)) {
			return null;
		}
		user.setAccessToken(token);
		return user;
	}

	/**
	 * 请求头emaccesstk，其次参数access_token，其次cookie emaccesstk
	 */
	public String getAccessToken(HttpServletRequest request) {
		String token = request.getHeader(TOKEN_HEADER);
		if (StringUtils.isBlank(token)) {
			token = request.getParameter(TOKEN_PARAM);
		}
		if (StringUtils.isBlank(token) && request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (TOKEN_HEADER.equals(cookie.getName())) {
					token = cookie.getValue();
				}
			}
		}
		return StringUtils.trimToNull(token);
	}
}
