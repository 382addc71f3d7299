/*
 * Serves the /emp passport HTTP endpoints: password, phone-code, token, single sign-on, auth-code,
 * QR-scan and ticket logins, plus SMS codes, password reset and device binding. Most login
 * handlers validate their request object and check credentials through SysBaseUserService or
 * PassportService. On success they pass the returned user to PassportService.createLoginToken and
 * return its result. Password logins share doLoginValidVo, which RSA-decrypts credentials with a
 * private key that securitysetting caches under the client's loginUUID, so that key request has to
 * come first. QR login moves one stored scan record through numbered states: getcode creates it,
 * doscan marks it scanned, dologin confirms it, cancel ends it, and getstate turns a confirmed
 * record into a token.
 */
package com.zalmevel.emobile.module.passport.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.common.util.CommUtils;
import com.zalmevel.emobile.common.util.EncodeUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RsaSingleton;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.AvatarUtil;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.CustomBaseSettingUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.core.util.IntegrateCacheUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.integrate.service.IntegrateOutsysInfoService;
import com.zalmevel.emobile.module.msg.util.ServerApiHttpClient;
import com.zalmevel.emobile.module.passport.entity.DeviceLoginVerifyBindEntity;
import com.zalmevel.emobile.module.passport.service.CustomPassportService;
import com.zalmevel.emobile.module.passport.service.PassportService;
import com.zalmevel.emobile.module.sms.entity.SmsTemplateEntity;
import com.zalmevel.emobile.module.sms.service.SmsTemplateService;
import com.zalmevel.emobile.module.sms.util.VCodeUtils;
import com.zalmevel.emobile.module.sys.captcha.CaptchaUtils;
import com.zalmevel.emobile.module.sys.captcha.CreateScanCode;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserScanEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseuserDeviceEntity;
import com.zalmevel.emobile.module.sys.entity.SysLoginSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysSecuritySettingEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserScanService;
import com.zalmevel.emobile.module.sys.service.SysBaseUserService;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;
import com.zalmevel.emobile.module.sys.service.SysConcDominateService;
import com.zalmevel.emobile.module.sys.vo.EcLoginVo;
import com.zalmevel.emobile.module.sys.vo.LoginVo;
import com.zalmevel.emobile.module.sys.vo.PhoneLoginVo;
import com.zalmevel.emobile.module.sys.vo.ResetPwdVo;
import com.zalmevel.emobile.module.sys.vo.SSOLoginVo;
import com.zalmevel.emobile.module.sys.vo.SafeVo;
import com.zalmevel.emobile.module.sys.vo.TokenLoginVo;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import weaver.rsa.security.RSA;

/**
 * getBaseUser and getAccessToken, used by the device-list, device-bind and reconnect endpoints,
 * come from AbstractController.
 */
@Controller
@RequestMapping("/emp")
@Api(tags = "/emp", description = "登录注册api")
public class LoginController extends AbstractController {

	protected Logger logger = LoggerFactory.getLogger(LoginController.class);

	/**
	 * Runs the credential checks for password, phone, token, single sign-on and auth-code logins,
	 * and also handles password reset.
	 */
	@Resource
	private SysBaseUserService userService;

	/**
	 * Used only in dologin, to load the user that owns the scanning client's access token.
	 */
	@Resource
	private SysBaseUserService sysBaseUserService;

	@Resource
	private SysBaseUserTokenService sysBaseUserTokenService;

	@Resource
	private SysBaseUserScanService sysBaseUserScanService;

	@Resource
	private PassportService passportService;

	@Resource
	private IntegrateOutsysInfoService integrateOutsysInfoService;
	
	@Resource
	private SysConcDominateService sysConcDominateService;

	/**
	 * Optional bean, so it stays null when none is registered; loginForManage checks for null and
	 * treats UnsupportedOperationException from it as "admin login allowed".
	 */
	@Autowired(required = false)
	private CustomPassportService customPassportService;
	
	@Resource
	private SmsTemplateService  smsTemplateService;
	
