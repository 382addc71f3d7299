package com.zalmevel.emobile.core.exception;

import com.zalmevel.emobile.common.util.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 将控制器及拦截器抛出的EMException转为R返回
 */
@RestControllerAdvice
public class EMExceptionHandler {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@ExceptionHandler(EMException.class)
	public R handleEMException(EMException e) {
		logger.info("EMException {}: {}", e.getErrcode(), e.getErrmsg());
		return R.error(e.getErrcode(), e.getErrmsg());
	}
}
