/*
 * Issues, looks up and retires login tokens stored through SysBaseUserTokenDao, while
 * AuthCacheUtils keeps a token cache that each status change or deletion here clears. createToken
 * can kick the user's other valid tokens matched by user, login type and client type, then saves a
 * new valid record with an expiry set per client type. queryCurrentBaseUser reads the token from
 * the request, requires it valid and unexpired, and resolves the user through SysBaseUserService.
 * reconnect revives a disabled token that has not yet expired.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.common.util.HttpContextUtils;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.cache.AuthCacheUtils;
import com.zalmevel.emobile.module.sys.dao.SysBaseUserTokenDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserService;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;
import com.zalmevel.emobile.module.sys.vo.SafeVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 用户登录token
 */
@Service("sysBaseUserTokenService")
public class SysBaseUserTokenServiceImpl implements SysBaseUserTokenService {

	/**
	 * 请求携带token的请求头、参数及cookie名
	 */
	public static final String TOKEN_HEADER = "emaccesstk";

	/**
	 * The query parameter is checked second, after the header.
	 */
	public static final String TOKEN_PARAM = "access_token";

	@Autowired
	private SysBaseUserTokenDao tokenDao;

	/**
	 * Injected lazily, so SysBaseUserService is resolved on first call.
	 */
	@Autowired
	@Lazy
	private SysBaseUserService baseUserService;

	@Override
	public SysBaseUserEntity queryCurrentBaseUser(HttpServletRequest request) throws Exception {
		// Without a passed request, the request from HttpContextUtils is used; if there is none,
		// the result is null.
		if (request == null) {
			request = HttpContextUtils.getHttpServletRequest();
		}
		if (request == null) {
			return null;
		}
		String token = getAccessToken(request);
		if (StringUtils.isBlank(token)) {
			return null;
		}
		// Reads the table, not the token cache, so a status change made elsewhere in this class
		// takes effect at once.
		SysBaseUserTokenEntity tokenEntity = tokenDao.queryByToken(token);
		// 仅有效（status=1）且未过期的token
		if (tokenEntity == null || tokenEntity.getStatus() == null || tokenEntity.getStatus() != 1
				|| (tokenEntity.getExpireTime() != null && tokenEntity.getExpireTime().before(new Date()))) {
			// A null expire time counts as never expiring; an expire time one second in the past
			// returns null.
			return null;
		}
		// Goes through queryByToken, so the returned user carries this token's client, login and
		// language fields.
		SysBaseUserEntity user = baseUserService.queryByToken(tokenEntity);
		// 已删除（status=3）的用户视为未登录
		if (user == null || (user.getStatus() != null && user.getStatus() == 3)) {
			// A null status is treated as not deleted.
			return null;
		}
		return user;
	}

	/**
	 * 请求头emaccesstk，其次参数access_token，其次cookie emaccesstk
	 */
	public String getAccessToken(HttpServletRequest request) {
		// The header has priority over the parameter, and the parameter over the cookie.
		String token = request.getHeader(TOKEN_HEADER);
		if (StringUtils.isBlank(token)) {
			token = request.getParameter(TOKEN_PARAM);
		}
		if (StringUtils.isBlank(token) && request.getCookies() != null) {
			// The loop does not stop at the first match, so with several emaccesstk cookies the
			// last one wins.
			for (Cookie cookie : request.getCookies()) {
				if (TOKEN_HEADER.equals(cookie.getName())) {
					token = cookie.getValue();
				}
			}
		}
		// Blank or whitespace-only values become null, which callers treat as no token.
		return StringUtils.trimToNull(token);
	}

	/**
	 * token状态：1-有效，2-被新登录踢出（可重连），6-授权注册失效，8-已登出
	 */
	public static final int STATUS_VALID = 1;

	/**
	 * createToken sets this on the earlier tokens that a new login replaces.
	 */
	public static final int STATUS_KICKED = 2;