	/**
	 * 账号密码登录
	 * @param loginVo
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@PostMapping("/passport/login")
	@ApiOperation(value = "账号登录", notes = "根据用户名和密码登录")
	@ResponseBody
	public R loginForClient(@RequestBody LoginVo loginVo, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// The license check runs before anything else, and any non-zero error code from it is
		// returned unchanged.
		R r = sysConcDominateService.hasEmobileLicenseRight();
		if(r.getErrorCode() != 0) {
			return r;
		}
		
		// Login type 1 marks a client login, so doLoginValidVo skips the admin SMS-code check.
		loginVo.setLogin_type(1);
		
		// When loginid_channel is "1", the device-id login path in PassportService handles the
		// request alone and returns its result directly. It skips the login-type restriction and
		// the credential validation below.
		if("1".equals(loginVo.getLoginid_channel())) {
			return passportService.loginByDeviceId(loginVo,request);
		}

		// 未开启本地登录方式配置时，按登录设置校验登录类型
		boolean flag = BaseSettingUtils.openLocalLoginMethod();
		// Password login is accepted only when the local login method is opened, or when the
		// cached login setting's type, after getFinalLoaclConfig, equals 1. For example, a final
		// value of 2 rejects the request here.
		if (!flag) {
			SysLoginSettingEntity setting = SysCacheUtils.getLoginSetting();
			int loginType = BaseSettingUtils.getFinalLoaclConfig(setting.getLoginType());
			if (loginType != 1) {
				return R.error("登录类型限制，禁止该方式登录");
			}
		}
		// 验证账号密码登录合法性
		R cr = doLoginValidVo(loginVo);
		if (cr.getErrorCode() != 0) {
			return cr;
		}
		R reR = userService.loginByloginIdAndPassword(loginVo, request);
		if (reR.getErrorCode() == 0) {
			SysBaseUserEntity user = (SysBaseUserEntity) reR.get("user");
			// pdata stays empty unless the credential check returned an integrated system. In that
			// case the decrypted password is re-encrypted with that system's RSA public key and
			// handed to token creation.
			String pdata = "";
			String token = ObjectUtils.toString(reR.get("token"));
			if (reR.get("sysInfo") != null) {
				IntegrateOutsysInfoEntity sysInfo = (IntegrateOutsysInfoEntity) reR.get("sysInfo");
				pdata = new RSA().encrypt(null, loginVo.getPassword(), null, "UTF-8", sysInfo.getRsaPub(),
						false);

			}
			Map<String, Object> tokenParams = new HashMap<String, Object>();
			tokenParams.put("pdata", pdata);
			tokenParams.put("token", token);
			// cusData is forwarded only when the credential check produced it.
			if (reR.containsKey("cusData")) {
				tokenParams.put("cusData", reR.get("cusData"));
			}
			// The tenant is fixed to "1" before token creation, the same as in every other handler
			// in this class that sets it.
			user.setTenantId("1");			
			R tokenR = passportService.createLoginToken(user, tokenParams, loginVo, 1,
					WebUtils.getUserAgent(request), WebUtils.getIpAddr(request), request, response);
			// The token result is extended with verify_type from the credential check and the
			// user's update time.
			return tokenR.put("verify_type", reR.get("verify_type")).put("update_time",user.getUpdateTime());
		}		
		return reR;
	}
	
	/**
	 * 账号登录
	 * @param loginVo
	 * @return
	 * @throws Exception
	 */
	@PostMapping("/passport/admin/login")
	@ApiOperation(value = "账号登录", notes = "根据用户名和密码登录")
	@ResponseBody
	public R loginForManage(@RequestBody LoginVo loginVo, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// A custom service can switch admin login off; if it reports the operation as unsupported,
		// the login proceeds.
		if (customPassportService != null){
			try{
				boolean available = customPassportService.availableAdminLogin(request, response);
				if (!available){
					throw new EMException("接口已禁用");
				}
			}catch (UnsupportedOperationException e){				
			}			
		}
		// Admin login always requires a loginUUID, so doLoginValidVo always takes the RSA-decrypt
		// branch here and never the plaintext path.
		if (StringUtils.isBlank(loginVo.getLoginUUID())){
			throw new EMException("loginUUID不能为空");
		}		
		// Login type 2 turns on the admin SMS-code check in doLoginValidVo.
		loginVo.setLogin_type(2);
		// 验证账号密码登录合法性
		R cr = doLoginValidVo(loginVo);
		if (cr.getErrorCode() != 0) {
			return cr;
		}
		R reR = userService.loginByloginIdAndPassword(loginVo, request);
		if (reR.getErrorCode() == 0) {
			SysBaseUserEntity user = (SysBaseUserEntity) reR.get("user");
			user.setTenantId("1");	
			// Unlike client login, no pdata or cusData is passed; the token parameters map is
			// empty.
			R tokenR = passportService.createLoginToken(user, new HashMap<String, Object>(), loginVo, 1,
					WebUtils.getUserAgent(request), WebUtils.getIpAddr(request), request, response);
			// The password-expiry flags are copied onto the response only when the credential
			// check set them.
			if(reR.containsKey("forceUpdatePwd")){
				tokenR.put("forceUpdatePwd",  reR.get("forceUpdatePwd"));
			}
			if(reR.containsKey("tipUpdatePwd")){
				tokenR.put("tipUpdatePwd",  reR.get("tipUpdatePwd"));
			}
			return tokenR.put("verify_type", reR.get("verify_type")).put("update_time",user.getUpdateTime());
		}		
		return reR;
	}
	
	@GetMapping("/passport/admin/sendcode")
	@ApiOperation(value = "管理员登录发送短信验证码", notes = "管理员登录发送短信验证码")
	@ResponseBody
	public R sendAdminSmsCode(String key,String captcha_text,HttpServletRequest request) throws Exception{
		// Sends the admin login code to the mobile configured in the security setting, not to a
		// number from the request. A valid image captcha is required first, and both a missing
		// captcha and a wrong one return error 103.
		String langTag = WebUtils.getLocaleLanguage(request);
		if(StringUtils.isBlank(key) || StringUtils.isBlank(captcha_text)){
			return ErrcodeUtil.getR(103,langTag);
		}
		Boolean flagBoolean = CaptchaUtils.verifyCaptcha(key,captcha_text);
		if(!flagBoolean){
			return ErrcodeUtil.getR(103,langTag);
		}
		SysSecuritySettingEntity securitySetting = SysCacheUtils.getSecuritySetting();
		boolean needSmsVarlify = true;
		// Only an explicit 0 disables the admin SMS code; null counts as enabled. doLoginValidVo
		// applies the same rule, so sending and checking agree.
		if (securitySetting.getEnableLoginSms() != null && securitySetting.getEnableLoginSms() == 0){
			needSmsVarlify = false;
		}
		
		if (!needSmsVarlify){
			return R.error("功能未开启");
		}
		String mobile = securitySetting.getLoginSmsMobile();		
		String codeSmsId = securitySetting.getLoginSmsTemplateId();
		mobile = CommUtils.getMobileFromStr(mobile);
		Map<String, Object> flagMap = VCodeUtils.sendVCodeByMobile("1",mobile,codeSmsId,langTag);
		// The sender reports its outcome as a Boolean under "success"; on failure its "message"
		// becomes the error text.
		if((Boolean) flagMap.get("success")){
			return R.ok();
		}
		return R.error(flagMap.get("message").toString());
	}

