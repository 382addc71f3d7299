/*
 * Looks up tenant records by id through a read-through cache. getTenantCache first checks the
 * default cache module under "tenant_" plus the id, queries CoreCacheDao on a miss, and stores any
 * record it finds. The name and corp-id helpers build on that lookup.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.dao.CoreCacheDao;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysTenantEntity;

import org.apache.commons.lang3.StringUtils;

/**
 * 租户缓存
 */
public class TenantCacheUtil {

	public static SysTenantEntity getTenantCache(String tenantId, boolean useCache) throws Exception {
		if (StringUtils.isBlank(tenantId)) {
			return null;
		}
		// When useCache is false the cache read is skipped, but a database hit is still written
		// back, so the call refreshes the cached copy.
		SysTenantEntity tenant = useCache ? (SysTenantEntity) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, "tenant_" + tenantId) : null;
		if (tenant == null) {
			tenant = SpringApplicationContext.getBean(CoreCacheDao.class).queryTenantById(tenantId);
			// An unknown tenant is not cached, so each lookup for that id goes to the database.
			if (tenant != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, "tenant_" + tenantId, tenant);
			}
		}
		return tenant;
	}

	public static String getTenantName(String tenantId, boolean useCache) throws Exception {
		SysTenantEntity tenant = getTenantCache(tenantId, useCache);
		// A blank or unknown id gives "" here, while tenantId2CorpId gives null for the same
		// input.
		return tenant == null ? "" : tenant.getTenantName();
	}

	public static String tenantId2CorpId(String tenantId, boolean useCache) throws Exception {
		SysTenantEntity tenant = getTenantCache(tenantId, useCache);
		return tenant == null ? null : tenant.getCorpId();
	}
}
