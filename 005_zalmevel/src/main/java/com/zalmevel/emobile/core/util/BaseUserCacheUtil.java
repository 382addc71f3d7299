/*
 * Resolves base user records through up to three layers in order: an in-memory Ehcache store, the
 * shared cache in CommonCacheUtils, then SysBaseUserDao taken from the Spring context. Each record
 * found is written back into the layers above it. The four-argument getBaseUserCache does the
 * work, and the other lookups convert foreign ids or loop over lists and call it or the DAO's
 * batch query. Status 3 marks a deleted user, who is hidden unless allowDel is set. Tenant and
 * current-user lookups sit alongside.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.sys.dao.SysBaseUserDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysTenantEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;

/**
 * 基础用户缓存工具
 */
public class BaseUserCacheUtil {

    public static SysBaseUserEntity getBaseUserCache(String baseUserId, boolean allowDel, boolean useCache, boolean useMemory)
            throws Exception {

        // Blank ids and the literal string "undefined" return null before any cache or database
        // access.
        if (StringUtils.isBlank(baseUserId) || "undefined".equals(baseUserId)) {
            return null;
        }

        // The memory layer comes first; a hit here is returned or rejected directly without
        // consulting the other layers.
        SysBaseUserEntity user = useMemory ? EhcacheDataCache.getBaseUserCache(CommonCacheModule.BASEUSER_INFO, baseUserId) : null;
        if (user != null) {
            if (allowDel) {
                return user;//如果允许删除用户
            } else if (user.getStatus() != 3) {    //如果不允许删除用户并且用户未被删除
                return user;
            } else {
                return null;
            }
        }

        // The shared cache comes next; useCache=false skips it, and a miss falls through to the
        // database.
        user = useCache ? (SysBaseUserEntity) CommonCacheUtils.getCache(CommonCacheModule.BASEUSER_INFO, baseUserId) : null;
        if (user == null) {
            //from db，仅特定格式的id才查询数据库
            if (RegexUtil.isDigits(baseUserId)
                    || baseUserId.startsWith("a_")
                    || "ding".equals(baseUserId)
                    || "group_notice".equals(baseUserId)
                    || baseUserId.startsWith("s_assist")
                    || baseUserId.startsWith("s_phone_")
                    || baseUserId.startsWith("s_notice_")
                    || baseUserId.startsWith("s_msg_")
                    || baseUserId.endsWith("separation")
                ) {
                user = getSysBaseUserDao().queryById(baseUserId);
            }
            if (user != null) {
                // Stored under the entity's own id; deleted users are cached too, because the
                // status filter comes after this step.
                CommonCacheUtils.makeCache(CommonCacheModule.BASEUSER_INFO, user.getId(), user);
            }
        }
        //不允许删除用户时，已删除的用户返回null
        if (user != null && !allowDel && user.getStatus() == 3) {
            return null;
        }
        // Memory is refreshed only when both layers are enabled, which also covers records just
        // loaded from the shared cache or the database.
        if (useCache && useMemory) {
            EhcacheDataCache.setBaseUserCache(CommonCacheModule.BASEUSER_INFO, user);
        }
        return user;
    }

    public static SysBaseUserEntity getBaseUserCache(String baseUserId, boolean allowDel, boolean useCache)
            throws Exception {
        // Memory use follows useCache.
        return getBaseUserCache(baseUserId, allowDel, useCache, useCache);
    }

    /**
     * 获取基础用户信息(不含已经删除的用户),（一次缓存）
     *
     * @param baseUserId
     * @param useCache
     * @return
     * @throws Exception
     */
    public static SysBaseUserEntity getBaseUserCache(String baseUserId, boolean useCache) throws Exception {
        // Excludes deleted users; both cache layers follow useCache.
        return getBaseUserCache(baseUserId, false, useCache, useCache);
    }

    /**
     * @param hrmUserId EMP userid
     * @param useCache
     * @return
     */
    public static SysBaseUserEntity getBaseUserCacheByHrmUserId(String hrmUserId, boolean useCache) throws Exception {
        if (StringUtils.isBlank(hrmUserId)) {
            return null;
        }
        // Converts the id first with the same useCache flag; here the memory layer is always
        // consulted and deleted users are excluded.
        String baseUserId = HrmIdConvertUtils.userId2BaseUserId(hrmUserId, useCache);
        return getBaseUserCache(baseUserId, false, useCache, true);
    }

    /**
     * @param cpUserId 企微userid
     * @param useCache
     * @return
     */
    public static SysBaseUserEntity getBaseUserCacheByCpUserId(String cpUserId, boolean useCache) throws Exception {
        if (StringUtils.isBlank(cpUserId)) {
            return null;
        }
        // Same pattern as the lookup above, with the id converted by CpIdConvertUtils.
        String baseUserId = CpIdConvertUtils.userId2BaseUserId(cpUserId, useCache);
        return getBaseUserCache(baseUserId, false, useCache, true);
    }

    public static String baseUserId2BaseUserName(String baseUserId, boolean useCache) throws Exception {

        String userName = "";
        // allowDel is true, so the names of deleted users still resolve; an unknown id yields ""
        // rather than null.
        SysBaseUserEntity baseUser = getBaseUserCache(baseUserId, true, useCache, true);

        if (baseUser != null) {
            userName = baseUser.getUserName();
        }
        return userName;
    }