	/**
	 * Validates a password login request and rewrites loginVo in place with the plain credentials.
	 * It returns R.ok() on success, or the first failing error: plaintext not allowed, decrypt
	 * failure, captcha, or admin SMS code.
	 */
	private R doLoginValidVo(LoginVo loginVo) throws Exception {
		ValidatorUtils.validateEntity(loginVo, AddGroup.class);
		String loginId = loginVo.getLoginid();
		String password = loginVo.getPassword();
				
		// A request without a loginUUID carries plain credentials, which are allowed only when
		// plaintext login is opened; otherwise error 115 is returned.
		if (StringUtils.isBlank(loginVo.getLoginUUID())) {
			boolean flag = BaseSettingUtils.openLoginByPlaintext();
			if (!flag) {
				return ErrcodeUtil.getR(115);
			}
		}
		if(StringUtils.isNotBlank(loginVo.getLoginUUID())){
			try {
				// securitysetting caches the private key under the loginUUID. If the entry is
				// gone, the key comes straight from RsaSingleton, the same source securitysetting
				// stores from.
				String privateKey = (String) CommonCacheUtils.getCache(CommonCacheModule.LOGIN_PRIVATEKEY,
						loginVo.getLoginUUID());
				if (StringUtils.isBlank(privateKey)) {
					RsaSingleton rsa = RsaSingleton.getInstance();
					privateKey = rsa.getPrivateKey();
				}
				loginId = EncodeUtils.rsaDecrypt(loginVo.getLoginid(), privateKey);
				password = EncodeUtils.rsaDecrypt(loginVo.getPassword(), privateKey);
				// The cached key is removed only after both values decrypt, so each loginUUID
				// entry serves one successful decryption.
				CommonCacheUtils.removeCache(CommonCacheModule.LOGIN_PRIVATEKEY, loginVo.getLoginUUID());
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				return ErrcodeUtil.getR(700, loginVo.getLang_type());
			}
		}
		// Written back on both paths; on the plaintext path the values are unchanged.
		loginVo.setLoginid(loginId);
		loginVo.setPassword(password);
		SysSecuritySettingEntity securitySetting = SysCacheUtils.getSecuritySetting();
		// When the security setting requires a login captcha, both key and captcha_text must be
		// present and must verify; otherwise error 103 is returned.
		boolean needVarlify = SysCacheUtils.isEnableLoginCaptcha(securitySetting);
		if(needVarlify){
			if(StringUtils.isBlank(loginVo.getKey()) || StringUtils.isBlank(loginVo.getCaptcha_text())){
				return ErrcodeUtil.getR(103);
			}
			Boolean flagBoolean = CaptchaUtils.verifyCaptcha(loginVo.getKey(),loginVo.getCaptcha_text());
			if(!flagBoolean){
				return ErrcodeUtil.getR(103);
			}
		}
		// Only admin logins (type 2) are checked against the SMS code sent by sendAdminSmsCode.
		if (loginVo.getLogin_type() == 2 ){
			boolean needSmsVarlify = true;
			if (securitySetting.getEnableLoginSms() != null && securitySetting.getEnableLoginSms() == 0){
				needSmsVarlify = false;
			}

			if (needSmsVarlify) {
				// A custom setting can skip the code check. Otherwise the submitted code is
				// verified against the security setting's login mobile, the same number
				// sendAdminSmsCode sends to, and a mismatch gives error 120.
				boolean flag = CustomBaseSettingUtils.getIgnoreLoginMobileCodeCheck();
				if (!flag) {
					boolean isaccross = VCodeUtils.verifyVCodeBymobile(securitySetting.getLoginSmsMobile(),
							loginVo.getCaptcha_text_forsms());
					if (!isaccross) {
						return ErrcodeUtil.getR(120);
					}
				}
			}
		}		
		return R.ok();
	}

	/**
	 * 注册或手机登录
	 * @param phoneLoginVo
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@PostMapping("/passport/phonelogin")
	@ApiOperation(value = "注册或手机登录", notes = "注册或手机登录")
	@ResponseBody
	public R phonelogin(@RequestBody PhoneLoginVo phoneLoginVo, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Validation throws on an invalid request. The service then checks the mobile prefix,
		// number and SMS code and, on success, puts the user under "user" for token creation.
		ValidatorUtils.validateEntity(phoneLoginVo, AddGroup.class);
		
		R r = new R();	
		r = userService.phoneLoginRegistVaildator(phoneLoginVo.getMobile_prefix(), phoneLoginVo.getMobile(),
				phoneLoginVo.getSms_code());
		if (r.getErrorCode() == 0) {
			SysBaseUserEntity user = (SysBaseUserEntity) r.get("user");
            // This createLoginToken overload takes no extra token parameters; type 2 is also used
            // by resetPwd.
            return passportService.createLoginToken(user, phoneLoginVo, 2, WebUtils.getUserAgent(request),
					WebUtils.getIpAddr(request), request, response);
		}
		return r;
	}
	
	/**
	 * token登录
	 * @param tokenLoginVo
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@PostMapping("/passport/tokenlogin")
	@ApiOperation(value = "token登录", notes = "token登录")
	@ResponseBody
	public R tokenlogin(@RequestBody TokenLoginVo tokenLoginVo, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ValidatorUtils.validateEntity(tokenLoginVo, AddGroup.class);
		
		R r = new R();	
		// The service validates the submitted token and returns the user under "user"; any error
		// result is returned as is.
		r = userService.tokenLoginRegistVaildator(tokenLoginVo, request);
		if (r.getErrorCode() == 0) {
			SysBaseUserEntity user = (SysBaseUserEntity) r.get("user");
            return passportService.createLoginToken(user, tokenLoginVo, 5, WebUtils.getUserAgent(request),
					WebUtils.getIpAddr(request), request, response);
		}
		return r;
	}

	/**
	 * 第三方系统单点登录
	 * @param ssoLoginVo
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/passport/ssologin")
	@ApiOperation(value = "第三方系统单点登录", notes = "第三方系统单点登录")
	@ResponseBody
	public R ssoLogin(@RequestBody SSOLoginVo ssoLoginVo,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The credential path is chosen from tokentype and client_type; every branch assigns reR
		// before it is used.
		ValidatorUtils.validateEntity(ssoLoginVo, AddGroup.class);
		R reR = null;
		
		// tokentype 1 with client_type 2, 3 or 6 sends the ssokey to a dedicated PassportService
		// login; all other combinations go to loginBySSO.
		if (ssoLoginVo.getTokentype() != null && ssoLoginVo.getTokentype() ==1 ) {
			if (ssoLoginVo.getClient_type() == 2 || ssoLoginVo.getClient_type() == 3
					|| ssoLoginVo.getClient_type() == 6) {
				reR = passportService.loginByChinaMobile(ssoLoginVo.getSsokey(), ssoLoginVo.getClient_type(),ssoLoginVo.getLang_type(), request);
			}  else {
				reR = userService.loginBySSO(ssoLoginVo, request);
			}		
		} else {
			reR = userService.loginBySSO(ssoLoginVo, request);
		}		
		// These account_type adjustments run after the credential check, so they affect only token
		// creation.
		if (ssoLoginVo.getTokentype() != null && ssoLoginVo.getTokentype() == 3) {
			ssoLoginVo.setAccount_type(2); // 表示非变身，不用单独再传入这个参数
		}
		
		if ("-1".equals(ssoLoginVo.getAccount())) {//快捷登录流程处理
			ssoLoginVo.setAccount_type(2); // 表示非变身，不用单独再传入这个参数
		}
		
		if (reR.getErrorCode() == 0) {
			SysBaseUserEntity user = (SysBaseUserEntity) reR.get("user");
			// An online hit returns error 127 before any token is created.
			if (ssoLoginVo.getClient_type() == 4
					&& "iframe".equals(ssoLoginVo.getClient_model())) {
				// pc端iframe内嵌登录，用户已在pc端在线时禁止登录
				boolean online = judgeUserPcOnlineForEmbeddedLogin(user.getId());
				if (online) {
					return ErrcodeUtil.getR(127);
				}
			}
			// The token and optional cusData from the single sign-on check are passed to
			// createLoginToken as token parameters.
			String token = ObjectUtils.toString(reR.get("token"));
			Map<String, Object> tokenParams = new HashMap<String, Object>();
			tokenParams.put("token", token);
			if (reR.containsKey("cusData")) {
				tokenParams.put("cusData", reR.get("cusData"));
			}
			user.setTenantId("1");
			return passportService.createLoginToken(user, tokenParams, ssoLoginVo, 5,
					WebUtils.getUserAgent(request), WebUtils.getIpAddr(request),request, response);
		}
		return reR;
	}

	/**
	 * Reports whether the user already has a PC session, by asking the message server which
	 * devices are online. Returns false for a blank id, a null server response, a missing message
	 * setting, or no matching entry.
	 */
	private boolean judgeUserPcOnlineForEmbeddedLogin(String baseUserId)
			throws Exception {
		if (StringUtils.isBlank(baseUserId)) {
			return false;
		}
		// When message tokens use the main account, the id is replaced by the base user id of the
		// HRM user referenced by getMainId, if both cache lookups succeed.
		if (BaseSettingUtils.getMsgTokenUseMainAccount()) {
			HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(
					baseUserId, "1", true);
			if (hrmUser != null && StringUtils.isNotBlank(hrmUser.getMainId()) ) {
				HrmUserEntity subHrmUser = HrmCacheUtil.getUserCacheById(
						hrmUser.getMainId(), true);
				if (subHrmUser != null) {
					baseUserId = subHrmUser.getBaseUserId();
				}
			}
		}
		List<String> baseUserIdList = new ArrayList<String>();
		baseUserIdList.add(baseUserId);
		JsonNode loginJson = ServerApiHttpClient
				.getDeviceOnLine(baseUserIdList);
		if (loginJson != null) {
			SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
			if (msgSetting != null) {
				String udid = msgSetting.getServerSecrect();
				// Online entries are keyed "baseUserId|serverSecret". The lowercase secret is
				// tried first, then the secret as stored; for user "42" and secret "AbC" that is
				// "42|abc", then "42|AbC".
				String key = baseUserId + "|" + udid.toLowerCase();
				if (loginJson.has(key) || loginJson.has(baseUserId + "|" + udid)) {
					JsonNode detail = loginJson.get(key);
					if (detail == null) {
						detail = loginJson.get(baseUserId + "|" + udid);
					}
					// A matching entry counts as online only when its "pc" field equals "pc".
					return detail != null
							&& "pc".equals(HttpClientUtils.getStr(detail, "pc"));
				}
			}
		}
		return false;
	}
	