	@Override
	public R createToken(SysBaseUserEntity user, Map<String, Object> tokenParams, String cdata, Integer loginType,
			String langType, Integer clientType, Map<String, Object> extra, boolean isOffline, SafeVo safe,
			HttpServletRequest request) throws Exception {
		// One timestamp serves as the kick time, the create and update time, and the base of the
		// expiry.
		Date now = new Date();
		// 同一用户同一客户端只保留本次登录，其余有效token被踢出
		if (isOffline) {
			// Only tokens in status 1 are changed. Each one is set to 2 and its cache entry is
			// dropped, so queryByToken(token, true) cannot keep returning the old valid record.
			List<SysBaseUserTokenEntity> olds = tokenDao.getTokenByBaseUserIdAndLoginOrClientType(user.getId(),
					loginType, clientType);
			if (olds != null) {
				for (SysBaseUserTokenEntity old : olds) {
					if (old.getStatus() != null && old.getStatus() == STATUS_VALID) {
						tokenDao.setTokenStatusByToken(old.getToken(), STATUS_KICKED, now);
						AuthCacheUtils.removeTokenCache(old.getToken());
					}
				}
			}
		}
		// A caller may supply the token in tokenParams under "token"; when it is missing or blank,
		// a random UUID is used.
		String token = tokenParams == null ? null : ObjectUtils.toString(tokenParams.get("token"), (String) null);
		if (StringUtils.isBlank(token)) {
			token = IdUtils.getUuidByJdk(true);
		} else if (tokenDao.isTokenExist(token) > 0) {
			// 外部系统给定的token（如协同平台会话id）再次登录时替换旧记录
			tokenDao.deleteByToken(token);
			// An existing record with the same supplied token is deleted, and its cache entry
			// dropped, before the new save, so no second record for the token is left.
			AuthCacheUtils.removeTokenCache(token);
		}
		long expire = BaseSettingUtils.getClientAccessTokenExpire(clientType);
		SysBaseUserTokenEntity entity = new SysBaseUserTokenEntity();
		entity.setId(IdUtils.getUuidByJdk(true));
		entity.setToken(token);
		entity.setBaseUserId(user.getId());
		// A blank tenant on the user falls back to "1".
		entity.setTenantId(StringUtils.defaultIfBlank(user.getTenantId(), "1"));
		entity.setClientType(clientType);
		entity.setLoginType(loginType);
		entity.setLangType(langType);
		entity.setStatus(STATUS_VALID);
		entity.setExpireTime(new Date(now.getTime() + expire * 1000L));
		entity.setCdata(cdata);
		// pdata is taken from tokenParams only when the map is present.
		entity.setPdata(tokenParams == null ? null : ObjectUtils.toString(tokenParams.get("pdata"), (String) null));
		// extra is stored as a JSON string; a null map stores null.
		entity.setExtra(extra == null ? null : new ObjectMapper().writeValueAsString(extra));
		entity.setCreateTime(now);
		entity.setUpdateTime(now);
		tokenDao.save(entity);
		// expire is returned in seconds, the same figure that was used for the expire time.
		return R.ok().put("access_token", token).put("expire", expire);
	}

	@Override
	public SysBaseUserTokenEntity queryByToken(String token) throws Exception {
		// A blank token returns null without a database call.
		if (StringUtils.isBlank(token)) {
			return null;
		}
		return tokenDao.queryByToken(token);
	}

	/**
	 * useCache时先查缓存，缓存中无时查库并缓存到过期时间
	 */
	@Override
	public SysBaseUserTokenEntity queryByToken(String token, boolean useCache) throws Exception {
		// With no cache or a blank token, this goes straight to the database.
		if (!useCache || StringUtils.isBlank(token)) {
			return queryByToken(token);
		}
		SysBaseUserTokenEntity entity = AuthCacheUtils.getTokenCache(token);
		if (entity == null) {
			entity = queryByToken(token);
			// Only records that have an expire time are cached, so a record with a null expire
			// time is read from the database every time.
			if (entity != null && entity.getExpireTime() != null) {
				AuthCacheUtils.makeTokenCache(entity);
			}
		}
		return entity;
	}

	@Override
	public List<SysBaseUserTokenEntity> queryAllValidByBaseUserId(String baseUserId, String tenantId)
			throws Exception {
		// Passes the current time to the DAO together with user and tenant.
		return tokenDao.queryAllValidByBaseUserId(baseUserId, tenantId, new Date());
	}

	@Override
	public void resetTokenStatusByToken(SysBaseUserTokenEntity tokenEntity, int status, HttpServletRequest request)
			throws Exception {
		// Writes the status first and then drops the cached copy, so cached reads fall back to the
		// new row.
		tokenDao.setTokenStatusByToken(tokenEntity.getToken(), status, new Date());
		AuthCacheUtils.removeTokenCache(tokenEntity.getToken());
	}

	@Override
	public void deleteByToken(String token) throws Exception {
		// The same order: delete the row, then the cache entry.
		tokenDao.deleteByToken(token);
		AuthCacheUtils.removeTokenCache(token);
	}

	@Override
	public void deleteByToken(SysBaseUserTokenEntity tokenEntity) throws Exception {
		// Delegates to the string form, so the cache is cleared here too.
		deleteByToken(tokenEntity.getToken());
	}

	/**
	 * 被踢出（未过期）的token恢复有效
	 */
	@Override
	public R reconnect(String token, int clientStatus, HttpServletRequest request) throws Exception {
		// A blank token short-circuits to the error without a query.
		SysBaseUserTokenEntity tokenEntity = StringUtils.isBlank(token) ? null : tokenDao.queryDisableByToken(token);
		// A missing record, a null expire time or a passed expire time all return 40001, and the
		// record is left unchanged.
		if (tokenEntity == null || tokenEntity.getExpireTime() == null
				|| tokenEntity.getExpireTime().getTime() < System.currentTimeMillis()) {
			return ErrcodeUtil.getR(40001);
		}
		tokenDao.reconnect(token);
		// expire is the seconds left as read before reconnecting, cut down by integer division:
		// 1,800,500 ms left gives 1800.
		return R.ok().put("access_token", token).put("expire",
				(tokenEntity.getExpireTime().getTime() - System.currentTimeMillis()) / 1000L);
	}
}
