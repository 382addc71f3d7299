/*
 * Ends the current login: it invalidates the HTTP session, if there is one, and logs out the
 * current Shiro subject.
 */
package com.zalmevel.emobile.api.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.UnavailableSecurityManagerException;

/**
 * 当前请求的登录用户
 */
public class BaseUserUtil {

	/**
	 * 清除请求中的登录信息：会话失效，shiro主体登出
	 */
	public static void logOut(HttpServletRequest request) {
		if (request != null) {
			// Passing false avoids creating a new session only to invalidate it.
			HttpSession session = request.getSession(false);
			if (session != null) {
				session.invalidate();
			}
		}
		try {
			// This runs even when request is null, so the Shiro logout does not depend on having a
			// request.
			SecurityUtils.getSubject().logout();
		} catch (UnavailableSecurityManagerException e) {
			// 未配置shiro时无主体可登出
		}
	}
}
