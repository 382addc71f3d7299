/*
 * Registers the message-audit interceptor with Spring MVC for the message-audit API paths.
 */
package com.zalmevel.emobile.module.cp.msgaudit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 
* @Title: CpMsgAuditConfig.java 
* @Package com.zalmevel.emobile.module.cp.msgaudit 
* 
 */
@Configuration
public class CpMsgAuditConfig implements WebMvcConfigurer {

	@Autowired
	private CpMsgAuditInterceptor cpMsgAuditInterceptor;
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(cpMsgAuditInterceptor).addPathPatterns("/emp/api/cp/msgaudit/**");
	}
	
}