	/**
	 * ecology系统单点登录
	 */
	@PostMapping("/passport/eclogin")
	@ApiOperation(value = "ecology系统单点登录", notes = "ecology系统单点登录")
	@ResponseBody
	public R eclogin(@RequestBody EcLoginVo ecLoginVo, HttpServletRequest request, HttpServletResponse response) throws Exception {
		ValidatorUtils.validateEntity(ecLoginVo, AddGroup.class);
		// The auth code and system id are checked together with the caller's IP; on success the
		// user comes back under "user".
		R reR = userService.loginByAuthCode(ecLoginVo.getEc_auth_code(), ecLoginVo.getEc_id(),WebUtils.getIpAddr(request));
		if (reR.getErrorCode() == 0) {
			SysBaseUserEntity user = (SysBaseUserEntity) reR.get("user");
			if (ecLoginVo.getClient_type() == 4
					&& "iframe".equals(ecLoginVo.getClient_model())) {
				// pc端iframe内嵌登录，用户已在pc端在线时禁止登录
				boolean online = judgeUserPcOnlineForEmbeddedLogin(user.getId());
				if (online) {
					return ErrcodeUtil.getR(127);
				}
			}
			// Login type 4 is passed for this path, and no extra token parameters are sent.
			return passportService.createLoginToken(user, ecLoginVo, 4, WebUtils.getUserAgent(request),
					WebUtils.getIpAddr(request), request, response);
		}
		return reR;
	}
	
	@GetMapping("/api/passport/logout")
	@ApiOperation(value = "用户登出", notes = "用户登出")
	@ResponseBody
	public R logout(HttpServletRequest request) {
        // The request is handed to PassportService.logout, and its result is returned unchanged.
        return passportService.logout(request);
	}

	/**
	 * 发短信验证码
	 */
	@GetMapping("/passport/sendcode")
	@ApiOperation(value = "发验证码", notes = "发短信验证码")
	@ResponseBody
	public R sendMsgCode(String mobile_prefix, @RequestParam(required = true) String mobile,
                         String key,String captcha_text, HttpServletRequest request) throws Exception {
		
		// A configuration switch can turn this endpoint off entirely.
		boolean flag = BaseSettingUtils.closeSendMsgCode();
		if(flag) {
			return R.error("接口功能配置关闭");
		}
		String langTag = WebUtils.getLocaleLanguage(request);
		// The image captcha is mandatory: a missing key or captcha_text returns the same error 103
		// as a wrong captcha.
		if (!(StringUtils.isBlank(key)) && !(StringUtils.isBlank(captcha_text))) {
			Boolean flagBoolean = CaptchaUtils.verifyCaptcha(key, captcha_text);
			if (!flagBoolean) {
				return ErrcodeUtil.getR(103, langTag);
			}
			String codeSmsId = "";
			// The first template from an unfiltered list is used; with no templates at all the
			// request fails before any SMS is sent.
			List<SmsTemplateEntity> templateList = smsTemplateService.queryList(null);
			if(null!=templateList&&templateList.size()>=1) {				
				codeSmsId = templateList.get(0).getId();
				mobile = CommUtils.getMobileFromStr(mobile);
				Map<String, Object> flagMap = VCodeUtils.sendVCodeByMobile("1", mobile, codeSmsId, langTag);
				if ((Boolean) flagMap.get("success")) {
					return R.ok();
				} 
				return R.error(flagMap.get("message").toString());
			}else {
				return R.error("短信模板未配置");
			}
		} else {
			return ErrcodeUtil.getR(103, langTag);
		}

	}

