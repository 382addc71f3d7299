package com.zalmevel.emobile.module.passport.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 客户定制的登录流程（csdev客户包中实现，可选）
 */
public interface CustomPassportService {

	ModelAndView manage(HttpServletRequest request, HttpServletResponse response) throws Exception;

	Map<String, Object> manageForMap(HttpServletRequest request, HttpServletResponse response);
}
