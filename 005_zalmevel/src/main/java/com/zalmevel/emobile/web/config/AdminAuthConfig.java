/*
 * Spring MVC configuration that registers the injected admin interceptor for all request paths.
 */
package com.zalmevel.emobile.web.config;

import com.zalmevel.emobile.module.sys.interceptor.AdminAuthInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册管理员权限拦截器（/emp/admin、@AdminAuth、/emp/msgapi签名等校验）
 */
@Configuration
public class AdminAuthConfig implements WebMvcConfigurer {

	@Autowired
	private AdminAuthInterceptor adminAuthInterceptor;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(adminAuthInterceptor).addPathPatterns("/**");
	}
}
