/*
 * Spring MVC exception resolver that writes an EMException as a JSON R body with the same code and
 * message, and leaves other exceptions to later resolvers.
 */
package com.zalmevel.emobile.core.exception;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 将控制器及拦截器抛出的EMException以R返回（errcode、errmsg）
 */
@Component
public class EMExceptionHandler implements HandlerExceptionResolver, Ordered {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception ex) {
		// Returning null tells Spring this resolver did not handle the exception, so the next
		// resolver in order is tried.
		if (!(ex instanceof EMException)) {
			return null;
		}
		EMException e = (EMException) ex;
		logger.info("EMException {}: {} ({})", e.getErrcode(), e.getErrmsg(), request.getRequestURI());
		try {
			WebUtils.doJsonResponseDirectly(request, response, R.error(e.getErrcode(), e.getErrmsg()));
		} catch (Exception writeError) {
			logger.error("write EMException response error: " + writeError.getMessage());
		}
		// An empty ModelAndView marks the exception as handled without rendering a view, even when
		// writing the body failed.
		return new ModelAndView();
	}

	@Override
	public int getOrder() {
		// Highest precedence places this resolver ahead of Spring's default ones.
		return Ordered.HIGHEST_PRECEDENCE;
	}
}
