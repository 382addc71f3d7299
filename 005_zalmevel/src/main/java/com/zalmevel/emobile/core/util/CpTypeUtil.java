/*
 * Translates a client-platform type code into the identifiers used by the per-platform
 * concurrent-online counters. The result can be a key string, a CommonCacheModule, or the same
 * module reached from a LicenseModule. getCpType works out that code for a user, from the client
 * type for type 1 users or from the cached corp record for type 6 users, so its result can go
 * straight into cpType2CommonCacheModule. getConcDominateCacheAllKeys then lists the base user ids
 * held under such a module, reading either a Redis list or the local cache keys. isSubAccount
 * separately decides whether a user is a sub-account, from the HRM record or the first linked
 * outside-system account.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.util.cache.BaseCacheUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.cp.entity.CpCorpEntity;
import com.zalmevel.emobile.module.cp.entity.CpUserAccountEntity;
import com.zalmevel.emobile.module.cp.entity.CpUserEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.license.constant.LicenseModule;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class CpTypeUtil {

	/**
	 * Each known code selects its own concurrency key, and any other code keeps the same key as
	 * -2, so the result is never null. For example, 23 gives the _fs key and 7 gives the _em key.
	 * The argument is unboxed, so a null code throws NullPointerException.
	 */
	public static String cpType2ModuleStr(Integer cpType) {
		String onlineuserModule = "emobile:common:concurrency_em";
		if (-2 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_em";
		} else if (-1 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_empc";
		} else if (0 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_mp";
		} else if (1 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_cp";
		} else if (2 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_dd";
		} else if (3 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_jl";
		} else if (4 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_lx";
		} else if (5 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_gzb";
		} else if (8 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_jdyzj";
		} else if (21 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_hfx";
		} else if (11 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_fxxk";
		} else if (22 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_welink";
		} else if (23 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_fs";
		} else if (24 == cpType.intValue()) {
			onlineuserModule = "emobile:common:concurrency_dg";
		}
		return onlineuserModule;
	}

	public static CommonCacheModule cpType2CommonCacheModule(Integer cpType) {
		// Covers the same codes as cpType2ModuleStr, but unknown codes (including 25) return null
		// instead of a default, so callers must handle null. A null argument throws, because
		// equals is called on it.
		if (cpType.equals(-2)) {
			return CommonCacheModule.CONCURRENCY_EM;
		} else if (cpType.equals(-1)) {
			return CommonCacheModule.CONCURRENCY_EMPC;
		} else if (cpType.equals(0)) {
			return CommonCacheModule.CONCURRENCY_MP;
		} else if (cpType.equals(1)) {
			return CommonCacheModule.CONCURRENCY_CP;
		} else if (cpType.equals(2)) {
			return CommonCacheModule.CONCURRENCY_DD;
		} else if (cpType.equals(3)) {
			return CommonCacheModule.CONCURRENCY_JL;
		} else if (cpType.equals(4)) {
			return CommonCacheModule.CONCURRENCY_LX;
		} else if (cpType.equals(5)) {
			return CommonCacheModule.CONCURRENCY_GZB;
		} else if (cpType.equals(8)) {
			return CommonCacheModule.CONCURRENCY_JDYZJ;
		} else if (cpType.equals(21)) {
			return CommonCacheModule.CONCURRENCY_HFX;
		} else if (cpType.equals(11)) {
			return CommonCacheModule.CONCURRENCY_FXXK;
		} else if (cpType.equals(22)) {
			return CommonCacheModule.CONCURRENCY_WELINK;
		} else if (cpType.equals(23)) {
			return CommonCacheModule.CONCURRENCY_FS;
		} else if (cpType.equals(24)) {
			return CommonCacheModule.CONCURRENCY_DG;
		} else if (cpType.equals(25)) {
			return null;
		}
		return null;
	}

	/**
	 * Maps license modules onto the same concurrency caches, with WL going to CONCURRENCY_WELINK.
	 * Any other module, or null, returns null.
	 */
	public static CommonCacheModule licenseModule2CommonCacheModule(LicenseModule module) {
		if (module == LicenseModule.EM) {
			return CommonCacheModule.CONCURRENCY_EM;
		} else if (module == LicenseModule.EMPC) {
			return CommonCacheModule.CONCURRENCY_EMPC;
		} else if (module == LicenseModule.MP) {
			return CommonCacheModule.CONCURRENCY_MP;
		} else if (module == LicenseModule.CP) {
			return CommonCacheModule.CONCURRENCY_CP;
		} else if (module == LicenseModule.DD) {
			return CommonCacheModule.CONCURRENCY_DD;
		} else if (module == LicenseModule.JL) {
			return CommonCacheModule.CONCURRENCY_JL;
		} else if (module == LicenseModule.LX) {
			return CommonCacheModule.CONCURRENCY_LX;
		} else if (module == LicenseModule.GZB) {
			return CommonCacheModule.CONCURRENCY_GZB;
		} else if (module == LicenseModule.JDYZJ) {
			return CommonCacheModule.CONCURRENCY_JDYZJ;
		} else if (module == LicenseModule.HFX) {
			return CommonCacheModule.CONCURRENCY_HFX;
		} else if (module == LicenseModule.FXXK) {
			return CommonCacheModule.CONCURRENCY_FXXK;
		} else if (module == LicenseModule.WL) {
			return CommonCacheModule.CONCURRENCY_WELINK;
		} else if (module == LicenseModule.FS) {
			return CommonCacheModule.CONCURRENCY_FS;
		} else if (module == LicenseModule.DG) {
			return CommonCacheModule.CONCURRENCY_DG;
		}
		return null;
	}

	/**
	 * 根据用户信息和客户端获取对应的CpType；
	 * 
	 * @param clientType
	 * @param baseUser
	 * @return
	 * @throws Exception
	 */
	public static Integer getCpType(int clientType, SysBaseUserEntity baseUser) throws Exception {
		Integer cpType = null;
		if (baseUser == null) {
			return cpType;
		}
		// Type 1 users get their code from the client type alone: 2, 3 or 6 gives -2, and 1 or 4
		// gives -1. Any other client type leaves the result null.
		if (new Integer(1).equals(baseUser.getUserType())) {
			if (clientType == 3 || clientType == 2
					|| clientType == 6) {
				cpType = -2;
			} else if (clientType == 1 || clientType == 4) {
				cpType = -1;
			}
		} else if (new Integer(6).equals(baseUser.getUserType())) {
			// Type 6 users take the code stored on their corp, found through two cache lookups. A
			// missing user or corp yields null, and user types other than 1 and 6 also yield null.
			CpUserEntity cpUser = CpCacheUtil.getUserCacheByBaseUserId(baseUser.getId(), true);
			if (cpUser != null) {
				CpCorpEntity cpCorp = CpCacheUtil.getCpCorpCache(cpUser.getCpCorpId(), true);// 根据企业id,从缓存中获得所属企业的详细信息
				if (cpCorp != null) {
					cpType = cpCorp.getCpType();
				}
			}
		}
		return cpType;
	}

	public static Set<String> getConcDominateCacheAllKeys(CommonCacheModule cacheModul) {
		Set<String> list = new HashSet<String>();
		if (cacheModul == null) {
			return list;
		}
		// With Redis, the module's members are kept as a list under the cache name. A null list
		// means nothing is stored and gives an empty set.
		if (BaseCacheUtils.isRedisEnabled()) {
			List<?> keys = CommonCacheUtils.getLCache(cacheModul.getCacheName());
			if (keys == null) {
				return list;
			}
			for (Object cacheKey : keys) {
				// Stored entries carry the cache name as a prefix, so a key "<name>:42" becomes
				// "42". Null entries become empty strings, and the set drops duplicates.
				String baseUserId = ObjectUtils.toString(cacheKey, "").trim().replace(cacheModul.getCacheName() + ":",
						"");
				list.add(baseUserId);
			}
		} else {
			// Without Redis, the ids come from the module's cache key names instead and are
			// stripped the same way.
			List<?> keys = CommonCacheUtils.getKeys(cacheModul);
			for (Object cacheKey : keys) {
				String baseUserId = ObjectUtils.toString(cacheKey, "").trim().replace(cacheModul.getCacheName() + ":",
						"");
				list.add(baseUserId);
			}
		}
		return list;
	}

	/**
	 * 是否是子账号
	 * 
	 * @param baseUser
	 * @return
	 * @throws Exception
	 */
	public static boolean isSubAccount(SysBaseUserEntity baseUser) throws Exception {
		// baseUser must not be null. A null or unrecognised user type means the user is not a
		// sub-account.
		if (baseUser.getUserType() != null) {
			if (baseUser.getUserType().intValue() == 1) {
				HrmUserEntity user = HrmCacheUtil.getUserCacheByBaseUserId(baseUser.getId(),
						"1", true);
				// A type 1 user is a sub-account when its HRM record names a non-blank main id.
				if (user != null && StringUtils.isNotBlank(user.getMainId())) {
					return true;
				}
			} else if (baseUser.getUserType().intValue() == 6) {
				// For type 6 users, only the first account linked to the configured outside system
				// is checked, and a non-blank outside sub-account marks the user as a sub-account.
				IntegrateOutsysInfoEntity info = IntegrateCacheUtil.getIntegrateOutsysInfoCache(true);
				if (info != null) {
					List<CpUserAccountEntity> accounts = CpIdConvertUtils
							.AuthOutsysIdAndBaseUserId2Account(baseUser.getId(), info.getId());
					if (accounts != null && accounts.size() > 0) {
						CpUserAccountEntity account = accounts.get(0);
						if (StringUtils.isNotBlank(account.getOutsysSubaccount())) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

}
