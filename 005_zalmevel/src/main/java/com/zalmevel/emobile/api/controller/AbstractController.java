/*
 * Base class for controllers. It resolves the logged-in user of the current request through
 * BaseUserCacheUtil and reads the user's id and tenant from it. It also writes JSON responses with
 * an explicit status and reads the request's access token through the token service bean.
 */
package com.zalmevel.emobile.api.controller;

import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 控制器基类：当前登录用户
 */
public abstract class AbstractController {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 当前请求token对应的用户，未登录为null
	 */
	protected SysBaseUserEntity getBaseUser() {
		return BaseUserCacheUtil.getCurrentBaseUser();
	}

	/**
	 * Returns null when no user is logged in, so callers must handle null as well as ids.
	 */
	protected String getUserId() {
		SysBaseUserEntity user = getBaseUser();
		return user == null ? null : user.getId();
	}

	/**
	 * Like getUserId, this yields null when there is no user rather than throwing.
	 */
	protected String getTenantId() {
		SysBaseUserEntity user = getBaseUser();
		return user == null ? null : user.getTenantId();
	}

	/**
	 * 以JSON输出结果，并设置HTTP状态码
	 */
	protected void doJsonResponse(HttpServletRequest request, HttpServletResponse response, int status, Object data) throws IOException {
		// The status is set before the body is written, because once the response is committed a
		// later status change has no effect.
		response.setStatus(status);
		WebUtils.doJsonResponseDirectly(request, response, data);
	}

	/**
	 * 请求携带的登录token
	 */
	protected String getAccessToken(HttpServletRequest request) {
		// The service bean is looked up from the static context on every call, so this works only
		// after the Spring context has started.
		return SpringApplicationContext.getBean(SysBaseUserTokenService.class).getAccessToken(request);
	}
}
