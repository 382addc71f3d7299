package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.dao.CoreCacheDao;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;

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

	/**
	 * 基础用户对应的人员id，无对应人员为null
	 */
	public static String userBaseUserId2Id(String baseUserId, String tenantId, boolean useCache) throws Exception {
		HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(baseUserId, tenantId, useCache);
		return hrmUser == null ? null : hrmUser.getId();
	}

	/**
	 * 人员在外部系统（outsysId）中的用户id，无关联为null
	 */
	public static String AuthHrmUserId2OutSysUserId(String outsysId, String hrmUserId, boolean useCache) throws Exception {
		if (StringUtils.isBlank(outsysId) || StringUtils.isBlank(hrmUserId)) {
			return null;
		}
		String key = "hrm_user_outsys_" + outsysId + "_" + hrmUserId;
		String outsysUserId = useCache ? (String) CommonCacheUtils.getCache(CommonCacheModule.DEFAULTCACHE, key) : null;
		if (outsysUserId == null) {
			outsysUserId = SpringApplicationContext.getBean(CoreCacheDao.class).queryOutsysUserIdByHrmUserId(outsysId, hrmUserId);
			if (outsysUserId != null) {
				CommonCacheUtils.makeCache(CommonCacheModule.DEFAULTCACHE, key, outsysUserId);
			}
		}
		return outsysUserId;
	}
}
