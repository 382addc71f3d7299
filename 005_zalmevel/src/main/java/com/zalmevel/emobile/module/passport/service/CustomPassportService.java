/*
 * Optional hook for a customised login flow: the manage page, the admin-login check, login
 * settings, device SMS binding, and a final change to the login result.
 */
package com.zalmevel.emobile.module.passport.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysLoginSettingEntity;
import com.zalmevel.emobile.module.sys.vo.SafeVo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * 客户定制的登录流程（csdev客户包中实现，可选）；不支持的方法抛出UnsupportedOperationException
 */
public interface CustomPassportService {

	ModelAndView manage(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * Unlike manage, this variant declares no checked exception, so an implementation must handle
	 * its own failures.
	 */
	Map<String, Object> manageForMap(HttpServletRequest request, HttpServletResponse response);

	boolean availableAdminLogin(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * Has the same signature as PassportService.getSetting, so an implementation can answer that
	 * call directly.
	 */
	Map<String, Object> getSetting(Integer clientType, HttpServletRequest request) throws Exception;

	R customDeviceSmsBind(SysLoginSettingEntity setting, List<String> devices, SafeVo safe, SysBaseUserEntity user,
			HttpServletRequest request) throws Exception;

	/**
	 * Returns nothing, so any change to the login result must be made on the R passed in.
	 */
	void customcreateLoginResult(R r);
}
