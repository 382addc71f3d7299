/*
 * Reads tenant settings for the organization data source, person and login permissions, and client
 * themes, caching each result in its cache module. Each cached getter has a clear method that
 * removes the same keys after the settings change. Unlike HrmCacheUtil, empty lists and maps are
 * cached too, so an empty setting is not reread until it is cleared.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.setting.dao.SettingClientThemeDao;
import com.zalmevel.emobile.module.setting.dao.SettingHrmDataInterfaceDao;
import com.zalmevel.emobile.module.setting.dao.SettingHrmRightDao;
import com.zalmevel.emobile.module.setting.entity.SettingClientsetThemeBaseEntity;
import com.zalmevel.emobile.module.setting.entity.SettingHrmDataInterfaceEntity;
import com.zalmevel.emobile.module.setting.entity.SettingHrmRightBaseEntity;
import com.zalmevel.emobile.module.setting.entity.SettingHrmRightDataEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员/客户端设置
 */
public class HrmClientSettingUtil {

	/**
	 * 租户的人员组织数据来源设置，未设置为null
	 */
	public static SettingHrmDataInterfaceEntity getHrmDataInterface(String tenantId) throws Exception {
		// Not cached; each call queries the DAO.
		return SpringApplicationContext.getBean(SettingHrmDataInterfaceDao.class).queryByTenantId(tenantId);
	}

	/**
	 * 租户已启用的人员权限（权限基数据类型1）id，按优先级从高到低
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getAllHrmRightCache(String tenantId) throws Exception {
		// Cached under "all_"+tenantId in HRM_RIGHT_DATA; clearHrmRightCache removes this key.
		List<String> ids = (List<String>) CommonCacheUtils.getCache(CommonCacheModule.HRM_RIGHT_DATA, "all_" + tenantId);
		if (ids == null) {
			ids = new ArrayList<String>();
			for (SettingHrmRightBaseEntity rightBase : getRightDao().getRightBaseList(null, 1, null, 1, tenantId)) {
				ids.add(rightBase.getId());
			}
			CommonCacheUtils.makeCache(CommonCacheModule.HRM_RIGHT_DATA, "all_" + tenantId, ids);
		}
		return ids;
	}

	/**
	 * 一条权限的权限对象（target）及权限数据（data）
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, List<?>> getHrmRightCache(String rightBaseId) throws Exception {
		// The map has the keys "target" and "data", each holding the DAO's list for this right.
		// The entry is keyed by the right id alone.
		Map<String, List<?>> rightMap = (Map<String, List<?>>) CommonCacheUtils.getCache(CommonCacheModule.HRM_RIGHT_TARGET_DATA, rightBaseId);
		if (rightMap == null) {
			rightMap = new HashMap<String, List<?>>();
			rightMap.put("target", getRightDao().getRightTargetByRightBaseId(rightBaseId));
			rightMap.put("data", getRightDao().getRightDataByRightBaseId(rightBaseId));
			CommonCacheUtils.makeCache(CommonCacheModule.HRM_RIGHT_TARGET_DATA, rightBaseId, rightMap);
		}
		return rightMap;
	}

	/**
	 * Both entries are removed together, because the tenant's list and the single right's target
	 * and data are cached separately.
	 */
	public static void clearHrmRightCache(String rightBaseId, String tenantId) {
		CommonCacheUtils.removeCache(CommonCacheModule.HRM_RIGHT_TARGET_DATA, rightBaseId);
		CommonCacheUtils.removeCache(CommonCacheModule.HRM_RIGHT_DATA, "all_" + tenantId);
	}

	/**
	 * 租户已启用的登录权限（权限基数据类型2）中含该客户端类型权限数据的，权限对象及该客户端的权限数据已填入
	 */
	@SuppressWarnings("unchecked")
	public static List<SettingHrmRightBaseEntity> getLoginRightDataCache(int clientType, String tenantId) throws Exception {
		// There is one entry per tenant and client type, e.g. "login_t1_2";
		// clearLoginRightDataCache drops all client types of a tenant at once.
		String key = "login_" + tenantId + "_" + clientType;
		List<SettingHrmRightBaseEntity> rights = (List<SettingHrmRightBaseEntity>) CommonCacheUtils.getCache(CommonCacheModule.HRM_RIGHT_DATA, key);
		if (rights == null) {
			rights = new ArrayList<SettingHrmRightBaseEntity>();
			for (SettingHrmRightBaseEntity rightBase : getRightDao().getRightBaseList(null, 1, null, 2, tenantId)) {
				List<SettingHrmRightDataEntity> clientData = new ArrayList<SettingHrmRightDataEntity>();
				for (SettingHrmRightDataEntity data : getRightDao().getRightDataByRightBaseId(rightBase.getId())) {
					// The null check avoids unboxing a null rightType. Data of other client types
					// is left out, and a right with no data of this type is not returned at all.
					if (data.getRightType() != null && data.getRightType() == clientType) {
						clientData.add(data);
					}
				}
				if (!clientData.isEmpty()) {
					// The entity returned by the DAO is filled with the filtered data and its
					// targets before caching, so callers read rightList and targetList from the
					// cached objects.
					rightBase.setRightList(clientData);
					rightBase.setTargetList(getRightDao().getRightTargetByRightBaseId(rightBase.getId()));
					rights.add(rightBase);
				}
			}
			CommonCacheUtils.makeCache(CommonCacheModule.HRM_RIGHT_DATA, key, rights);
		}
		return rights;
	}

	public static void clearLoginRightDataCache(String tenantId) {
		for (String key : CommonCacheUtils.getKeys(CommonCacheModule.HRM_RIGHT_DATA)) {
			// The trailing "_" keeps tenant "1" from matching "login_12_...". The part from the
			// last "login_" on matches the key as written by getLoginRightDataCache.
			if (key.contains("login_" + tenantId + "_")) {
				CommonCacheUtils.removeCache(CommonCacheModule.HRM_RIGHT_DATA, key.substring(key.lastIndexOf("login_")));
			}
		}
	}

	/**
	 * 租户某客户端类型（1移动APP 2PC客户端 3web）的主题（未删除的），按排序
	 */
	@SuppressWarnings("unchecked")
	public static List<SettingClientsetThemeBaseEntity> getClientThemeBaseByClientType(Integer clientType, String tenantId) throws Exception {
		// An Integer clientType prints the same as the int in clearClientThemeBaseByClientType, so
		// both build "tenant_t1_1" for the same tenant and type.
		String key = "tenant_" + tenantId + "_" + clientType;
		List<SettingClientsetThemeBaseEntity> themes = (List<SettingClientsetThemeBaseEntity>) CommonCacheUtils.getCache(CommonCacheModule.SYS_DEFINE_THEME, key);
		if (themes == null) {
			themes = SpringApplicationContext.getBean(SettingClientThemeDao.class).getClientThemeBaseByClientTypeAndTenantId(clientType, tenantId);
			CommonCacheUtils.makeCache(CommonCacheModule.SYS_DEFINE_THEME, key, themes);
		}
		return themes;
	}

	public static void clearClientThemeBaseByClientType(int clientType, String tenantId) {
		CommonCacheUtils.removeCache(CommonCacheModule.SYS_DEFINE_THEME, "tenant_" + tenantId + "_" + clientType);
	}

	private static SettingHrmRightDao getRightDao() {
		return SpringApplicationContext.getBean(SettingHrmRightDao.class);
	}
}
