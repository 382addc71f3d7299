/*
 * Contract that gathers password, SMS-code, external-token, SSO and auth-code logins with password
 * reset and user upkeep. The login methods report their outcome inside an R rather than through
 * the return type, and every method may throw Exception.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.vo.LoginVo;
import com.zalmevel.emobile.module.sys.vo.ResetPwdVo;
import com.zalmevel.emobile.module.sys.vo.SSOLoginVo;
import com.zalmevel.emobile.module.sys.vo.TokenLoginVo;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 基础用户：登录校验
 */
public interface SysBaseUserService {

	/**
	 * 账号密码校验，成功时R中user为用户
	 */
	R loginByloginIdAndPassword(LoginVo loginVo, HttpServletRequest request) throws Exception;

	/**
	 * 手机号+短信验证码校验
	 */
	R phoneLoginRegistVaildator(String mobilePrefix, String mobile, String smsCode) throws Exception;

	/**
	 * 第三方系统验证token+账号校验
	 */
	R tokenLoginRegistVaildator(TokenLoginVo tokenLoginVo, HttpServletRequest request) throws Exception;

	/**
	 * 第三方系统单点登录：ssokey为第三方验证token
	 */
	R loginBySSO(SSOLoginVo ssoLoginVo, HttpServletRequest request) throws Exception;

	/**
	 * ecology系统单点登录：授权码为第三方验证token，ecId为账号
	 */
	R loginByAuthCode(String authCode, String ecId, String ip) throws Exception;

	/**
	 * 短信验证码重置密码
	 */
	R resetPwd(ResetPwdVo resetPwdVo, String password) throws Exception;

	/**
	 * Takes an already loaded token entity rather than a raw token string, so the token must be
	 * looked up before this is called.
	 */
	SysBaseUserEntity queryByToken(SysBaseUserTokenEntity tokenEntity) throws Exception;

	/**
	 * 更新用户，updatePassword为true时以password重新加盐散列
	 */
	void update(SysBaseUserEntity user, String password, String salt, boolean updatePassword) throws Exception;

	/**
	 * 按协同平台人员信息创建或更新用户
	 */
	SysBaseUserEntity createEteamsUserInfo(String baseUserId, Map<String, Object> data) throws Exception;

	/**
	 * clientType is a boxed Integer, so null can be passed, and how null is handled is left to the
	 * implementation.
	 */
	void setDefineTheme(String themeId, Integer clientType, String baseUserId) throws Exception;
}
