/*
 * Looks up enterprise users and corps by id, first in the shared default cache and then through
 * the DAOs. Each of the three methods builds its key under the "cp_" prefix, checks the cache, and
 * on a miss queries the database and stores the found entity. With useCache false the cache read
 * is skipped, but a found row still overwrites the cached entry, so that flag also refreshes the
 * cache. Null results are never cached, so an unknown id reaches the database on every call.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.cp.dao.CpCorpDao;
import com.zalmevel.emobile.module.cp.dao.CpUserDao;
import com.zalmevel.emobile.module.cp.entity.CpCorpEntity;
import com.zalmevel.emobile.module.cp.entity.CpUserEntity;

import org.apache.commons.lang3.StringUtils;

/**
 * 企业号人员、企业缓存
 */
public class CpCacheUtil {

	private static final String PREFIX = "cp_";

	/**
	 * A blank id returns null without reading the cache or the database. For id "42", the key is
	 * "cp_user_42".
	 */
	public static CpUserEntity getUserCacheById(String id, boolean useCache) throws Exception {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		String key = PREFIX + "user_" + id;
		// The cast assumes that only CpUserEntity values are stored under "cp_user_" keys.
		CpUserEntity user = useCache ? (CpUserEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, key) : null;
		if (user == null) {
			user = SpringApplicationContext.getBean(CpUserDao.class).queryObject(id);
			if (user != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, key, user);
			}
		}
		return user;
	}

	/**
	 * For base user "7", the key is "cp_user_base_7", separate from the entry keyed by the user's
	 * own id. After a change, both entries may need removing.
	 */
	public static CpUserEntity getUserCacheByBaseUserId(String baseUserId, boolean useCache) throws Exception {
		if (StringUtils.isBlank(baseUserId)) {
			return null;
		}
		String key = PREFIX + "user_base_" + baseUserId;
		CpUserEntity user = useCache ? (CpUserEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, key) : null;
		if (user == null) {
			user = SpringApplicationContext.getBean(CpUserDao.class).queryByBaseUserId(baseUserId);
			if (user != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, key, user);
			}
		}
		return user;
	}

	public static CpCorpEntity getCpCorpCache(String cpCorpId, boolean useCache) throws Exception {
		if (StringUtils.isBlank(cpCorpId)) {
			return null;
		}
		// For corp "9", the key is "cp_corp_9". The same blank-id and no-null-caching rules apply
		// here as for users.
		String key = PREFIX + "corp_" + cpCorpId;
		CpCorpEntity corp = useCache ? (CpCorpEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, key) : null;
		if (corp == null) {
			corp = SpringApplicationContext.getBean(CpCorpDao.class).queryObject(cpCorpId);
			if (corp != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, key, corp);
			}
		}
		return corp;
	}
}