	/**
	 * 重置密码
	 */
	@PostMapping("/passport/resetpwd")
	@ApiOperation(value = "密码重置", notes = "密码重置")
	@SysLog(value = "密码重置", expression = "#resetPwdVo.mobile")
	@ResponseBody
	public R resetPwd(@RequestBody ResetPwdVo resetPwdVo, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// A configuration switch can disable password reset. After a successful reset the user is
		// logged in at once with type 2, and @SysLog records the request's mobile.
		boolean flag = BaseSettingUtils.closeResetpwd();
		if(flag) {
			return R.error("接口功能配置关闭");
		}
		
		ValidatorUtils.validateEntity(resetPwdVo, AddGroup.class);
		R r = userService.resetPwd(resetPwdVo, resetPwdVo.getPassword());
		if (r.getErrorCode() == 0) {
			SysBaseUserEntity user = (SysBaseUserEntity) r.get("user");
			return passportService.createLoginToken(user, resetPwdVo, 2,
					WebUtils.getUserAgent(request), WebUtils.getIpAddr(request), request, response);
		}
		return r;
	}
	
	@RequestMapping("/thirdapi/checkVerifyToken")
	@ApiOperation(value = "验证验证第三方系统token有效性", notes = "验证验证第三方系统token有效性")
	@SysLog(value = "验证验证第三方系统token有效性", expression = "#em_verify_token")
	@ResponseBody
	public R checkVerifyTokene(@RequestParam(required = true) String em_verify_token) throws Exception {
		// Delegates the whole check to PassportService; @SysLog records the submitted token.
		return passportService.checkVerifyToken(em_verify_token);
	}
	
	/**
	 * 1.uuid为空客户端查询系统是否开启图片验证码接口 2.uuid不为空 获取公钥
	 */
	@GetMapping("/passport/securitysetting/get")
	@ApiOperation(value = "1.uuid为空客户端查询系统是否开启图片验证码接口 2.uuid不为空 获取公钥", notes = "1.uuid为空客户端查询系统是否开启图片验证码接口 2.uuid不为空 获取公钥")
	@ResponseBody
	public R securitysetting(String loginUUID) throws Exception {
		// Has two modes. With a loginUUID, it caches the RsaSingleton private key under that UUID
		// and returns the public key; the client encrypts loginid and password with it and logs in
		// with the same loginUUID. Without one, it returns the login/register captcha flags.
		SysSecuritySettingEntity securitySetting = SysCacheUtils.getSecuritySetting();
		if(StringUtils.isNotBlank(loginUUID)){
		    // 1.存储私钥
			// 2.返回公钥
			RsaSingleton rsa = RsaSingleton.getInstance();
			String privateKey = rsa.getPrivateKey();
			String publicKey = rsa.getPublicKey();
			CommonCacheUtils.makeCache(CommonCacheModule.LOGIN_PRIVATEKEY, loginUUID, privateKey);
			return R.ok().put("publicKey", publicKey);
		}
		//开启登录可用短信验证码 开启登录验证码
		int enableLoginSms = 0;
		// enable_login_sms is reported as 1 only for a stored value of 1; null or any other value
		// reports 0.
		if(securitySetting.getEnableLoginSms()!=null && securitySetting.getEnableLoginSms()==1) {
			enableLoginSms = 1;
		}
		return R.ok().put("enable_login_sms", enableLoginSms)
				.put("enable_login_captcha", securitySetting.getEnableLoginCaptcha())
                .put("enable_register_captcha", securitySetting.getEnableRegisterCaptcha());
	}
	
	@PostMapping("/passport/scanlogin/getcode")
	@ApiOperation(value = "获取二维码登录唯一标识", notes = "获取二维码登录唯一标识")
	@ResponseBody
	public R getcode(@RequestBody SafeVo safeVo, HttpServletRequest request) throws Exception {
		// The value the scan service returns under qrcode_state is sent back both as the code and
		// in the image URL.
		boolean flag = BaseSettingUtils.closeScanlogin();
		if(flag) {
			return R.error("scanlogin相关功能已关闭");
		}
		R r = sysBaseUserScanService.createSacnCode(safeVo, request);
		return R.ok().put("code",r.get("qrcode_state")).put("qrcode_url", "/passport/scanlogin/qrcodeimg.png?code="+r.get("qrcode_state"));
	}
	
