/*
 * Defines login and session operations: verify codes and tokens, login-token creation, device
 * binding and device limits, third-party and one-click logins, logout, and first-install password
 * handling. Most methods return R as a uniform result. The three createLoginToken overloads differ
 * only in whether a response and extra token parameters are passed. The boolean and long methods
 * return raw values, so callers build their own results.
 */
package com.zalmevel.emobile.module.passport.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseuserDeviceEntity;
import com.zalmevel.emobile.module.sys.vo.LoginVo;
import com.zalmevel.emobile.module.sys.vo.SafeVo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 通行证业务
 */
public interface PassportService {

	String createSysVerifyCode(String tenantId) throws Exception;

	R checkVerifyToken(String verifyToken) throws Exception;

	R createLoginToken(SysBaseUserEntity user, SafeVo safe, int login_mode, String agent, String ipAddr,
			HttpServletRequest request) throws Exception;

	R createLoginToken(SysBaseUserEntity user, SafeVo safe, int login_mode, String agent, String ipAddr,
			HttpServletRequest request, HttpServletResponse response) throws Exception;

	R createLoginToken(SysBaseUserEntity user, Map<String, Object> tokenParams, SafeVo safe, int login_mode,
			String agent, String ipAddr, HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * bind_token is the key under which DeviceLoginVerifyBindEntity is cached; vcode is the code
	 * the user entered for that binding.
	 */
	R doDeviceBind(String bind_token, String vcode, HttpServletRequest request) throws Exception;

	R workFlowDeviceBind(SafeVo safeVo) throws Exception;

	Map<String, Object> getThroughsetting(HttpServletRequest request);

	R logout(HttpServletRequest request);

	List<SysBaseuserDeviceEntity> getUserDeviceList(String loginUserId, String accessToken) throws Exception;

	R deviceBind(SysBaseUserEntity baseUser, String device_id, Integer bind_type) throws Exception;

	/**
	 * Both limit checks return booleans instead of R, so a caller that rejects a login must build
	 * its own error result.
	 */
	boolean judgeDeviceIsLimit(String baseUserId, int clientType) throws Exception;

	boolean judgeDeviceBindAccountIsLimit(String deviceId) throws Exception;

	R etlogin(String ticket, String request_url, HttpServletRequest request, HttpServletResponse response)
			throws Exception;

	R getEteamsLoginUserInfo(String eteamsid, HttpServletRequest request) throws Exception;

	R alive(SysBaseUserEntity baseUser, int clientType) throws Exception;

	/**
	 * token is the client-side one-click login token, which
	 * ChinaMobileRequestUtil.loginTokenValidate exchanges for a phone number.
	 */
	R loginByChinaMobile(String token, int clientType, String langtype, HttpServletRequest request) throws Exception;

	boolean isFirstInstall();

	String getInstallPassword();

	/**
	 * Takes the whole user entity; the matching DAO record keeps only a user id and a creation
	 * time.
	 */
	void addUpdatePasswordRecord(SysBaseUserEntity user);

	void delInstallPasswordFile();

	long getDaysSinceLastUpdatePwd();

	R loginByDeviceId(LoginVo loginVo, HttpServletRequest request) throws Exception;

	/**
	 * Has the same signature as CustomPassportService.getSetting, so an implementation can hand
	 * the call over to it.
	 */
	Map<String, Object> getSetting(Integer clientType, HttpServletRequest request) throws Exception;
}
