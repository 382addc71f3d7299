/*
 * Checks logins against the base-user table and returns the matched user inside an R result.
 * Password login hashes the given password with the user's stored salt and compares the result.
 * Phone login checks the SMS code and then looks the user up by mobile. The verify-token, SSO and
 * auth-code logins all go through loginByVerifyToken, which has PassportService accept the
 * one-time token before looking up the account. The class also rebuilds a user from a token
 * record, updates users, and inserts or updates users from an external data map.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.CommUtils;
import com.zalmevel.emobile.common.util.EncodeUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.module.passport.service.PassportService;
import com.zalmevel.emobile.module.sms.util.VCodeUtils;
import com.zalmevel.emobile.module.sys.dao.SysBaseUserDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserService;
import com.zalmevel.emobile.module.sys.vo.LoginVo;
import com.zalmevel.emobile.module.sys.vo.ResetPwdVo;
import com.zalmevel.emobile.module.sys.vo.SSOLoginVo;
import com.zalmevel.emobile.module.sys.vo.TokenLoginVo;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 基础用户：登录校验
 */
@Service
public class SysBaseUserServiceImpl implements SysBaseUserService {

	protected Logger logger = LoggerFactory.getLogger(SysBaseUserServiceImpl.class);

	/**
	 * 账号或密码错误
	 */
	private static final int ERR_ACCOUNT_PASSWORD = 101;

	/**
	 * 账号不存在
	 */
	private static final int ERR_NO_ACCOUNT = 102;

	/**
	 * 短信验证码错误
	 */
	private static final int ERR_SMS_CODE = 120;

	@Resource
	private SysBaseUserDao sysBaseUserDao;

	@Resource
	@Lazy
	private PassportService passportService;

	@Override
	public R loginByloginIdAndPassword(LoginVo loginVo, HttpServletRequest request) throws Exception {
		// trimToEmpty turns a null login id into "" and ignores surrounding spaces.
		String loginId = StringUtils.trimToEmpty(loginVo.getLoginid());
		SysBaseUserEntity user;
		// login_type 2 looks in the admin accounts; any other value, null included, uses the
		// ordinary lookup.
		if (loginVo.getLogin_type() != null && loginVo.getLogin_type() == 2) {
			user = sysBaseUserDao.getAdminUserByloginId(loginId);
		} else {
			user = sysBaseUserDao.getUserByloginId(loginId, 1);
		}
		// Rejects when there is no user, no stored password, or a hash mismatch, where a null
		// password or null salt counts as empty. All three cases give the same code 101, so the
		// reply does not show which check failed.
		if (user == null || StringUtils.isBlank(user.getPassword())
				|| !user.getPassword().equals(EncodeUtils.encode(StringUtils.defaultString(loginVo.getPassword()),
						StringUtils.defaultString(user.getSalt())))) {
			return ErrcodeUtil.getR(ERR_ACCOUNT_PASSWORD, loginVo.getLang_type());
		}
		// verify_type 1 goes with every successful password login.
		return R.ok().put("user", user).put("verify_type", 1);
	}

	@Override
	public R phoneLoginRegistVaildator(String mobilePrefix, String mobile, String smsCode) throws Exception {
		// The mobile is normalized once, and both the SMS check and the user lookup use that
		// normalized value.
		mobile = CommUtils.getMobileFromStr(mobile);
		// The SMS code is checked first, so a wrong code returns 120 even for a mobile with no
		// account.
		if (!VCodeUtils.verifyVCodeBymobile(mobile, smsCode)) {
			return ErrcodeUtil.getR(ERR_SMS_CODE);
		}
		// Found user → success, no user → 102.
		SysBaseUserEntity user = sysBaseUserDao.getUserByloginMobile(mobile, 1);
		if (user == null) {
			return ErrcodeUtil.getR(ERR_NO_ACCOUNT);
		}
		return R.ok().put("user", user);
	}

	@Override
	public R tokenLoginRegistVaildator(TokenLoginVo tokenLoginVo, HttpServletRequest request) throws Exception {
		// Uses em_verify_token as the one-time token and loginid as the account.
		return loginByVerifyToken(tokenLoginVo.getEm_verify_token(), tokenLoginVo.getLoginid());
	}

	@Override
	public R loginBySSO(SSOLoginVo ssoLoginVo, HttpServletRequest request) throws Exception {
		R r = loginByVerifyToken(ssoLoginVo.getSsokey(), ssoLoginVo.getAccount());
		// Only a successful result gets an empty token entry; error results pass through
		// unchanged.
		if (r.getErrorCode() == 0) {
			r.put("token", "");
		}
		return r;
	}

	@Override
	public R loginByAuthCode(String authCode, String ecId, String ip) throws Exception {
		// Uses the auth code as the one-time token and ecId as the login id.
		return loginByVerifyToken(authCode, ecId);
	}

