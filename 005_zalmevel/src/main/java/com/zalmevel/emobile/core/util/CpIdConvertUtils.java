package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.dao.CoreCacheDao;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 企业应用用户id转换
 */
public class CpIdConvertUtils {

	/**
	 * 企业应用用户id转基础用户id，无对应用户为null
	 */
	public static String userId2BaseUserId(String cpUserId, boolean useCache) throws Exception {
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
}
