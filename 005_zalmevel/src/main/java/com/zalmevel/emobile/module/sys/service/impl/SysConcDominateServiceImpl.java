/*
 * Checks whether the system license allows login, and whether it includes a module for the
 * client's cpType, then records each admitted user in a Redis list per cache module.
 * hasEmobileLicenseRight is the base check and needs a license with at least one module.
 * hasLicenseRight runs it first and then looks for the module. doAccess runs hasLicenseRight with
 * the old client type only, then calls resetAccessCache. No license state is kept between calls:
 * getLicense reads it again each time.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.CpTypeUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.cache.CacheConfig;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.module.license.client.crypto.EmobileLicense;
import com.zalmevel.emobile.module.license.constant.LicenseModule;
import com.zalmevel.emobile.module.license.entity.LicenseEntity;
import com.zalmevel.emobile.module.license.entity.LicenseModuleEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysConcDominateService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 授权及并发控制：授权信息来自授权文件，无授权时拒绝登录
 */
@Service
public class SysConcDominateServiceImpl implements SysConcDominateService {

	protected Logger logger = LoggerFactory.getLogger(SysConcDominateServiceImpl.class);

	/**
	 * 系统未授权
	 */
	private static final int ERR_NO_LICENSE = 190;

	/**
	 * 当前客户端未授权
	 */
	private static final int ERR_NO_MODULE_LICENSE = 191;

	/**
	 * Any exception while reading the license is logged and becomes null, so callers treat a read
	 * failure the same as having no license.
	 */
	private LicenseEntity getLicense() {
		try {
			return EmobileLicense.getLicense();
		} catch (Exception e) {
			logger.error("获取授权license 错误 ：" + e.getMessage());
			return null;
		}
	}

	/**
	 * 授权中该模块的记录，无时为null
	 */
	private LicenseModuleEntity getLicenseModule(LicenseEntity license, LicenseModule module) {
		// Null at any level means "module not licensed" to callers, so no null check is needed
		// upstream.
		if (license == null || license.getModules() == null || module == null) {
			return null;
		}
		for (LicenseModuleEntity m : license.getModules()) {
			// Each entry's module value is parsed and compared by enum identity, and the first
			// match is returned.
			if (module == LicenseModule.parse(m.getModule())) {
				return m;
			}
		}
		return null;
	}

	@Override
	public R hasEmobileLicenseRight() {
		LicenseEntity license = getLicense();
		// A license whose module list is empty counts as no license and gives error 190, the same
		// as a missing file.
		if (license == null || license.getModules() == null || license.getModules().isEmpty()) {
			return ErrcodeUtil.getR(ERR_NO_LICENSE);
		}
		return R.ok();
	}

	@Override
	public R hasLicenseRight(Integer clientType, Integer clientTypeNew, SysBaseUserEntity user) throws Exception {
		R r = hasEmobileLicenseRight();
		if (r.getErrorCode() != 0) {
			return r;
		}
		// The new client type wins when present. For example, clientType 2 with clientTypeNew 6
		// resolves the cpType from 6, together with the user.
		Integer cpType = CpTypeUtil.getCpType(clientTypeNew != null ? clientTypeNew : clientType, user);
		// The license is read a second time here, because hasEmobileLicenseRight does not return
		// it.
		if (getLicenseModule(getLicense(), LicenseModule.valueOf(cpType)) == null) {
			return ErrcodeUtil.getR(ERR_NO_MODULE_LICENSE);
		}
		return R.ok();
	}

	@Override
	public R doAccess(Integer clientType, String accessToken, SysBaseUserEntity user) throws Exception {
		// clientTypeNew is passed as null, so the module check here depends only on clientType.
		R r = hasLicenseRight(clientType, null, user);
		if (r.getErrorCode() != 0) {
			return r;
		}
		// The user is recorded only after the license and module checks pass.
		resetAccessCache(clientType, accessToken, user);
		return R.ok();
	}

	/**
	 * 在线用户按授权模块记录在Redis列表（缓存名下，值为 缓存名:用户id）
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void resetAccessCache(Integer clientType, String accessToken, SysBaseUserEntity user) throws Exception {
		// Without a user or client type, nothing is recorded and no error is raised.
		if (user == null || clientType == null) {
			return;
		}
		CommonCacheModule module = CpTypeUtil.cpType2CommonCacheModule(CpTypeUtil.getCpType(clientType, user));
		// Recording is skipped when the cpType maps to no cache module or when the license lacks
		// that module.
		if (module == null || getLicenseModule(getLicense(), LicenseModule.valueOf(CpTypeUtil.getCpType(clientType, user))) == null) {
			return;
		}
		RedisTemplate<String, Object> redis = (RedisTemplate<String, Object>) SpringApplicationContext
				.getBean(CacheConfig.EMOBILE_REDIS_TEMPLATE);
		// The list entry is the cache name plus the user id. For example, cache name "name" and
		// user id "u1" give "name:u1".
		String entry = module.getCacheName() + ":" + user.getId();
		// Range 0 to -1 reads the whole Redis list, and the push happens only when the entry is
		// absent, so repeat logins by one user keep a single entry.
		List<Object> list = redis.opsForList().range(module.getCacheName(), 0, -1);
		if (list == null || !list.contains(entry)) {
			redis.opsForList().rightPush(module.getCacheName(), entry);
		}
	}
}
