/*
 * Looks up users, departments and tags through HrmDao and caches single-entity lookups in the
 * default cache under keys starting "hrm_". Each cached getter goes through cached(). It reads the
 * cache only when useCache is true but always writes a freshly loaded non-null value back, so
 * passing false refreshes the entry. List queries go to the DAO directly, and clearHrmCache drops
 * every "hrm_" key in the default cache.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.hrm.dao.HrmDao;
import com.zalmevel.emobile.module.hrm.entity.HrmDeptEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmTagEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmTagUserEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 人员组织缓存（Redis），同步后调用clearHrmCache
 */
public class HrmCacheUtil {

	private static final String PREFIX = "hrm_";

	private static HrmDao getDao() {
		return SpringApplicationContext.getBean(HrmDao.class);
	}

	@SuppressWarnings("unchecked")
	private static <T> T cached(String key, boolean useCache, java.util.concurrent.Callable<T> loader) throws Exception {
		if (useCache) {
			T value = (T) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, PREFIX + key);
			if (value != null) {
				return value;
			}
		}
		T value = loader.call();
		if (value != null) {
			CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, PREFIX + key, value);
		}
		return value;
	}

	public static HrmUserEntity getUserCacheByBaseUserId(String baseUserId, String tenantId, boolean useCache) throws Exception {
		if (StringUtils.isBlank(baseUserId)) {
			return null;
		}
		// Keys for baseUserId and openId lookups include the tenant, while lookups by primary id
		// do not. For example, "hrm_user_base_t1_u9" versus "hrm_user_42".
		return cached("user_base_" + tenantId + "_" + baseUserId, useCache, () -> getDao().getUserByBaseUserId(baseUserId, tenantId));
	}

	public static HrmUserEntity getUserCacheById(String id, boolean useCache) throws Exception {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		return cached("user_" + id, useCache, () -> getDao().getUserById(id));
	}

	public static HrmUserEntity getUserCacheByOpenId(String openId, String tenantId, boolean useCache) throws Exception {
		if (StringUtils.isBlank(openId)) {
			return null;
		}
		return cached("user_open_" + tenantId + "_" + openId, useCache, () -> getDao().getUserByOpenId(openId, tenantId));
	}

	public static HrmDeptEntity getDeptCacheById(String id, boolean useCache) throws Exception {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		return cached("dept_" + id, useCache, () -> getDao().getDeptById(id));
	}

	public static HrmTagEntity getTagCacheByOpenId(Integer openId, String tenantId, boolean useCache) throws Exception {
		if (openId == null) {
			return null;
		}
		return cached("tag_open_" + tenantId + "_" + openId, useCache, () -> getDao().getTagByOpenId(openId, tenantId));
	}

	public static HrmDeptEntity getDeptCacheByOpenId(Long openId, String tenantId, boolean useCache) throws Exception {
		if (openId == null) {
			return null;
		}
		return cached("dept_open_" + tenantId + "_" + openId, useCache, () -> getDao().getDeptByOpenId(openId, tenantId));
	}

	public static HrmTagEntity getTagCacheById(String id, boolean useCache) throws Exception {
		if (StringUtils.isBlank(id)) {
			return null;
		}
		return cached("tag_" + id, useCache, () -> getDao().getTagById(id));
	}

	/**
	 * 人员所在部门id（无部门时为空列表）
	 */
	public static List<String> getMyDeptDataIdCache(String hrmUserId, String tenantId, boolean useCache) throws Exception {
		// The list holds at most one id, the user's deptId. It is empty when the user is unknown
		// or has no department.
		List<String> depts = new ArrayList<String>();
		HrmUserEntity user = getUserCacheById(hrmUserId, useCache);
		if (user != null && StringUtils.isNotBlank(user.getDeptId())) {
			depts.add(user.getDeptId());
		}
		return depts;
	}

	/**
	 * 直接下级人员id
	 */
	public static List<String> subordinate(String hrmUserId, String tenantId) throws Exception {
		List<String> ids = new ArrayList<String>();
		// Not cached; each call queries the users by manager id again.
		for (HrmUserEntity user : getDao().getUsersByManagerId(hrmUserId, tenantId)) {
			ids.add(user.getId());
		}
		return ids;
	}

	/**
	 * 标签成员（按标签主键）
	 */
	public static List<HrmTagUserEntity> getTagUsersByPkIds(List<String> tagIds) throws Exception {
		// A null or empty id list returns a new empty list without touching the DAO.
		if (tagIds == null || tagIds.isEmpty()) {
			return new ArrayList<HrmTagUserEntity>();
		}
		return getDao().getTagUsersByTagIds(tagIds);
	}

	public static List<HrmUserEntity> getAllHrmUserList() {
		return getDao().getAllUsers();
	}

	public static void clearHrmCache() {
		// Keys are matched in their stored "cacheName:hrm_..." form, and the substring keeps the
		// part from "hrm_" on, the same form the getters pass to makeCache. For example,
		// "<cacheName>:hrm_user_42" is removed as "hrm_user_42". The keys written by
		// HrmIdConvertUtils also start with "hrm_", so they are cleared too.
		String prefix = CommonCacheModule.DEFAULTCACHE.getCacheName() + ":" + PREFIX;
		for (String key : CommonCacheUtils.getKeys(CommonCacheModule.DEFAULTCACHE)) {
			if (key.startsWith(prefix)) {
				CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, key.substring(prefix.length() - PREFIX.length()));
			}
		}
	}
}
