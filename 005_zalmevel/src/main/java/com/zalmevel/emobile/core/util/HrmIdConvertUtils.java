/*
 * Converts between organization user ids, base user ids, open ids, names and outside-system ids,
 * and does the same for departments and tags. Most conversions load the entity through
 * HrmCacheUtil and read one field, so they share its cache and its useCache behaviour. The two
 * mappings that have no entity are cached here in the default cache under "hrm_" keys, which
 * HrmCacheUtil.clearHrmCache also removes. The batch methods convert list items one at a time.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.dao.CoreCacheDao;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmDeptEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmTagEntity;

import java.util.ArrayList;
import java.util.List;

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
		// As in HrmCacheUtil, useCache false skips the read but the loaded value is still written,
		// and a missing mapping is not cached.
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
		// A blank baseUserId gives null without a query, because HrmCacheUtil returns null before
		// querying.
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
		// There is one entry per outside system and user, e.g. "hrm_user_outsys_s1_42".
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

	public static String userBaseUserId2OpenId(String baseUserId, String tenantId, boolean useCache) throws Exception {
		HrmUserEntity user = HrmCacheUtil.getUserCacheByBaseUserId(baseUserId, tenantId, useCache);
		return user == null ? null : user.getOpenId();
	}

	public static String userId2OpenId(String hrmUserId, String tenantId, boolean useCache) throws Exception {
		HrmUserEntity user = HrmCacheUtil.getUserCacheById(hrmUserId, useCache);
		return user == null ? null : user.getOpenId();
	}

	public static String userId2Name(String hrmUserId, boolean useCache) throws Exception {
		HrmUserEntity user = HrmCacheUtil.getUserCacheById(hrmUserId, useCache);
		return user == null ? null : user.getUserName();
	}

	public static Long deptId2OpenId(String deptId, String tenantId, boolean useCache) throws Exception {
		HrmDeptEntity dept = HrmCacheUtil.getDeptCacheById(deptId, useCache);
		return dept == null ? null : dept.getOpenId();
	}

	public static String deptOpenId2Name(Long deptOpenId, String tenantId, boolean useCache) throws Exception {
		HrmDeptEntity dept = HrmCacheUtil.getDeptCacheByOpenId(deptOpenId, tenantId, useCache);
		return dept == null ? null : dept.getDeptName();
	}

	public static Integer tagId2OpenId(String tagId, String tenantId, boolean useCache) throws Exception {
		HrmTagEntity tag = HrmCacheUtil.getTagCacheById(tagId, useCache);
		return tag == null ? null : tag.getOpenId();
	}

	public static String tagId2Name(String tagId, String tenantId, boolean useCache) throws Exception {
		HrmTagEntity tag = HrmCacheUtil.getTagCacheById(tagId, useCache);
		return tag == null ? null : tag.getTagName();
	}

	/**
	 * 以下批量转换跳过无对应的id
	 */
	public static List<String> batchUserOpenId2Id(List<String> openIds, String tenantId, boolean useCache) throws Exception {
		List<String> ids = new ArrayList<String>();
		// Input order is kept, and duplicates in the input give duplicates in the result. Null or
		// blank open ids are skipped, because the lookup returns null for them.
		for (String openId : openIds) {
			HrmUserEntity user = HrmCacheUtil.getUserCacheByOpenId(openId, tenantId, useCache);
			if (user != null) {
				ids.add(user.getId());
			}
		}
		return ids;
	}

	public static List<String> batchDeptOpenId2Id(List<Long> openIds, String tenantId, boolean useCache) throws Exception {
		List<String> ids = new ArrayList<String>();
		// A null open id is skipped the same way, through the null check in HrmCacheUtil.
		for (Long openId : openIds) {
			HrmDeptEntity dept = HrmCacheUtil.getDeptCacheByOpenId(openId, tenantId, useCache);
			if (dept != null) {
				ids.add(dept.getId());
			}
		}
		return ids;
	}

	public static List<String> batchTagOpenId2Id(List<Integer> openIds, String tenantId, boolean useCache) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (Integer openId : openIds) {
			// Null tag open ids are skipped the same way.
			HrmTagEntity tag = HrmCacheUtil.getTagCacheByOpenId(openId, tenantId, useCache);
			if (tag != null) {
				ids.add(tag.getId());
			}
		}
		return ids;
	}

	public static List<Long> batchDeptId2OpenId(List<String> deptIds, boolean useCache) throws Exception {
		List<Long> openIds = new ArrayList<Long>();
		for (String deptId : deptIds) {
			HrmDeptEntity dept = HrmCacheUtil.getDeptCacheById(deptId, useCache);
			// A department without an open id is also skipped, so the result can be shorter than
			// the input.
			if (dept != null && dept.getOpenId() != null) {
				openIds.add(dept.getOpenId());
			}
		}
		return openIds;
	}
}