	@GetMapping("/passport/scanlogin/qrcodeimg.png")
	@ApiOperation(value = "获取二维码登录图片", notes = "获取二维码登录图片")
	public void getQRcodeImg(String code,Integer width,Integer height,HttpServletResponse response,HttpServletRequest request) throws Exception {
		// Disabled scan login answers 404. A code the scan service does not find leaves the
		// response untouched, with no image written.
		boolean flag = BaseSettingUtils.closeScanlogin();
		if(flag) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            response.setContentType("text/html");
            return ;
		}
		R r = sysBaseUserScanService.getSacnCode(code);
		if (r.getErrorCode() == 0) {
			response.setHeader("Cache-Control", "no-store, no-cache");
			response.setContentType("image/png");
			
			// By default the QR code encodes the doscan path with this code, so scanning with the
			// app marks the record as scanned.
			String text = "/emp/passport/scanlogin/doscan?code="+code;
			// 管理员扫码登录码（首页生成，client_type 5）画首页的扫码地址loginUrl
			if (StringUtils.isNotBlank(BaseSettingUtils.getSysadminLoginQrcodeConfig()) && Integer.valueOf(5).equals(((SysBaseUserScanEntity) r.get("scan")).getClient_type())) {
				text = BaseSettingUtils.getSysadminLoginUrl(code);
			}
			
			// Missing or out-of-range sizes fall back to 300 pixels: a width of 50 or 1200 becomes
			// 300, while 800 is kept. The same applies to height.
			if(width==null||width<100||width>1000) {
				width = 300;
			}
			if(height==null||height<100||height>1000) {
				height = 300;
			}
			String format = "png";
			// UTF-8 text encoding and a 1-module margin are passed as ZXing encoding hints.
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
	        hints.put(EncodeHintType.MARGIN, "1");
	        BitMatrix bitMatrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
	        ServletOutputStream out = response.getOutputStream();
	        // The PNG is written to the servlet output stream, and the stream is closed once the
	        // image is written.
	        ImageIO.write(CreateScanCode.writeToStream(bitMatrix, format, out), format, out);
	        out.close();
		}
	}
	/**
	 * Builds the shared login error view with a message and a tips line.
	 */
	private ModelAndView getErrorPage(String errorMessage,String tips){
		ModelAndView modelAndView = new ModelAndView("page/client/login/error");
		modelAndView.addObject("errorMessage", errorMessage);
		modelAndView.addObject("tips", tips);
		return modelAndView;
	}
	/**
	 * Called by the app when it scans the QR code. Identity comes only from the emaccesstk header,
	 * and a valid unexpired token moves the scan record to state 3.
	 */
	@GetMapping("/passport/scanlogin/doscan")
	@ApiOperation(value = "扫码二维码图片", notes = "扫码二维码图片")
	public ModelAndView doscan(String code,String access_token,HttpServletResponse response,HttpServletRequest request) throws Exception {
		boolean flag = BaseSettingUtils.closeScanlogin();
		if(flag) {
			return getErrorPage("scanlogin相关功能已关闭","scanlogin相关功能已关闭");
		}
		// A missing or empty header returns an error page telling the user to scan with the client
		// app.
		String accessToken = request.getHeader("emaccesstk");
		if (null == accessToken || accessToken.equals("")) {
			return getErrorPage("扫码客户端不正确", "请使用emobile客户端扫码");
		}else{
			R r = sysBaseUserScanService.getSacnCode(code);
			// Static resources fall back to the context path when no CDN URL is configured.
			String staticCdnUrl = BaseSettingUtils.getCDNUrl();
			String version = BaseSettingUtils.getVersion();			
			if (StringUtils.isBlank(staticCdnUrl)) {
				staticCdnUrl = request.getContextPath(); 
			}		
			if (r.getErrorCode() == 0) {
				//验证token的有效性
				SysBaseUserTokenEntity tokenEntity = sysBaseUserTokenService.queryByToken(accessToken);
				// The token must exist and its expiry time must be at or after the current time.
				// The code and token are passed to the index view along with a success flag.
				if(tokenEntity !=null && tokenEntity.getExpireTime().getTime() >= System.currentTimeMillis()){
					SysBaseUserScanEntity scanEntity = (SysBaseUserScanEntity) r.get("scan");
					scanEntity.setQrcodeState(3);//扫描过
					sysBaseUserScanService.updateScanCode(scanEntity);
					ModelAndView modelAndView = new ModelAndView("page/client/login/index");
					modelAndView.addObject("staticcdnurl", staticCdnUrl);
					modelAndView.addObject("contextPath", request.getContextPath());
					modelAndView.addObject("basePath", "/emp");
					modelAndView.addObject("version", version);
					modelAndView.addObject("code", code);
					modelAndView.addObject("emaccesstk", accessToken);
					modelAndView.addObject("scanResult", "success");
					return modelAndView;
				}else{
					// An expired token is deleted before the error page is shown.
					if(tokenEntity !=null){
						sysBaseUserTokenService.deleteByToken(accessToken);
					}
					ModelAndView modelAndView = getErrorPage("access_token已过期", "请使用emobile客户端重新登录");
					modelAndView.addObject("staticcdnurl", staticCdnUrl);
					modelAndView.addObject("contextPath", request.getContextPath());
					modelAndView.addObject("basePath", "/emp");
					modelAndView.addObject("version", version);
					return modelAndView;
				}
			}else{
				// An unknown or failed code renders the lookup's error code and message.
				ModelAndView modelAndView = getErrorPage(r.getErrorCode()+"", r.getErrorMsg());
				modelAndView.addObject("staticcdnurl", staticCdnUrl);
				modelAndView.addObject("contextPath", request.getContextPath());
				modelAndView.addObject("basePath", "/emp");
				modelAndView.addObject("version", version);
				return modelAndView;
			}
		}
	}

	/**
	 * Confirms a scan for the app user. Only a record in state 3, set by doscan, advances to state
	 * 5 and gets the user that owns the header token attached. Any other state returns error 111.
	 */
	@GetMapping("/passport/scanlogin/dologin")
	@ApiOperation(value = "二维码登录确认", notes = "二维码登录确认")
	@ResponseBody
	public R dologin(String code,String access_token,HttpServletResponse response,HttpServletRequest request) throws Exception {
		
		boolean flag = BaseSettingUtils.closeScanlogin();
		if(flag) {
			return R.error("scanlogin相关功能已关闭");
		}
		
		String accessToken = request.getHeader("emaccesstk");
		if (null == accessToken || accessToken.equals("")) {
			// A missing header returns error 42001 carrying the message text of error 40001; an
			// expired token below gets the same response.
			return R.error(42001,ErrcodeUtil.getR(40001).getErrorMsg());
		} 
		
		SysBaseUserTokenEntity tokenEntity = sysBaseUserTokenService.queryByToken(accessToken);
		if(tokenEntity !=null && tokenEntity.getExpireTime().getTime() >= System.currentTimeMillis()){
			R r = sysBaseUserScanService.getSacnCode(code);
			if (r.getErrorCode() == 0) {
				SysBaseUserScanEntity scanEntity = (SysBaseUserScanEntity) r.get("scan");
				int qrCodeState = scanEntity.getQrcodeState();
				if(3==qrCodeState){
					SysBaseUserEntity user = sysBaseUserService.queryByToken(tokenEntity);
					scanEntity.setQrcodeState(5);
					scanEntity.setUser(user);
					sysBaseUserScanService.updateScanCode(scanEntity);
					// The lookup result, including the updated scan record, is returned.
					return r;
				}else{
					return ErrcodeUtil.getR(111);
				}
			}else{
				return r;
			}
		}else{
			if(tokenEntity!=null) {
				sysBaseUserTokenService.deleteByToken(accessToken);
			}
			return R.error(42001,ErrcodeUtil.getR(40001).getErrorMsg());
		}

	}

	/**
	 * Any record found for the code is set to state 6 and saved; an unknown code returns the
	 * lookup's error.
	 */
	@GetMapping("/passport/scanlogin/cancel")
	@ApiOperation(value = "二维码登录取消", notes = "二维码登录取消")
	@ResponseBody
	public R cancel(Integer type,String code,String access_token,HttpServletResponse response,HttpServletRequest request) throws Exception {
		boolean flag = BaseSettingUtils.closeScanlogin();
		if(flag) {
			return R.error("scanlogin相关功能已关闭");
		}
		R r = sysBaseUserScanService.getSacnCode(code);
		if (r.getErrorCode() == 0) {
			SysBaseUserScanEntity scanEntity = (SysBaseUserScanEntity) r.get("scan");
			scanEntity.setQrcodeState(6);
			sysBaseUserScanService.updateScanCode(scanEntity);
			return R.ok();
		}else{
			return r;
		}
	}

	/**
	 * Writes one Server-Sent Events frame: "data:" plus the JSON, then flushes so the client
	 * receives it at once.
	 */
	private void sendQrCodeMessage(PrintWriter printWriter, Map<String,Object> map) throws Exception {
		printWriter.println("data:" + new ObjectMapper().writeValueAsString(map) + "\n\n");
		printWriter.flush();
	}

	@ApiOperation(value = "二维码状态长链接状态", notes = "二维码状态长链接状态")
	@GetMapping("/passport/scanlogin/getstate")
	public void getstate(HttpServletResponse response,HttpServletRequest request) throws Exception {
		
		// Sends a single event describing the code's current state, then returns; the waiting page
		// calls again to poll. A missing, empty or unknown code reports qrcode_state 2.
		boolean flag = BaseSettingUtils.closeScanlogin();
		if(flag) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            response.setContentType("text/html");
            return ;
		}
		
		// Headers and character encoding are set before getWriter, because the servlet container
		// ignores a character encoding set after the writer is obtained.
		response.setHeader("Content-Type", "text/event-stream");
		response.setHeader("Cache-Control", "no-cache");
		response.setCharacterEncoding("UTF-8");
		Map<String, Object> map = new HashMap<String, Object>();
		PrintWriter printWriter = response.getWriter();
		String qrCode =  request.getParameter("code");
		if(null!=qrCode && !"".equals(qrCode)){
			R r =  sysBaseUserScanService.getSacnCode(qrCode);
			if (r.getErrorCode() == 0) {
				SysBaseUserScanEntity scanEntity = (SysBaseUserScanEntity) r.get("scan");
				int qrCodeState = scanEntity.getQrcodeState();
				// Once dologin has confirmed (state 5), the client details stored at getcode time
				// are copied into a SafeVo. A login token of type 3 is issued for the confirmed
				// user and becomes the event payload.
				if(5==qrCodeState){
					SafeVo safe = new SafeVo();
					safe.setClient_model(scanEntity.getClient_model());
					safe.setClient_type(scanEntity.getClient_type());
					safe.setClient_version(scanEntity.getClient_version());
					safe.setDevice_id(scanEntity.getDevice_id());
					safe.setLang_type(scanEntity.getLang_type());
					safe.setLogin_type(scanEntity.getLogin_type());
					safe.setOs_version(scanEntity.getOs_version());
					r = passportService.createLoginToken(scanEntity.getUser(), safe, 3,
							WebUtils.getUserAgent(request), WebUtils.getIpAddr(request), request, response);
				}else if(3 == qrCodeState){
					SysBaseUserEntity sysBaseUserEntity = scanEntity.getUser();
					if(null !=sysBaseUserEntity){
						r.put("base_user_name", sysBaseUserEntity.getUserName());
						r.put("base_user_avatar", AvatarUtil.getUserAvatar(sysBaseUserEntity.getAvatar(),sysBaseUserEntity.getUserName(),sysBaseUserEntity.getGender(),sysBaseUserEntity.getId()));
					}
				}
				// qrcode_state is added last, so it is present whatever payload was chosen above.
				r.put("qrcode_state", qrCodeState);
				sendQrCodeMessage(printWriter,r);
			}else{
				map.put("qrcode_state", 2);
				sendQrCodeMessage(printWriter, map);
			}
		}else {
			map.put("qrcode_state", 2);
			sendQrCodeMessage(printWriter, map);
		}
		return;
	}
	
	@GetMapping("/api/reconnect")
	@ApiOperation(value = "被踢出token重连", notes = "被踢出token重连")
	@ResponseBody
	public R reconnect(HttpServletRequest request) throws Exception {
		// Delegates to the token service with the access token read from the request and the fixed
		// value 1.
		return sysBaseUserTokenService.reconnect(getAccessToken(request),1,request);
	}
	
	@GetMapping("/passport/bind/sendcode")
	@ApiOperation(value = "发验绑定证码", notes = "发短绑定证码")
	@ResponseBody
	public R sendDeviceIdBindCode(@RequestParam(required = true) String  bind_token, String key,String captcha_text,HttpServletRequest request) throws Exception {
		String langTag = WebUtils.getLocaleLanguage(request);
        DeviceLoginVerifyBindEntity cacheValue = (DeviceLoginVerifyBindEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, bind_token);
		if (cacheValue == null) {
			return ErrcodeUtil.getR(701, langTag);
		}
        SysBaseUserEntity baseUser = BaseUserCacheUtil.getBaseUserCache(cacheValue.getBaseUserId(), false);
		if (baseUser == null) {
			return ErrcodeUtil.getR(702, langTag);
		}
        SysLoginSettingEntity  setting = SysCacheUtils.getLoginSetting();
		if (setting == null) {
			return ErrcodeUtil.getR(703, langTag);
		}
		// 设备数量及设备绑定账号数量限制
		if (passportService.judgeDeviceIsLimit(baseUser.getId(),
				cacheValue.getSafe().getClient_type())) {
			return ErrcodeUtil.getR(704, langTag);
		}

		if (passportService.judgeDeviceBindAccountIsLimit(cacheValue.getSafe().getDevice_id())) {
			return ErrcodeUtil.getR(705, langTag);
		}
		
		Map<String, Object> flagMap = null;
        // Workflow-auth binding skips the captcha and asks the integrated system to start the
        // approval; a "success" field of 1 counts as sent.
        if (BaseSettingUtils.getIsWorkflowAuthLogin()) {
			flagMap = new HashMap<String, Object>();
            IntegrateOutsysInfoEntity info = IntegrateCacheUtil.getIntegrateOutsysInfoCache("", true);
            JsonNode result = integrateOutsysInfoService.loginWithWorkflowAuth(cacheValue, baseUser.getId(),info.getId());
			if (result != null) {
                int errcode = HttpClientUtils.getInt(result, "success");
				if (errcode == 1) {
					flagMap.put("success", true);
				} else {
					flagMap.put("success", false);
                    flagMap.put("message", ErrcodeUtil.getErrcode(730).getErrmsg());
				}
			} else {
				flagMap.put("success", false);
                flagMap.put("message", ErrcodeUtil.getErrcode(731).getErrmsg());
			}
		}else if (setting.getBindVerifyType() == null || setting.getBindVerifyType() == 1) {
			if (StringUtils.isBlank(key) || StringUtils.isBlank(captcha_text)) {
				return ErrcodeUtil.getR(103, langTag);
			}
			Boolean flagBoolean = CaptchaUtils.verifyCaptcha(key, captcha_text);
			if (!flagBoolean) {
				return ErrcodeUtil.getR(103, langTag);
			}
			if (StringUtils.isBlank(baseUser.getMobile())) {
				return ErrcodeUtil.getR(60103);
			}
			flagMap = VCodeUtils.sendVCodeByBaseUser(baseUser, setting.getDeviceBindSmsId(), langTag);
		} else  {
			if (StringUtils.isBlank(key) || StringUtils.isBlank(captcha_text)) {
				return ErrcodeUtil.getR(103, langTag);
			}
			Boolean flagBoolean = CaptchaUtils.verifyCaptcha(key, captcha_text);
			if (!flagBoolean) {
				return ErrcodeUtil.getR(103, langTag);
			}
			flagMap = new HashMap<String, Object>();
			// The email delivery type comes from the login setting. Any type other than 1 needs
			// the user to have an email address, otherwise error 400015 is returned.
			int sendEmailType = 1;
			sendEmailType = setting.getSendEmailType();
            String outsysUserId = baseUser.getId();
			
			if (sendEmailType != 1 && StringUtils.isBlank(baseUser.getEmail())) {
				return ErrcodeUtil.getR(400015);
			}
			
			JsonNode result = integrateOutsysInfoService.sendEmailMessage(baseUser,outsysUserId,sendEmailType,
            		setting.getDeviceBindEmailSysId());
			if (result != null) {
                // The mail service reports "status" 1 on success. Otherwise its "msg" is used,
                // falling back to the error 732 text followed by the user's email.
                int errcode = HttpClientUtils.getInt(result, "status");
				if (errcode == 1) {
					flagMap.put("success", true);
				} else {
                    logger.error("设备绑定，邮件发送错误：sendBindCode:id--" + baseUser.getId()
                            + ",email:" + baseUser.getEmail() + ",result:" + result);
					flagMap.put("success", false);
					flagMap.put("message", StringUtils.defaultIfBlank(
							HttpClientUtils.getStr(result, "msg"),
                            ErrcodeUtil.getErrcode(732).getErrmsg() + ":" + baseUser.getEmail()));
				}
			} else {
				flagMap.put("success", false);
                flagMap.put("message", ErrcodeUtil.getErrcode(733).getErrmsg());
			}
		}
		
		// Each branch fills flagMap with "success" and, on failure, "message"; without a message
		// the error 734 text is used.
		if(flagMap !=null && (Boolean)flagMap.get("success")){
			return R.ok();
		}
		return R.error(ObjectUtils.toString(flagMap.get("message"),
                ErrcodeUtil.getErrcode(734).getErrmsg()));
	}
	
	@GetMapping("/passport/bind/create")
	@ApiOperation(value = "登录设备添加绑定", notes = "登录设备添加绑定")
	@ResponseBody
	public R doDeviceBind(@RequestParam(required = true) String  bind_token,@RequestParam(required = true) String vcode,HttpServletRequest request) throws Exception {
        // PassportService checks vcode against the pending bind stored under bind_token.
        return passportService.doDeviceBind(bind_token,vcode,request);
	}
	
	@GetMapping("/passport/device/list")
	@ApiOperation(value = "获取设备列表", notes = "获取设备列表")
	@ResponseBody
	public R getDeviceList() throws Exception {
		// Lists the current user's devices and reports whether binding is on for them. Without a
		// current user, the list stays empty and enablebind is 0.
		SysBaseUserEntity baseUser = getBaseUser();
		List<SysBaseuserDeviceEntity> userDeviceList = new ArrayList<SysBaseuserDeviceEntity>();
		R r = R.ok();
		if (baseUser != null) {
			String accessToken = baseUser.getAccessToken();
			if (baseUser != null) {
				userDeviceList = passportService.getUserDeviceList(baseUser.getId(), accessToken);
			}
			SysLoginSettingEntity setting = SysCacheUtils.getLoginSetting();
            // unDeviceUsers is a comma-wrapped id list, and a blank setting becomes "," so that no
            // id matches. For example, with ",7,9," user 9 matches ",9," and gets enablebind 0.
            String unDeviceUsers = (String) StringUtils.defaultIfBlank(
                    BaseSettingUtils.getUnDeviceUsers(), ",");
			// enablebind is 1 only when the login setting's device binding equals 1 and the user
			// is not listed.
			if (setting != null && setting.getEnableDeviceBind() != null && new Integer(1).equals(setting.getEnableDeviceBind())
					&& !unDeviceUsers.contains("," + baseUser.getId() + ",")
					) {
				r.put("enablebind", 1);
			}else {
				r.put("enablebind", 0);	
			}
		} else {
			r.put("enablebind", 0);
		}
		return r.put("device_list", userDeviceList);
	}
	
	@GetMapping("/passport/device/bind")
	@ApiOperation(value = "设备绑定或解绑", notes = "设备绑定或解绑")
	@ResponseBody
	public R deviceBind(@RequestParam(required = true) String device_id,@RequestParam(required = true) Integer  bind_type) throws Exception {
        // The current user from AbstractController is passed along with the device and bind_type.
        return passportService.deviceBind(getBaseUser(), device_id, bind_type);
	}
	
	@GetMapping("/passport/etlogin")
	@ApiOperation(value = "eteams 登录移动端", notes = "eteams 登录移动端")
	@ResponseBody
	public R etlogin(@RequestParam(required = true) String ticket,String request_url, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The ticket, the optional request_url, the request and the response all go to
        // PassportService.etlogin.
        return passportService.etlogin(ticket,request_url,request,response);
	}
	
	/**
	 * 流程设备报备流程回调接口，绑定设备接口
	 * 
	 * @param safeVo
	 * @return
	 * @throws Exception 
	 */
	@PostMapping("/api/passport/device/bindFromEc")
	@ApiOperation(value = "OA-设备报备流程回调接口，绑定设备", notes = "bind_token 绑定token")
	@ResponseBody
	public R deviceBindFromEc(@RequestBody SafeVo safeVo) throws Exception{
		// Workflow callback: after validation, the SafeVo is passed to PassportService to complete
		// the device binding.
		ValidatorUtils.validateEntity(safeVo, AddGroup.class);
		return passportService.workFlowDeviceBind(safeVo);
	}
		
}