	/**
	 * 第三方系统验证token有效（校验后即失效）且账号存在
	 */
	private R loginByVerifyToken(String verifyToken, String loginId) throws Exception {
		// A rejected token returns PassportService's own result unchanged, before any user lookup.
		R r = passportService.checkVerifyToken(verifyToken);
		if (r.getErrorCode() != 0) {
			return r;
		}
		// The lookup runs only after the token is accepted. A valid token with an unknown login id
		// is therefore spent and still ends in 102.
		SysBaseUserEntity user = sysBaseUserDao.getUserByloginId(StringUtils.trimToEmpty(loginId), 1);
		if (user == null) {
			return ErrcodeUtil.getR(ERR_NO_ACCOUNT);
		}
		return R.ok().put("user", user);
	}

	@Override
	public R resetPwd(ResetPwdVo resetPwdVo, String password) throws Exception {
		// Reuses the SMS login check, so a reset needs a correct code for a mobile bound to an
		// existing user.
		R r = phoneLoginRegistVaildator(resetPwdVo.getMobile_prefix(), resetPwdVo.getMobile(),
				resetPwdVo.getSms_code());
		if (r.getErrorCode() != 0) {
			return r;
		}
		SysBaseUserEntity user = (SysBaseUserEntity) r.get("user");
		// Passing a null salt makes update generate a new salt, so each reset rehashes with a new
		// salt.
		update(user, password, null, true);
		// Returns the check's result, which still holds the user.
		return r;
	}

	@Override
	public SysBaseUserEntity queryByToken(SysBaseUserTokenEntity tokenEntity) throws Exception {
		if (tokenEntity == null) {
			return null;
		}
		// Loads the user by the token's baseUserId; when no user matches, null is returned.
		SysBaseUserEntity user = sysBaseUserDao.queryById(tokenEntity.getBaseUserId());
		if (user != null) {
			// Copies the session fields of the token onto the loaded entity, so callers see the
			// client, login type and language of this token.
			user.setAccessToken(tokenEntity.getToken());
			user.setClientType(tokenEntity.getClientType());
			user.setLoginType(tokenEntity.getLoginType());
			user.setLangType(tokenEntity.getLangType());
			// The tenant is replaced only when the token has one; otherwise the user's own
			// tenantId stays.
			if (StringUtils.isNotBlank(tokenEntity.getTenantId())) {
				user.setTenantId(tokenEntity.getTenantId());
			}
		}
		return user;
	}

	@Override
	public void update(SysBaseUserEntity user, String password, String salt, boolean updatePassword)
			throws Exception {
		if (updatePassword) {
			// A blank salt is replaced by a generated one. The hash uses the same salt that is
			// stored on the user, which loginByloginIdAndPassword later applies again.
			salt = StringUtils.defaultIfBlank(salt, EncodeUtils.genSalt());
			user.setSalt(salt);
			user.setPassword(EncodeUtils.encode(password, salt));
		}
		// Update time is set on every call, also when the password is left alone.
		user.setUpdateTime(new Date());
		sysBaseUserDao.update(user);
	}

	@Override
	public SysBaseUserEntity createEteamsUserInfo(String baseUserId, Map<String, Object> data) throws Exception {
		// Admin when isAdmin or isEbuilderAdmin reads as "true". ObjectUtils.toString(null) gives
		// "", so a missing key means not admin.
		boolean admin = "true".equals(ObjectUtils.toString(data.get("isAdmin")))
				|| "true".equals(ObjectUtils.toString(data.get("isEbuilderAdmin")));
		SysBaseUserEntity user = sysBaseUserDao.queryById(baseUserId);
		// Whether the user existed decides between save and update below.
		boolean create = user == null;
		if (create) {
			// New users get id baseUserId, type 1, status 1, tenant "1" and a create time.
			user = new SysBaseUserEntity();
			user.setId(baseUserId);
			user.setUserType(1);
			user.setStatus(1);
			user.setTenantId("1");
			user.setCreateTime(new Date());
		}
		// loginName falls back to the id itself. name, mobile and email fall back to the stored
		// values, so a missing key keeps what was there, which is null for a new user.
		user.setLoginId(ObjectUtils.toString(data.get("loginName"), baseUserId));
		user.setUserName(ObjectUtils.toString(data.get("name"), user.getUserName()));
		user.setMobile(ObjectUtils.toString(data.get("mobile"), user.getMobile()));
		user.setEmail(ObjectUtils.toString(data.get("email"), user.getEmail()));
		// The admin flag is recomputed on every call, so dropping both keys clears it.
		user.setIssysadmin(admin ? 1 : 0);
		user.setUpdateTime(new Date());
		if (create) {
			sysBaseUserDao.save(user);
		} else {
			sysBaseUserDao.update(user);
		}
		return user;
	}

	@Override
	public void setDefineTheme(String themeId, Integer clientType, String baseUserId) throws Exception {
		sysBaseUserDao.setDefineTheme(themeId, clientType, baseUserId);
	}
}