    /**
     * 根据基础用户id列表获取基础用户信息列表
     *
     * @param baseUserIdList
     * @return
     */
    public static List<SysBaseUserEntity> getBaseUserListCache(List<String> baseUserIdList, boolean useCache) throws Exception {
        // Null or empty input returns null, not an empty list.
        if (baseUserIdList == null || baseUserIdList.size() < 1) {
            return null;
        }
        SysBaseUserEntity user = null;
        List<SysBaseUserEntity> list = new ArrayList<SysBaseUserEntity>();
        // Misses go into a set, so repeated ids are queried only once, in a single batch call.
        Set<String> unexistSet = new HashSet<String>();
        for (String baseUserId : baseUserIdList) {
            user = null;
            if (useCache) {
                user = (SysBaseUserEntity) CommonCacheUtils.getCache(CommonCacheModule.BASEUSER_INFO, baseUserId);
            }
            if (user == null) {
                unexistSet.add(baseUserId);
            } else {
                list.add(user);
            }
        }
        //执行一次数据库
        if (unexistSet.size() > 0) {
            List<SysBaseUserEntity> baseuserlist = getSysBaseUserDao().getBaseUserListByBaseUserIds(new ArrayList<String>(unexistSet));
            // Cache hits come first and database rows follow, so the result order need not match
            // the input; unlike the single lookup, the memory layer and the deleted-status filter
            // are not applied.
            list.addAll(baseuserlist);
            if (baseuserlist != null && baseuserlist.size() > 0) {
                if (useCache) {
                    for (SysBaseUserEntity baseUser : baseuserlist) {
                        if (baseUser != null) {
                            CommonCacheUtils.makeCache(CommonCacheModule.BASEUSER_INFO, baseUser.getId(), baseUser);
                        }
                    }
                }
            }

        }
        return list;
    }

    /**
     * 加载到缓存的用户列表
     *
     * @param useCache
     * @return
     */
    public static List<SysBaseUserEntity> getSysBaseUserInfoListCache(boolean useCache) throws Exception {

        List<SysBaseUserEntity> userInfoList = new ArrayList<SysBaseUserEntity>();
        // The full id list is cached under the fixed key "sys_baseuser_ids"; a cache miss or
        // useCache=false reads it from the database.
        List<String> userInfoIds = useCache ? (List<String>) CommonCacheUtils.getCache(CommonCacheModule.SYS_BASEUSERS, "sys_baseuser_ids") : null;

        if (userInfoIds == null) {
            userInfoIds = getSysBaseUserDao().getSysBaseUserInfoIdList();
        }

        if (userInfoIds != null) {
            // The list is written back on every call, even when it came from the cache or useCache
            // is false.
            CommonCacheUtils.makeCache(CommonCacheModule.SYS_BASEUSERS, "sys_baseuser_ids", userInfoIds);

            for (String id : userInfoIds) {
                // Each id goes through the single lookup, so deleted users are dropped and missing
                // ones are skipped.
                SysBaseUserEntity user = BaseUserCacheUtil.getBaseUserCache(id, false, useCache, true);
                if (user != null) {
                    userInfoList.add(user);
                }
            }
        }

        return userInfoList;
    }

    public static void clearBaseUserCache(String baseUserId) {
        CommonCacheUtils.removeCache(CommonCacheModule.BASEUSER_INFO, baseUserId);
    }

    public static List<String> getMyJoinTenantIds(String baseUserId, boolean useCache) throws Exception {
        // Returns the single tenant id "1" whatever the arguments.
        List<String> tenantIds = new ArrayList<String>(1);
        tenantIds.add("1");
        return tenantIds;
    }

    public static List<SysTenantEntity> getMyJoinTenants(String baseUserId, boolean useCache) throws Exception {
        List<String> tenantidlist = getMyJoinTenantIds(baseUserId, useCache);
        List<SysTenantEntity> tenants = new ArrayList<SysTenantEntity>();
        for (String tenantId : tenantidlist) {
            // Tenants that are not found are skipped.
            SysTenantEntity tenant = TenantCacheUtil.getTenantCache(tenantId, useCache);
            if (tenant != null) {
                tenants.add(tenant);
            }
        }
        return tenants;
    }

    private static SysBaseUserDao getSysBaseUserDao() {
        // Looked up from the Spring context on each call, since this class has no injected fields.
        return SpringApplicationContext.getBean(SysBaseUserDao.class);
    }

    /**
     * 获取当前登录用户信息
     *
     * @return
     */
    public static SysBaseUserEntity getCurrentBaseUser() {
        // 获取登录用户
        try {
            // The token service is asked first, with a null argument; if it finds no user, the
            // Shiro subject's principal is used. Any exception, including a principal of another
            // type failing the cast, yields null.
            SysBaseUserEntity user = SpringApplicationContext.getBean(SysBaseUserTokenService.class).queryCurrentBaseUser(null);
            if (user == null) {
                user = (SysBaseUserEntity) SecurityUtils.getSubject().getPrincipal();
            }
            return user;
        } catch (Exception e) {
            return null;
        }
    }

}
