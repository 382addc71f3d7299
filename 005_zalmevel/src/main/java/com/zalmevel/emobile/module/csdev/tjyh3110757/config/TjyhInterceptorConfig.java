/*
 * Spring MVC configuration that puts AuthenticationInterceptor in front of incoming requests.
 */
package com.zalmevel.emobile.module.csdev.tjyh3110757.config;

import com.zalmevel.emobile.module.csdev.tjyh3110757.interceptor.AuthenticationInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册接口签名校验拦截器（校验的路径由emobile.tjyh.authUrl配置）
 */
@Configuration
public class TjyhInterceptorConfig implements WebMvcConfigurer {

	@Autowired
	private AuthenticationInterceptor authenticationInterceptor;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(authenticationInterceptor).addPathPatterns("/**");
	}
}
