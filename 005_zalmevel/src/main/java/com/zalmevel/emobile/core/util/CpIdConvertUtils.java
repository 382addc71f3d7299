/*
 * Converts between enterprise-app user ids, base user ids and the accounts linked in external
 * systems. userId2BaseUserId reads through the default cache under "cp_user_base_user_<id>".
 * userBaseUserId2OpenId reuses CpCacheUtil's cached lookup by base user. The account lookup goes
 * straight to the DAO. clearAuthFieldConvertCache removes the cached mapping so the next
 * conversion reads the database again.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.dao.CoreCacheDao;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.cp.dao.CpUserSyncDao;
import com.zalmevel.emobile.module.cp.entity.CpUserAccountEntity;
import com.zalmevel.emobile.module.cp.entity.CpUserEntity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 企业应用用户id转换
 */
public class CpIdConvertUtils {

	/**
	 * 企业应用用户id转基础用户id，无对应用户为null
	 */
	public static String userId2BaseUserId(String cpUserId, boolean useCache) throws Exception {
		// A blank id gives null without touching the cache. A missing mapping also gives null and
		// is not cached, so it is looked up again on the next call.
		if (StringUtils.isBlank(cpUserId)) {
			return null;
		}
		String key = "cp_user_base_user_" + cpUserId;
		String baseUserId = useCache ? (String) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, key) : null;
		if (baseUserId == null) {
			baseUserId = SpringApplicationContext.getBean(CoreCacheDao.class).queryBaseUserIdByCpUserId(cpUserId);
			if (baseUserId != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, key, baseUserId);
			}
		}
		return baseUserId;
	}

	/**
	 * 基础用户在集成系统中关联的账号
	 */
	public static List<CpUserAccountEntity> AuthOutsysIdAndBaseUserId2Account(String baseUserId, String outsysId) throws Exception {
		// Both ids are passed to the DAO unchecked, and the result is never cached.
		return SpringApplicationContext.getBean(CpUserSyncDao.class).getCpUserAccountByBaseUserIdAndOutsysId(baseUserId, outsysId);
	}

	/**
	 * 基础用户对应的企业应用人员id，无对应人员为null
	 */
	public static String userBaseUserId2OpenId(String baseUserId, boolean useCache) throws Exception {
		CpUserEntity cpUser = CpCacheUtil.getUserCacheByBaseUserId(baseUserId, useCache);
		// Both a blank baseUserId and an unknown user end here as null.
		return cpUser == null ? null : cpUser.getOpenUserId();
	}

	/**
	 * 成员与集成系统账号的关联变化后，清除该成员的id转换缓存
	 */
	public static void clearAuthFieldConvertCache(String cpCorpId, String outsysId, String cpUserId, String outsysUserId, String mobile) {
		// Of the five arguments, only cpUserId forms the removed key. The "cp_user_" entries kept
		// by CpCacheUtil stay in place.
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, "cp_user_base_user_" + cpUserId);
	}
}
