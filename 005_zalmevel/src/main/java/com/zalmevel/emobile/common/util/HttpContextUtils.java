/*
 * Returns the HTTP request bound to the current thread by Spring's RequestContextHolder, if there
 * is one.
 */
package com.zalmevel.emobile.common.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前线程的web请求
 */
public class HttpContextUtils {

	/**
	 * @return 非web环境时为null
	 */
	public static HttpServletRequest getHttpServletRequest() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// The instanceof test also covers null attributes, which occur on threads not handling a
		// request, such as scheduled tasks.
		if (attributes instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) attributes).getRequest();
		}
		return null;
	}
}
