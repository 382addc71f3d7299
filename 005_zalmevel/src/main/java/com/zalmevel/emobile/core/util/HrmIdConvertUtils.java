package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.dao.CoreCacheDao;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 人员id转换
 */
public class HrmIdConvertUtils {

	/**
	 * 人员id转基础用户id，无对应用户为null
	 */
	public static String userId2BaseUserId(String hrmUserId, boolean useCache) throws Exception {
		if (StringUtils.isBlank(hrmUserId)) {
			return null;
		}
		String key = "hrm_user_base_user_" + hrmUserId;
		String baseUserId = useCache ? (String) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, key) : null;
		if (baseUserId == null) {
			baseUserId = SpringApplicationContext.getBean(CoreCacheDao.class).queryBaseUserIdByHrmUserId(hrmUserId);
			if (baseUserId != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, key, baseUserId);
			}
		}
		return baseUserId;
	}
}
