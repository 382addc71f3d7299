/*
 * Manages the messaging settings, the audience lists built on them and the rule records tied to
 * those lists, and answers client questions about what a user is allowed to do. Admin methods
 * convert open ids from request objects into internal ids. They then either replace a tenant's
 * create-group, push or ding audience rows, or write group-size, chat-file and upload rules
 * together with their right targets. Each admin write then drops the matching cache entry. Client
 * methods read the cached setting and rules, test whether the user is in each audience and pick
 * the winning rule by priority, falling back to the general setting. All audience and target rows
 * share one type code scheme: 1 user, 2 party list, 3 tag, 4 dept list.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.api.service.impl.AbstractBaseServiceImpl;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.core.util.HrmIdConvertUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmDeptService;
import com.zalmevel.emobile.module.hrm.service.HrmTagService;
import com.zalmevel.emobile.module.hrm.service.HrmUserService;
import com.zalmevel.emobile.module.setting.dao.SettingHrmRightDao;
import com.zalmevel.emobile.module.setting.entity.SettingHrmRightTargetEntity;
import com.zalmevel.emobile.module.setting.service.SettingHrmRightService;
import com.zalmevel.emobile.module.sys.dao.SysMsgSettingDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysChatFileLimitEntity;
import com.zalmevel.emobile.module.sys.entity.SysCreateViewEntity;
import com.zalmevel.emobile.module.sys.entity.SysFileuploadLimitEntity;
import com.zalmevel.emobile.module.sys.entity.SysGroupNumberLimitEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgCreateDingViewEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgCreateGroupViewEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgPushViewEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingExtEntity;
import com.zalmevel.emobile.module.sys.service.SysMsgSettingService;
import com.zalmevel.emobile.module.sys.vo.AuthBaseVo;
import com.zalmevel.emobile.module.sys.vo.SysChatFileLimitVo;
import com.zalmevel.emobile.module.sys.vo.SysFileUploadLimitVo;
import com.zalmevel.emobile.module.sys.vo.SysGroupNumberLimitVo;
import com.zalmevel.emobile.module.sys.vo.SysMsgCreateDingViewVo;
import com.zalmevel.emobile.module.sys.vo.SysMsgCreateGroupViewVo;
import com.zalmevel.emobile.module.sys.vo.SysMsgPushViewVo;
import com.zalmevel.emobile.module.sys.vo.SysMsgSettingExtVo;
import com.zalmevel.emobile.module.urlmapping.service.SysUrlMappingService;
import com.zalmevel.emobile.module.urlmapping.vo.AddSysUrlMappingVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean. Client lookups read CommonCacheUtils entries keyed by module plus a
 * per-kind prefix and tenant id. The admin list methods rebuild those entries, and the create,
 * update and delete methods remove them, so the next client call reloads.
 */
@Service
public class SysMsgSettingServiceImpl extends AbstractBaseServiceImpl<SysMsgSettingEntity> implements SysMsgSettingService {
    /**
     * Holds the main setting record, the three audience tables (create group, create ding, push),
     * the group-size, chat-file and upload rule records and the ext record. getDao also hands it
     * to the inherited base service.
     */
    @Autowired
    private SysMsgSettingDao msgSettingDao;
    /**
     * Receives the app and PC URL mapping batches written by updateBaseMsgSetting.
     */
    @Autowired
    public SysUrlMappingService sysUrlMappingService;
    /**
     * Injected lazily, so the target bean is resolved on first use. It resolves dept and party ids
     * to id/name pairs and answers whether a user falls under a dept or party set.
     */
    @Resource @Lazy
    private HrmDeptService hrmDeptService;
    /**
     * Resolves tag ids to id/name pairs and tests whether a user carries one of a list of tags.
     */
    @Resource
    private HrmTagService hrmTagService;
    /**
     * Injected lazily like the dept service. It is used only to turn user ids into id/name pairs
     * for the audience views.
     */
    @Resource @Lazy
    private HrmUserService hrmUserService;
    /**
     * Stores right targets: rows that bind a rule id (rightBaseId) to one user, dept, party or tag
     * id. The group-size, chat-file and upload rules all keep their audiences here.
     */
    @Resource
    private SettingHrmRightDao hrmRightDao;
    /**
     * Decides whether a list of right targets covers a given HRM user. The group-size and
     * chat-file lookups use it.
     */
    @Resource
    private SettingHrmRightService settingHrmRightService;

    /**
     * Supplies the DAO used by the inherited update and queryFirst calls in this class.
     */
    @Override
    public BaseDao<SysMsgSettingEntity> getDao() {
        return msgSettingDao;
    }

    /**
     * Writes the setting and both URL mapping batches in one transaction. With Spring's default
     * rules, only unchecked exceptions roll it back.
     */
    @Override
    @Transactional
    public boolean updateBaseMsgSetting(SysMsgSettingEntity msgSettingEntity,List<AddSysUrlMappingVo> listAppSysUrlMappingVo
            ,List<AddSysUrlMappingVo> listPCSysUrlMappingVo) throws Exception{
        update(msgSettingEntity);
        // The two batches go through the same call and differ only in the second argument (2 for
        // the app list, 3 for the PC list), with an empty string as the third.
        sysUrlMappingService.addSysUrlMappings(listAppSysUrlMappingVo, 2, "");
        sysUrlMappingService.addSysUrlMappings(listPCSysUrlMappingVo, 3, "");
        return true;
    }

    @Override
    public void setJCEcology2DefaultConfigIfUnConfig(String ecId) throws Exception{
        // Works on the first setting record only. When none is stored the call does nothing.
        SysMsgSettingEntity msgSetting = queryFirst();
        if (msgSetting==null) return;
        // Returns without writing when enableGetPhrase is already 1; any other value, including
        // null, continues. What follows sets the flag and records ecId as the outside system id.
        if (new Integer(1).equals(msgSetting.getEnableGetPhrase())) return;

        msgSetting.setEnableGetPhrase(1);
        msgSetting.setGetPhraseOutsysid(ecId);
        update(msgSetting);
        // The setting is served from SysCacheUtils elsewhere in this class, so the cached copy is
        // dropped after the write to stop it from returning the old values.
        SysCacheUtils.removeMsgSettingCache();
    }

    /**
     * Replaces the whole create-group audience of tenant "1" with the four lists in the request.
     * Absent or empty lists contribute no rows.
     */
    @Override
    public R updateCreateGroupView(SysMsgCreateGroupViewVo createGroupViewVo) throws Exception {
        //先验证传送数据合法性
        String tenantId = "1";
        List<SysMsgCreateGroupViewEntity> rights = new ArrayList<SysMsgCreateGroupViewEntity>();
        List<String> partyList = null;
        List<String> deptList = null;
        List<String> userList = null;
        List<String> tagList = null;
        // Each list is converted only when supplied. A list that is given but converts to nothing
        // returns an error before any row is deleted, so a bad request leaves the stored audience
        // as it was. Example: partylist [7] with no matching dept returns the 40066 result.
        if(createGroupViewVo.getPartylist() != null && createGroupViewVo.getPartylist().length > 0) {
            // Party and dept arrays go through the same dept converter and share an error code.
            // They differ only in the type code stored for them later (2 versus 4).
            partyList = HrmIdConvertUtils.batchDeptOpenId2Id(Arrays.asList(createGroupViewVo.getPartylist()), tenantId, true);
            if(partyList == null || partyList.size() < 1) {
                return ErrcodeUtil.getR(40066);
            }
        }
        if(createGroupViewVo.getDeptlist() != null && createGroupViewVo.getDeptlist().length > 0) {
            deptList = HrmIdConvertUtils.batchDeptOpenId2Id(Arrays.asList(createGroupViewVo.getDeptlist()), tenantId, true);
            if(deptList == null || deptList.size() < 1) {
                return ErrcodeUtil.getR(40066);
            }
        }
        if(createGroupViewVo.getUserlist() != null && createGroupViewVo.getUserlist().length > 0) {
            // User open ids have their own converter and error code 40031; tags below use 40069.
            userList = HrmIdConvertUtils.batchUserOpenId2Id(Arrays.asList(createGroupViewVo.getUserlist()), tenantId, true);
            if(userList == null || userList.size() < 1) {
                return ErrcodeUtil.getR(40031);
            }
        }
        if(createGroupViewVo.getTaglist() != null && createGroupViewVo.getTaglist().length > 0) {
            tagList = HrmIdConvertUtils.batchTagOpenId2Id(Arrays.asList(createGroupViewVo.getTaglist()), tenantId, true);
            if(tagList == null || tagList.size() < 1) {
                return ErrcodeUtil.getR(40069);
            }
        }

        // The builder gets the converted lists, where null means the list was not supplied and
        // yields no rows.
        rights.addAll(getCreateGroupRightDbEntityList(partyList, deptList, userList, tagList, tenantId));

        // Delete-then-insert gives replace-all semantics. When every list was absent the tenant
        // ends with no rows, and judgeIsHrmUserInViewList treats an empty view list as open to
        // every user.
        msgSettingDao.deleteCreateGroupRirhtByTenantId(tenantId);
        // The batch insert is skipped for an empty list, so it is never called with no rows.
        if(rights.size() > 0) {
            msgSettingDao.saveCreateGroupRirht(rights);
        }
        return R.ok();
    }

    /**
     * Flattens the four id lists into active (status 1), tenant-stamped rows in the order dept
     * (4), party (2), user (1), tag (3). Example: dept [a,b] and user [u] give a/4, b/4, u/1. Null
     * or empty lists add nothing, and duplicate ids inside a list become separate rows.
     */
    private List<SysMsgCreateGroupViewEntity> getCreateGroupRightDbEntityList(List<String> partyList,List<String> deptList,List<String> userList,List<String> tagList,String tenantId) {
        List<SysMsgCreateGroupViewEntity> addList = new ArrayList<SysMsgCreateGroupViewEntity>();
        SysMsgCreateGroupViewEntity addEntity = null;
        if(deptList != null && deptList.size() > 0) {
            for(int i = 0 ; i  < deptList.size(); i++) {
                addEntity = new SysMsgCreateGroupViewEntity();
                addEntity.setHrmDataId(deptList.get(i));
                addEntity.setHrmDataType(4);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        if(partyList != null && partyList.size() > 0) {
            for(int i = 0 ; i  < partyList.size(); i++) {
                addEntity = new SysMsgCreateGroupViewEntity();
                addEntity.setHrmDataId(partyList.get(i));
                addEntity.setHrmDataType(2);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        if(userList != null && userList.size() > 0) {
            for(int i = 0 ; i  < userList.size(); i++) {
                addEntity = new SysMsgCreateGroupViewEntity();
                addEntity.setHrmDataId(userList.get(i));
                addEntity.setHrmDataType(1);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        if(tagList != null && tagList.size() > 0) {
            for(int i = 0 ; i  < tagList.size(); i++) {
                addEntity = new SysMsgCreateGroupViewEntity();
                addEntity.setHrmDataId(tagList.get(i));
                addEntity.setHrmDataType(3);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        return addList;
    }

    /**
     * Turns stored create-group rows back into four id/name lists for display. Rows are sorted
     * into buckets by type code, and codes outside 1-4 are dropped. Each non-empty bucket is
     * resolved with one batch call. The result always has all four keys, and a null input gives
     * four empty lists.
     */
    @Override
    public Map<String, Object> getCreateGroupView(List<SysMsgCreateGroupViewEntity> createGroupView, String tenantId) throws Exception {
        List<Map<String, Object>> userlist = new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> partylist = new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> deptlist = new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> taglist = new ArrayList<Map<String,Object>>();
        Map<String, Object> reMap = new HashMap<String, Object>();
        if(createGroupView != null) {
            List<String> userids = new ArrayList<String>();
            List<String> partyids = new ArrayList<String>();
            List<String> deptids = new ArrayList<String>();
            List<String> tagids = new ArrayList<String>();
            for(SysMsgCreateGroupViewEntity right : createGroupView){
                // Types 4 and 2 both resolve through the dept service below but stay in separate
                // buckets, so dept-list and party-list entries come back under their own keys.
                if(right.getHrmDataType() == 1) {
                    userids.add(right.getHrmDataId());
                }else if(right.getHrmDataType() == 4) {
                    deptids.add(right.getHrmDataId());
                }else if(right.getHrmDataType() == 2) {
                    partyids.add(right.getHrmDataId());
                }else if(right.getHrmDataType() == 3) {
                    tagids.add(right.getHrmDataId());
                }
            }
            // Empty buckets skip the service call and keep the empty list created above, so no
            // lookup runs with an empty id list.
            if(tagids.size() > 0) {
                taglist = hrmTagService.getTagIdAndNameListByIds(tagids, tenantId);
            }
            if(deptids.size() > 0) {
                deptlist = hrmDeptService.getDeptIdAndNameListByIds(deptids, tenantId);
            }
            if(partyids.size() > 0) {
                partylist = hrmDeptService.getDeptIdAndNameListByIds(partyids, tenantId);
            }
            if(userids.size() > 0) {
                userlist = hrmUserService.getUserIdAndNameListByIds(userids, tenantId);
            }
        }
        // Keys match the request's list names (userlist, partylist, deptlist, taglist), so a view
        // read here has the same shape as an update request.
        reMap.put("userlist", userlist);
        reMap.put("partylist", partylist);
        reMap.put("deptlist", deptlist);
        reMap.put("taglist", taglist);
        return reMap;
    }

    /**
     * Same bucketing and batch lookups as getCreateGroupView, applied to push audience rows. Only
     * the result keys differ.
     */
    @Override
    public Map<String, Object> getPushView(List<SysMsgPushViewEntity> pushView, String tenantId) throws Exception {
        List<Map<String, Object>> userlist = new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> partylist = new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> deptlist = new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> taglist = new ArrayList<Map<String,Object>>();
        Map<String, Object> reMap = new HashMap<String, Object>();
        if(pushView != null) {
            List<String> userids = new ArrayList<String>();
            List<String> partyids = new ArrayList<String>();
            List<String> deptids = new ArrayList<String>();
            List<String> tagids = new ArrayList<String>();
            for(SysMsgPushViewEntity right : pushView){
                if(right.getHrmDataType() == 1) {
                    userids.add(right.getHrmDataId());
                }else if(right.getHrmDataType() == 4) {
                    deptids.add(right.getHrmDataId());
                }else if(right.getHrmDataType() == 2) {
                    partyids.add(right.getHrmDataId());
                }else if(right.getHrmDataType() == 3) {
                    tagids.add(right.getHrmDataId());
                }
            }
            if(tagids.size() > 0) {
                taglist = hrmTagService.getTagIdAndNameListByIds(tagids, tenantId);
            }
            if(deptids.size() > 0) {
                deptlist = hrmDeptService.getDeptIdAndNameListByIds(deptids, tenantId);
            }
            if(partyids.size() > 0) {
                partylist = hrmDeptService.getDeptIdAndNameListByIds(partyids, tenantId);
            }
            if(userids.size() > 0) {
                userlist = hrmUserService.getUserIdAndNameListByIds(userids, tenantId);
            }
        }
        // Each key carries the ForPush suffix, so these lists do not collide with the create-group
        // or ding keys if the maps are combined.
        reMap.put("userlistForPush", userlist);
        reMap.put("partylistForPush", partylist);
        reMap.put("deptlistForPush", deptlist);
        reMap.put("taglistForPush", taglist);
        return reMap;
    }

    /**
     * Same bucketing and batch lookups as getCreateGroupView, applied to create-ding audience
     * rows. The result keys carry the ForDingChat suffix.
     */
    @Override
    public Map<String, Object> getCreateDingView(List<SysMsgCreateDingViewEntity> createDingView, String tenantId) throws Exception {
        List<Map<String, Object>> userlist = new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> partylist = new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> deptlist = new ArrayList<Map<String,Object>>();
        List<Map<String, Object>> taglist = new ArrayList<Map<String,Object>>();
        Map<String, Object> reMap = new HashMap<String, Object>();
        if(createDingView != null) {
            List<String> userids = new ArrayList<String>();
            List<String> partyids = new ArrayList<String>();
            List<String> deptids = new ArrayList<String>();
            List<String> tagids = new ArrayList<String>();
            for(SysMsgCreateDingViewEntity right : createDingView){
                if(right.getHrmDataType() == 1) {
                    userids.add(right.getHrmDataId());
                }else if(right.getHrmDataType() == 4) {
                    deptids.add(right.getHrmDataId());
                }else if(right.getHrmDataType() == 2) {
                    partyids.add(right.getHrmDataId());
                }else if(right.getHrmDataType() == 3) {
                    tagids.add(right.getHrmDataId());
                }
            }
            if(tagids.size() > 0) {
                taglist = hrmTagService.getTagIdAndNameListByIds(tagids, tenantId);
            }
            if(deptids.size() > 0) {
                deptlist = hrmDeptService.getDeptIdAndNameListByIds(deptids, tenantId);
            }
            if(partyids.size() > 0) {
                partylist = hrmDeptService.getDeptIdAndNameListByIds(partyids, tenantId);
            }
            if(userids.size() > 0) {
                userlist = hrmUserService.getUserIdAndNameListByIds(userids, tenantId);
            }
        }
        reMap.put("userlistForDingChat", userlist);
        reMap.put("partylistForDingChat", partylist);
        reMap.put("deptlistForDingChat", deptlist);
        reMap.put("taglistForDingChat", taglist);
        return reMap;
    }

    /**
     * Reads the create-group rows straight from the DAO for the given tenant; no cache is
     * involved, unlike the client checks that use the cached setting's view lists.
     */
    @Override
    public List<SysMsgCreateGroupViewEntity> getCreateGroupViewEntity(String tenantId) throws Exception {
        return msgSettingDao.queryCreateGroupRightList(tenantId);
    }

    /**
     * Direct DAO read of the create-ding rows, the input getCreateDingView expects.
     */
    @Override
    public List<SysMsgCreateDingViewEntity> getCreateDingViewEntity(String tenantId) throws Exception {
        return msgSettingDao.queryCreateDingRightList(tenantId);
    }

    /**
     * Direct DAO read of the push rows, the input getPushView expects.
     */
    @Override
    public List<SysMsgPushViewEntity> getPushViewEntity(String tenantId) throws Exception {
        return msgSettingDao.queryPushRightList(tenantId);
    }

    /**
     * Answers 1 (allowed) or 0 instead of a boolean. With no cached setting it returns 1. A
     * createGroup switch holding anything other than 1 gives 0. Otherwise membership in the cached
     * create-group view decides, and an empty view means everyone. A null switch skips the switch
     * test and goes straight to membership.
     */
    @Override
    public int isBaseUserEnableCreateGroup(String baseUseridId){
        try {
            SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
            if(msgSetting == null){
                return 1;
            }

            if(msgSetting != null && msgSetting.getCreateGroup() != null
                    && !new Integer(1).equals(msgSetting.getCreateGroup())) {
                return 0;
            }
            List<SysMsgCreateGroupViewEntity> right = msgSetting.getCreateGroupView();
            // The HRM user is looked up from the base user id in the setting's tenant. A user that
            // is not found is denied unless the view is empty.
            if(judgeIsHrmUserInViewList(right, HrmCacheUtil.getUserCacheByBaseUserId(baseUseridId, msgSetting.getTenantId(), true),msgSetting.getTenantId())) {
                return 1;
            }
            return 0;
        }catch (Exception e){
            // Any failure while reading the cache or checking membership is logged and denies the
            // permission.
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Same decision order as isBaseUserEnableCreateGroup, with the dingChat switch and the cached
     * create-ding view in place of the create-group ones. Failures are logged and return 0.
     */
    @Override
    public int isBaseUserEnableCreateDing(String baseUseridId){
        try {
            SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
            if(msgSetting == null){
                return 1;
            }
            if(msgSetting != null && msgSetting.getDingChat() != null && !new Integer(1).equals(msgSetting.getDingChat())) {
                return 0;
            }
            List<SysMsgCreateDingViewEntity> right = msgSetting.getCreateDingView();
            if(judgeIsHrmUserInViewList(right, HrmCacheUtil.getUserCacheByBaseUserId(baseUseridId, msgSetting.getTenantId(), true),msgSetting.getTenantId())) {
                return 1;
            }
            return 0;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * The caller passes in the setting and client type. SysCacheUtils.isEnableCreateChat decides
     * the switch, and only when it reports open is the push view checked.
     */
    @Override
    public int isBaseUserEnableCreateChat(String baseUserId, SysMsgSettingEntity msgSetting, Integer clientType){
        boolean isOpen = SysCacheUtils.isEnableCreateChat(msgSetting, clientType);
        int enable = isOpen ? 1:0;
        if (enable==0){
            return 0;
        }

        // The view comes from the caller's setting object, not from the DAO.
        List<SysMsgPushViewEntity> right = msgSetting.getPushView();
        try {
            // Membership uses tenant "1" for both the user lookup and the check, not the setting's
            // tenant id. Because enable is 1 on this path, returning it means returning 1.
            if (judgeIsHrmUserInViewList(right, HrmCacheUtil.getUserCacheByBaseUserId(baseUserId, "1", true), "1")) {
                return enable;
            }else{
                return 0;
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Same validate, convert, delete, insert sequence as updateCreateGroupView, applied to the
     * create-ding audience table of tenant "1", with the same error codes per list.
     */
    @Override
    public R updateCreateDingView(SysMsgCreateDingViewVo createDingViewVo) throws Exception {

        //先验证传送数据合法性
        String tenantId = "1";
        List<SysMsgCreateDingViewEntity> rights = new ArrayList<SysMsgCreateDingViewEntity>();
        List<String> partyList = null;
        List<String> deptList = null;
        List<String> userList = null;
        List<String> tagList = null;
        if(createDingViewVo.getPartylist() != null && createDingViewVo.getPartylist().length > 0) {
            partyList = HrmIdConvertUtils.batchDeptOpenId2Id(Arrays.asList(createDingViewVo.getPartylist()), tenantId, true);
            if(partyList == null || partyList.size() < 1) {
                return ErrcodeUtil.getR(40066);
            }
        }
        if(createDingViewVo.getDeptlist() != null && createDingViewVo.getDeptlist().length > 0) {
            deptList = HrmIdConvertUtils.batchDeptOpenId2Id(Arrays.asList(createDingViewVo.getDeptlist()), tenantId, true);
            if(deptList == null || deptList.size() < 1) {
                return ErrcodeUtil.getR(40066);
            }
        }
        if(createDingViewVo.getUserlist() != null && createDingViewVo.getUserlist().length > 0) {
            userList = HrmIdConvertUtils.batchUserOpenId2Id(Arrays.asList(createDingViewVo.getUserlist()), tenantId, true);
            if(userList == null || userList.size() < 1) {
                return ErrcodeUtil.getR(40031);
            }
        }
        if(createDingViewVo.getTaglist() != null && createDingViewVo.getTaglist().length > 0) {
            tagList = HrmIdConvertUtils.batchTagOpenId2Id(Arrays.asList(createDingViewVo.getTaglist()), tenantId, true);
            if(tagList == null || tagList.size() < 1) {
                return ErrcodeUtil.getR(40069);
            }
        }

        rights.addAll(getCreateDingRightDbEntityList(partyList, deptList, userList, tagList, tenantId));

        // Deletion comes only after all four lists have converted, so an error return never clears
        // the previous audience.
        msgSettingDao.deleteCreateDingRirhtByTenantId(tenantId);
        if(rights.size() > 0) {
            msgSettingDao.saveCreateDingRirht(rights);
        }
        return R.ok();
    }

    /**
     * Same validate, convert, delete, insert sequence as updateCreateGroupView, applied to the
     * push audience table of tenant "1".
     */
    @Override
    public R updatePushView(SysMsgPushViewVo pushViewVo) throws Exception {
        //先验证传送数据合法性
        String tenantId = "1";
        List<SysMsgPushViewEntity> rights = new ArrayList<SysMsgPushViewEntity>();
        List<String> partyList = null;
        List<String> deptList = null;
        List<String> userList = null;
        List<String> tagList = null;
        if(pushViewVo.getPartylist() != null && pushViewVo.getPartylist().length > 0) {
            partyList = HrmIdConvertUtils.batchDeptOpenId2Id(Arrays.asList(pushViewVo.getPartylist()), tenantId, true);
            if(partyList == null || partyList.size() < 1) {
                return ErrcodeUtil.getR(40066);
            }
        }
        if(pushViewVo.getDeptlist() != null && pushViewVo.getDeptlist().length > 0) {
            deptList = HrmIdConvertUtils.batchDeptOpenId2Id(Arrays.asList(pushViewVo.getDeptlist()), tenantId, true);
            if(deptList == null || deptList.size() < 1) {
                return ErrcodeUtil.getR(40066);
            }
        }
        if(pushViewVo.getUserlist() != null && pushViewVo.getUserlist().length > 0) {
            userList = HrmIdConvertUtils.batchUserOpenId2Id(Arrays.asList(pushViewVo.getUserlist()), tenantId, true);
            if(userList == null || userList.size() < 1) {
                return ErrcodeUtil.getR(40031);
            }
        }
        if(pushViewVo.getTaglist() != null && pushViewVo.getTaglist().length > 0) {
            tagList = HrmIdConvertUtils.batchTagOpenId2Id(Arrays.asList(pushViewVo.getTaglist()), tenantId, true);
            if(tagList == null || tagList.size() < 1) {
                return ErrcodeUtil.getR(40069);
            }
        }

        rights.addAll(getPushRightDbEntityList(partyList, deptList, userList, tagList, tenantId));

        // Replace-all again: submitting no lists leaves the tenant with no push rows, which the
        // membership check treats as unrestricted.
        msgSettingDao.deletePushRirhtByTenantId(tenantId);
        if(rights.size() > 0) {
            msgSettingDao.savePushRirht(rights);
        }
        return R.ok();
    }

    /**
     * Builds create-ding rows in the same order and with the same type codes as
     * getCreateGroupRightDbEntityList; only the entity class differs.
     */
    private List<SysMsgCreateDingViewEntity> getCreateDingRightDbEntityList(List<String> partyList,List<String> deptList,List<String> userList,List<String> tagList,String tenantId) {
        List<SysMsgCreateDingViewEntity> addList = new ArrayList<SysMsgCreateDingViewEntity>();
        SysMsgCreateDingViewEntity addEntity = null;
        if(deptList != null && deptList.size() > 0) {
            for(int i = 0 ; i  < deptList.size(); i++) {
                addEntity = new SysMsgCreateDingViewEntity();
                addEntity.setHrmDataId(deptList.get(i));
                addEntity.setHrmDataType(4);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        if(partyList != null && partyList.size() > 0) {
            for(int i = 0 ; i  < partyList.size(); i++) {
                addEntity = new SysMsgCreateDingViewEntity();
                addEntity.setHrmDataId(partyList.get(i));
                addEntity.setHrmDataType(2);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        if(userList != null && userList.size() > 0) {
            for(int i = 0 ; i  < userList.size(); i++) {
                addEntity = new SysMsgCreateDingViewEntity();
                addEntity.setHrmDataId(userList.get(i));
                addEntity.setHrmDataType(1);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        if(tagList != null && tagList.size() > 0) {
            for(int i = 0 ; i  < tagList.size(); i++) {
                addEntity = new SysMsgCreateDingViewEntity();
                addEntity.setHrmDataId(tagList.get(i));
                addEntity.setHrmDataType(3);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        return addList;
    }

    /**
     * Builds push rows in the same order and with the same type codes as
     * getCreateGroupRightDbEntityList.
     */
    private List<SysMsgPushViewEntity> getPushRightDbEntityList(List<String> partyList,List<String> deptList,List<String> userList,List<String> tagList,String tenantId) {
        List<SysMsgPushViewEntity> addList = new ArrayList<SysMsgPushViewEntity>();
        SysMsgPushViewEntity addEntity = null;
        if(deptList != null && deptList.size() > 0) {
            for(int i = 0 ; i  < deptList.size(); i++) {
                addEntity = new SysMsgPushViewEntity();
                addEntity.setHrmDataId(deptList.get(i));
                addEntity.setHrmDataType(4);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        if(partyList != null && partyList.size() > 0) {
            for(int i = 0 ; i  < partyList.size(); i++) {
                addEntity = new SysMsgPushViewEntity();
                addEntity.setHrmDataId(partyList.get(i));
                addEntity.setHrmDataType(2);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        if(userList != null && userList.size() > 0) {
            for(int i = 0 ; i  < userList.size(); i++) {
                addEntity = new SysMsgPushViewEntity();
                addEntity.setHrmDataId(userList.get(i));
                addEntity.setHrmDataType(1);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        if(tagList != null && tagList.size() > 0) {
            for(int i = 0 ; i  < tagList.size(); i++) {
                addEntity = new SysMsgPushViewEntity();
                addEntity.setHrmDataId(tagList.get(i));
                addEntity.setHrmDataType(3);
                addEntity.setStatus(1);
                addEntity.setTenantId(tenantId);
                addList.add(addEntity);
            }
        }
        return addList;
    }

    /**
     * 验证用户是否在配置的查看范围内
     * @param viewList 配置的查看范围
     * @param hrmUser 需要验证的用户
     * */
    public boolean judgeIsHrmUserInViewList(List<? extends SysCreateViewEntity> viewList, HrmUserEntity hrmUser, String tenantId) throws Exception {
        // An absent or empty view list grants access before the user is even looked at, so a null
        // user still passes when nothing is configured.
        if(viewList == null || viewList.size() < 1){
            return true;// 没有配置时默认所有用户有权限
        }
        // Once a view is configured, an unknown user is always denied.
        if(hrmUser == null) {
            return false;
        }
        // Sets give constant-time lookups for the direct user match and collapse duplicate ids.
        // Tags stay in a list because that is what judgeHrmUserInTagView takes.
        Set<String> userlist = new HashSet<String>();
        Set<String> deptlist = new HashSet<String>();
        Set<String> partylist = new HashSet<String>();
        List<String> taglist = new ArrayList<String>();
        // Type codes follow the shared scheme: 1 user, 4 dept list, 2 party list, 3 tag. Rows with
        // any other code are ignored.
        for(SysCreateViewEntity view : viewList){
            if(view.getHrmDataType() == 1) {
                userlist.add(view.getHrmDataId());
            }else if(view.getHrmDataType() == 4) {
                deptlist.add(view.getHrmDataId());
            }else if(view.getHrmDataType() == 2) {
                partylist.add(view.getHrmDataId());
            }else if(view.getHrmDataType() == 3) {
                taglist.add(view.getHrmDataId());
            }
        }
        if(userlist.contains(hrmUser.getId())) {// 用户被单独配置在范围内
            return true;
        }
        // Checks run from cheapest to broadest: direct user id, then dept or party membership,
        // then tags. Example: view [user u9, tag t1] checked for user u3 misses the user set;
        // unless the dept service matches, the answer comes from the tag check.
        if(hrmDeptService.judgeHrmUserInDeptOrPartyView(hrmUser, deptlist, partylist)) {
            return true;
        }
        // The tag service is consulted only when tags are configured. With none and no earlier
        // match, the user is outside the view.
        if(taglist.size() > 0) {
            return hrmTagService.judgeHrmUserInTagView(hrmUser, taglist);
        }
        return false;
    }

    /**
     * Builds the admin listing of group-size rules with display-ready targets and, as a side
     * effect, clears the cache read by getGroupNumberLimit.
     */
    @Override
    public R groupNumberLimitList(String tenantId) throws Exception{
        // The second argument is false here and true in getGroupNumberLimitForClient. Only the
        // client result is cached; this listing clears that entry.
        List<SysGroupNumberLimitEntity> sysGroupNumberLimitEntityList = msgSettingDao.queryGroupNumberLimitList(tenantId, false);
        List<Map<String,Object>> reList = new ArrayList<Map<String,Object>>();
        if(sysGroupNumberLimitEntityList != null && sysGroupNumberLimitEntityList.size() > 0){
            /*查询所有的权限基数据id*/
            List<String> rightBaseIdList = new ArrayList<>();
            for(SysGroupNumberLimitEntity item:sysGroupNumberLimitEntityList){
                rightBaseIdList.add(item.getId());
            }
            /*根据所有的权限基数据id批量查询权限对象*/
            List<SettingHrmRightTargetEntity> rightTargets = hrmRightDao.getRightTargetByRightBaseIdList(rightBaseIdList);
            /*整理权限对象*/
            Map<String,List<SettingHrmRightTargetEntity>> rightTargetMap = new HashMap<>();
            // All targets come from one batched query and are grouped by rightBaseId, avoiding one
            // query per rule. A rule with no targets gets null from the map, which
            // handleHrmRightData renders as four empty lists.
            if(rightTargets != null){
                for(SettingHrmRightTargetEntity target :rightTargets){
                    if(rightTargetMap.get(target.getRightBaseId())!=null){
                        rightTargetMap.get(target.getRightBaseId()).add(target);
                    }else{
                        List<SettingHrmRightTargetEntity> temp = new ArrayList<>();
                        temp.add(target);
                        rightTargetMap.put(target.getRightBaseId(),temp);
                    }
                }
            }
            //把权限对象放到基数据里 并返回
            for(SysGroupNumberLimitEntity sysGroupNumberLimitEntity : sysGroupNumberLimitEntityList){
                Map<String, Object> reData = new HashMap<String, Object>();
                List<SettingHrmRightTargetEntity> rightTargetByRightBaseId = rightTargetMap.get(sysGroupNumberLimitEntity.getId());
                reData.put("id", sysGroupNumberLimitEntity.getId());
                reData.put("status", sysGroupNumberLimitEntity.getStatus());
                // A null priority is shown as 0, the same value getGroupNumberLimit assumes when
                // ranking rules.
                reData.put("priority", sysGroupNumberLimitEntity.getPriority() == null ? 0 : sysGroupNumberLimitEntity.getPriority());
                reData.put("right_name", sysGroupNumberLimitEntity.getRightGroupNumberName());
                reData.put("create_time", sysGroupNumberLimitEntity.getCreateTime());
                reData.put("group_limit", sysGroupNumberLimitEntity.getRightGroupNumberLimit());
                // Targets are attached to the entity as well.
                sysGroupNumberLimitEntity.setRightTargetList(rightTargetByRightBaseId);
                handleHrmRightData(rightTargetByRightBaseId, tenantId, reData);
                reList.add(reData);
            }
        }
        // The cache entry is cleared even when the query returned null or nothing.
        CommonCacheUtils.removeCache(CommonCacheModule.GROUP_NUMBER_LIMIT,"group_number_limit"+tenantId);
        return R.ok().put("right_list", reList);
    }

    /**
     * Validation stops at the first failure: name (1017), priority (1019), limit (1020), then the
     * operator and target checks. Example: a blank name returns 1017 before the priority is looked
     * at.
     */
    @Override
    @Transactional
    public R groupNumberLimitCreate(SysGroupNumberLimitVo sysGroupNumberLimitVo, HttpServletRequest request, SysBaseUserEntity sysBaseUserEntity, String tenantId) throws Exception {
        //基数据校验
        if(StringUtils.isBlank(sysGroupNumberLimitVo.getRight_group_number_name())) {
            return ErrcodeUtil.getR(1017);
        }
        if(sysGroupNumberLimitVo.getPriority() == null){
            return ErrcodeUtil.getR(1019);
        }
        if(sysGroupNumberLimitVo.getRight_group_number_limit() == null){
            return ErrcodeUtil.getR(1020);
        }
        //权限对象校验
        if(sysGroupNumberLimitVo.getDept_list() == null) {
            // Null target arrays become empty ones because checkTargetDataAndBackList calls
            // Arrays.asList and reads the length of each.
            sysGroupNumberLimitVo.setDept_list(new Long[]{});
        }
        if(sysGroupNumberLimitVo.getParty_list() == null) {
            sysGroupNumberLimitVo.setParty_list(new Long[]{});
        }
        if(sysGroupNumberLimitVo.getTag_list() == null) {
            sysGroupNumberLimitVo.setTag_list(new Integer[]{});
        }
        if(sysGroupNumberLimitVo.getUser_list() == null) {
            sysGroupNumberLimitVo.setUser_list(new String[]{});
        }
        // The operator id is needed for the creator field, so a missing operator stops here with
        // 4042.
        if(sysBaseUserEntity == null){
            return ErrcodeUtil.getR(4042);
        }
        // ctd carries either an error code or the four converted id lists. The lists are read
        // again when target rows are built.
        R ctd = checkTargetDataAndBackList(sysGroupNumberLimitVo, tenantId);
        if(ctd.getErrorCode() != 0) {
            return ctd;
        }
        SysGroupNumberLimitEntity sysGroupNumberLimitEntity = new SysGroupNumberLimitEntity();
        // A UUID is generated only when the request has no id.
        if(StringUtils.isBlank(sysGroupNumberLimitVo.getId())) {
            sysGroupNumberLimitEntity.setId(IdUtils.getUuidByJdk());
        }
        sysGroupNumberLimitEntity.setRightGroupNumberName(sysGroupNumberLimitVo.getRight_group_number_name());
        sysGroupNumberLimitEntity.setPriority(sysGroupNumberLimitVo.getPriority());
        sysGroupNumberLimitEntity.setRightGroupNumberLimit(sysGroupNumberLimitVo.getRight_group_number_limit());
        sysGroupNumberLimitEntity.setStatus(1);
        // The record, with creation time and creator, is inserted only when the request had no id.
        if(StringUtils.isBlank(sysGroupNumberLimitVo.getId())) {
            sysGroupNumberLimitEntity.setCreateTime(new Date());
            sysGroupNumberLimitEntity.setCreateUserId(sysBaseUserEntity.getId());
            msgSettingDao.groupNumberLimitCreate(sysGroupNumberLimitEntity);
        }
        // Target rows are bound to the record id. With is_all set, the only row is user id "-1".
        List<SettingHrmRightTargetEntity> rightTargetList = createRightTargetEntityForDb(ctd,sysGroupNumberLimitEntity.getId(),tenantId);
        if(rightTargetList.size() > 0) {
            hrmRightDao.batchSaveRightTarget(rightTargetList);
        }
        // Dropping the cache makes the next client lookup reload the rules with the new one
        // included.
        CommonCacheUtils.removeCache(CommonCacheModule.GROUP_NUMBER_LIMIT,"group_number_limit"+tenantId);
        return R.ok();
    }

    /**
     * Checks run in this order: operator, base fields, blank id (1021), then the existing record
     * (1715). So a missing record is reported only after field errors.
     */
    @Override
    @Transactional
    public R groupNumberLimitUpdate(SysGroupNumberLimitVo sysGroupNumberLimitVo, HttpServletRequest request, SysBaseUserEntity sysBaseUserEntity, String tenantId) throws Exception {
        if(sysBaseUserEntity == null){
            return ErrcodeUtil.getR(4042);
        }
        //基数据校验
        if(StringUtils.isBlank(sysGroupNumberLimitVo.getRight_group_number_name())) {
            return ErrcodeUtil.getR(1017);
        }
        if(sysGroupNumberLimitVo.getPriority()==null){
            return ErrcodeUtil.getR(1019);
        }
        if(sysGroupNumberLimitVo.getRight_group_number_limit() == null){
            return ErrcodeUtil.getR(1020);
        }
        //基数据id校验
        if(StringUtils.isBlank(sysGroupNumberLimitVo.getId())){
            return ErrcodeUtil.getR(1021);
        }
        //权限对象校验
        if(sysGroupNumberLimitVo.getDept_list() == null) {
            sysGroupNumberLimitVo.setDept_list(new Long[]{});
        }
        if(sysGroupNumberLimitVo.getParty_list() == null) {
            sysGroupNumberLimitVo.setParty_list(new Long[]{});
        }
        if(sysGroupNumberLimitVo.getTag_list() == null) {
            sysGroupNumberLimitVo.setTag_list(new Integer[]{});
        }
        if(sysGroupNumberLimitVo.getUser_list() == null) {
            sysGroupNumberLimitVo.setUser_list(new String[]{});
        }
        // The stored record is used only to prove the id exists; the update is built from the
        // request.
        SysGroupNumberLimitEntity sysGroupNumberLimitById = msgSettingDao.getSysGroupNumberLimitById(sysGroupNumberLimitVo.getId());
        if( sysGroupNumberLimitById ==null ){
            return ErrcodeUtil.getR(1715);
        }
        R ctd = checkTargetDataAndBackList(sysGroupNumberLimitVo, tenantId);
        if(ctd.getErrorCode() != 0) {
            return ctd;
        }
        // A fresh entity carries only the edited fields plus update time and operator; status and
        // creation data are left unset on it.
        SysGroupNumberLimitEntity sysGroupNumberLimitEntity = new SysGroupNumberLimitEntity();
        sysGroupNumberLimitEntity.setId(sysGroupNumberLimitVo.getId());
        sysGroupNumberLimitEntity.setRightGroupNumberName(sysGroupNumberLimitVo.getRight_group_number_name());
        sysGroupNumberLimitEntity.setPriority(sysGroupNumberLimitVo.getPriority());
        sysGroupNumberLimitEntity.setRightGroupNumberLimit(sysGroupNumberLimitVo.getRight_group_number_limit());
        sysGroupNumberLimitEntity.setUpdateTime(new Date());
        sysGroupNumberLimitEntity.setUpdateUserId(sysBaseUserEntity.getId());
        msgSettingDao.groupNumberLimitUpdate(sysGroupNumberLimitEntity);
        List<SettingHrmRightTargetEntity> rightTargetEntityList = createRightTargetEntityForDb(ctd,sysGroupNumberLimitVo.getId(),tenantId);
        // Old targets are deleted and replaced only when the new list is non-empty. If every
        // target list converts to nothing, the previous targets stay.
        if(rightTargetEntityList.size() > 0) {
            hrmRightDao.deleteRightTargetByRightBaseId(sysGroupNumberLimitVo.getId());
            hrmRightDao.batchSaveRightTarget(rightTargetEntityList);
        }
        sysGroupNumberLimitEntity.setRightTargetList(rightTargetEntityList);
        // Clearing the tenant's entry makes getGroupNumberLimit rebuild from the database on its
        // next call.
        CommonCacheUtils.removeCache(CommonCacheModule.GROUP_NUMBER_LIMIT,"group_number_limit"+tenantId);
        return R.ok();
    }

    /**
     * Removes the rule row and then its targets inside one transaction. A blank id returns 1021
     * and an unknown id 1715 before anything is deleted.
     */
    @Override
    @Transactional
    public R groupNumberLimitDelete(String id, String tenantId) throws Exception{
        if(StringUtils.isBlank(id)){
            return ErrcodeUtil.getR(1021);
        }
        SysGroupNumberLimitEntity sysGroupNumberLimitById = msgSettingDao.getSysGroupNumberLimitById(id);
        if(sysGroupNumberLimitById == null){
            return ErrcodeUtil.getR(1715);
        }
        // Both deletes and the cache removal run only after the existence check passed.
        msgSettingDao.groupNumberLimitDelete(id);/*删除主表*/
        hrmRightDao.deleteRightTargetByRightBaseId(id);/*删除权限对象*/
        CommonCacheUtils.removeCache(CommonCacheModule.GROUP_NUMBER_LIMIT,"group_number_limit"+tenantId);
        return R.ok();
    }

    /**
     * 获得客户端需要用到的所有权限基数据和对应的权限对象
     * */
    private List<SysGroupNumberLimitEntity> getGroupNumberLimitForClient(String tenantId)throws Exception {
        // Cache-aside read: a cached list is returned as is. On a miss, the rules come from the
        // DAO with flag true, a null result becomes an empty list and the filled list is cached,
        // so later calls skip the database.
        List<SysGroupNumberLimitEntity> groupNumberBaseList = (List<SysGroupNumberLimitEntity>)CommonCacheUtils.getCache(CommonCacheModule.GROUP_NUMBER_LIMIT, "group_number_limit" + tenantId);
        if (groupNumberBaseList == null) {
            groupNumberBaseList = msgSettingDao.queryGroupNumberLimitList(tenantId, true);
            if(groupNumberBaseList == null){
                groupNumberBaseList = new ArrayList<>();
            }
            // Targets are fetched one rule at a time here, unlike the single batched query in
            // groupNumberLimitList. A null result leaves that rule's target list unset, and
            // getGroupNumberLimit then applies the rule to everyone.
            for(SysGroupNumberLimitEntity base : groupNumberBaseList){
                List<SettingHrmRightTargetEntity> rightTargetList = hrmRightDao.getRightTargetByRightBaseId(base.getId());
                if(rightTargetList != null){
                    base.setRightTargetList(rightTargetList);
                }
            }
            CommonCacheUtils.makeCache(CommonCacheModule.GROUP_NUMBER_LIMIT, "group_number_limit" + tenantId, groupNumberBaseList);
        }
        return groupNumberBaseList;
    }

    /**
     * client
     * 根据不同的用户所属的不同权限基数据的受众。所拿到的这个用户实际的群数量限制
     * 判断逻辑：
     * 根据 受众优先级最高的权限基数据的受众 用户在这个范围内则返回该权限基数据的值
     * */
    @Override
    public Integer getGroupNumberLimit(String baseUserId, String tenantId) throws Exception {
        // The HRM user may be null when not found. It is passed to the membership check as is.
        HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(baseUserId, tenantId, true);
        List<SysGroupNumberLimitEntity> groupNumberBaseList = getGroupNumberLimitForClient(tenantId);
        /*循环判断用户是否在权限对象里，取符合条件且优先级最高的那条*/
        int defaultPriority = -999;
        // Fallback when no rule applies: the general setting's groupLimit, or null when no
        // setting is cached.
        SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
        Integer defaultGroupLimit = msgSetting == null ? null : msgSetting.getGroupLimit();/*没有任何一条权限基数据符合条件时用通用设置的值*/
        // Keeps the rule with the strictly highest priority among those that apply; on equal
        // priority the earlier rule in list order wins. A rule applies when it has no targets or
        // its targets include the user. Example: (priority 5, limit 200, includes user), (10, 50,
        // excludes user), (3, 300, no targets) ends with 200.
        for(SysGroupNumberLimitEntity base : groupNumberBaseList){
            // A null priority is treated as 0 and written back onto the cached entity, so later
            // scans also see 0.
            if(base.getPriority() == null){
                base.setPriority(0);
            }
            /*判断用户是否在权限基对象中*/
            if(base.getPriority() > defaultPriority && (base.getRightTargetList()== null || base.getRightTargetList().size() <1 ||
                    settingHrmRightService.isRightTargetMemberContainHrmUser(base.getRightTargetList(), hrmUser, tenantId))){
                // The start value of -999 means a rule whose priority is -999 or lower can never
                // be chosen, because the comparison is strictly greater.
                defaultPriority = base.getPriority();
                defaultGroupLimit = base.getRightGroupNumberLimit();
            }
        }
        // A chosen rule or general setting with a null or zero limit falls back to 100. Example: a
        // matching rule with limit 0 yields 100, not 0.
        if(defaultGroupLimit == null || defaultGroupLimit == 0){
            defaultGroupLimit = 100;
        }
        return defaultGroupLimit;
    }

    /**
     * Loads one rule and its targets straight from the database, bypassing the cache. An unknown
     * id returns null without a target query.
     */
    @Override
    public SysGroupNumberLimitEntity getGroupNumberLimitEntity(String id, String tenantId)throws Exception {
        SysGroupNumberLimitEntity sysGroupNumberLimitEntity = msgSettingDao.getSysGroupNumberLimitById(id);
        if(sysGroupNumberLimitEntity != null){
            List<SettingHrmRightTargetEntity> rightTargetByRightBaseId = hrmRightDao.getRightTargetByRightBaseId(sysGroupNumberLimitEntity.getId());
            sysGroupNumberLimitEntity.setRightTargetList(rightTargetByRightBaseId);
        }
        return sysGroupNumberLimitEntity;
    }

    /**
     * Only the target lists are validated here; name, priority and the three chat flags are copied
     * from the request as given.
     */
    @Override
    @Transactional
    public R chatFileLimitCreate(SysChatFileLimitVo sysChatFileLimitVo, HttpServletRequest request, SysBaseUserEntity sysBaseUserEntity, String tenantId) throws Exception {
        // Null target arrays are replaced with empty ones, since checkTargetDataAndBackList calls
        // Arrays.asList and reads the length of each.
        sysChatFileLimitVo.setDept_list(Optional.ofNullable(sysChatFileLimitVo.getDept_list()).orElse(new Long[]{}));
        sysChatFileLimitVo.setParty_list(Optional.ofNullable(sysChatFileLimitVo.getParty_list()).orElse(new Long[]{}));
        sysChatFileLimitVo.setTag_list(Optional.ofNullable(sysChatFileLimitVo.getTag_list()).orElse(new Integer[]{}));
        sysChatFileLimitVo.setUser_list(Optional.ofNullable(sysChatFileLimitVo.getUser_list()).orElse(new String[]{}));

        // A conversion error returns before the record is inserted, so no rule is left without its
        // targets.
        R ctd = checkTargetDataAndBackList(sysChatFileLimitVo, tenantId);
        if(ctd.getErrorCode() != 0) {
            return ctd;
        }

        SysChatFileLimitEntity createEntity = new SysChatFileLimitEntity();
        // A new UUID is set only when the request has no id; the insert below runs either way.
        if(StringUtils.isBlank(sysChatFileLimitVo.getId())) {
            createEntity.setId(IdUtils.getUuidByJdk());
        }
        createEntity.setRightChatFileName(sysChatFileLimitVo.getRight_chat_file_name());
        createEntity.setPriority(sysChatFileLimitVo.getPriority());
        createEntity.setChatPhoto(sysChatFileLimitVo.getChatPhoto());
        createEntity.setChatFile(sysChatFileLimitVo.getChatFile());
        createEntity.setChatFileReceive(sysChatFileLimitVo.getChatFileReceive());
        createEntity.setStatus(1);
        createEntity.setChatFileSendSizelimit(sysChatFileLimitVo.getChatFileSendSizelimit());
        createEntity.setChatFileReceiveTypelimit(sysChatFileLimitVo.getChatFileReceiveTypelimit());
        createEntity.setChatFileReceiveTypelimitPc(sysChatFileLimitVo.getChatFileReceiveTypelimitPc());

        msgSettingDao.chatFileLimitCreate(createEntity);/*保存基数据*/

        List<SettingHrmRightTargetEntity> rightTargetList = createRightTargetEntityForDb(ctd, createEntity.getId(), tenantId);
        if(rightTargetList.size() > 0) {
            hrmRightDao.batchSaveRightTarget(rightTargetList);
        }
        // Removing the tenant's entry makes getChatFileLimit rebuild the rule list with the new
        // rule on its next call.
        CommonCacheUtils.removeCache(CommonCacheModule.CHAT_FILE_LIMIT,"chat_file_limit"+tenantId);
        return R.ok();
    }

    @Override
    public R chatFileLimitDelete(String id,HttpServletRequest request, String tenantId) throws Exception {
        // An unknown id returns 1715 with nothing removed.
        SysChatFileLimitEntity sysChatFileLimit = msgSettingDao.getSysChatFileLimitById(id);
        if(sysChatFileLimit == null){
            return ErrcodeUtil.getR(1715);
        }

        msgSettingDao.chatFileLimitDelete(id);/*删除主表*/
        // Target rows are removed here through deleteRightDataByRightBaseId, then the cache is
        // cleared.
        hrmRightDao.deleteRightDataByRightBaseId(id);/*删除权限对象*/
        CommonCacheUtils.removeCache(CommonCacheModule.CHAT_FILE_LIMIT,"chat_file_limit"+tenantId);
        return R.ok();
    }

    @Override
    public R chatFileLimitUpdate(SysChatFileLimitVo updateVo, HttpServletRequest request, SysBaseUserEntity baseUser, String tenantId) throws Exception {
        //基数据id校验
        SysChatFileLimitEntity sysChatFileLimitById = msgSettingDao.getSysChatFileLimitById(updateVo.getId());
        // Existence is checked by id before conversion. Null target arrays are replaced with
        // empty ones before checkTargetDataAndBackList.
        if(sysChatFileLimitById == null){
            return ErrcodeUtil.getR(1715);
        }
        updateVo.setDept_list(Optional.ofNullable(updateVo.getDept_list()).orElse(new Long[]{}));
        updateVo.setParty_list(Optional.ofNullable(updateVo.getParty_list()).orElse(new Long[]{}));
        updateVo.setTag_list(Optional.ofNullable(updateVo.getTag_list()).orElse(new Integer[]{}));
        updateVo.setUser_list(Optional.ofNullable(updateVo.getUser_list()).orElse(new String[]{}));

        //权限目标校验
        R ctd = checkTargetDataAndBackList(updateVo, tenantId);
        if(ctd.getErrorCode() != 0) {
            return ctd;
        }

        // A fresh entity carries only the editable fields; status, creation data and tenant are
        // not set on it.
        SysChatFileLimitEntity updateEntity = new SysChatFileLimitEntity();
        updateEntity.setId(updateVo.getId());
        updateEntity.setRightChatFileName(updateVo.getRight_chat_file_name());
        updateEntity.setPriority(updateVo.getPriority());
        updateEntity.setChatFile(updateVo.getChatFile());
        updateEntity.setChatPhoto(updateVo.getChatPhoto());
        updateEntity.setChatFileReceive(updateVo.getChatFileReceive());
        updateEntity.setChatFileSendSizelimit(updateVo.getChatFileSendSizelimit());
        // Null or blank type limits become "", so the stored rule carries an empty list.
        // getIsAllowFileDownloadForClient treats an empty list as no type restriction.
        updateEntity.setChatFileReceiveTypelimit(StringUtils.defaultIfBlank(updateVo.getChatFileReceiveTypelimit(),""));
        updateEntity.setChatFileReceiveTypelimitPc(StringUtils.defaultIfBlank(updateVo.getChatFileReceiveTypelimitPc(),""));
        msgSettingDao.chatFileLimitUpdate(updateEntity);/*更新数据*/

        List<SettingHrmRightTargetEntity> rightTargetEntityList = createRightTargetEntityForDb(ctd,updateVo.getId(), tenantId);
        // Targets are replaced only when the new list is non-empty, the same rule as the
        // group-size update.
        if(rightTargetEntityList.size() > 0) {
            hrmRightDao.deleteRightTargetByRightBaseId(updateVo.getId());
            hrmRightDao.batchSaveRightTarget(rightTargetEntityList);
        }
        CommonCacheUtils.removeCache(CommonCacheModule.CHAT_FILE_LIMIT,"chat_file_limit"+tenantId);
        return R.ok();
    }

    /**
     * Builds the admin listing of chat-file rules. Raw targets go under "target" and display lists
     * come from handleHrmRightData. The listing also clears the cache read by getChatFileLimit.
     */
    @Override
    public R chatFileLimitList(String tenantId) throws Exception {
        // Flag false here versus true in getChatFileLimit; only the latter result is cached.
        List<SysChatFileLimitEntity> sysChatFileLimitList = msgSettingDao.queryChatFileLimitList(tenantId, false);
        List<Map<String,Object>> reList = new ArrayList<Map<String,Object>>();
        if(sysChatFileLimitList != null && sysChatFileLimitList.size() > 0){
            /*查询所有的权限基数据id*/
            List<String> rightBaseIdList = new ArrayList<>();
            for(SysChatFileLimitEntity item : sysChatFileLimitList ){
                rightBaseIdList.add(item.getId());
            }
            /*根据所有的权限基数据id批量查询权限对象*/
            List<SettingHrmRightTargetEntity> rightTargets = hrmRightDao.getRightTargetByRightBaseIdList(rightBaseIdList);
            /*整理权限对象*/
            Map<String,List<SettingHrmRightTargetEntity>> rightTargetMap = new HashMap<>();
            if(rightTargets != null){
                for(SettingHrmRightTargetEntity target :rightTargets){
                    if(rightTargetMap.get(target.getRightBaseId())!=null){
                        rightTargetMap.get(target.getRightBaseId()).add(target);
                    }else{
                        List<SettingHrmRightTargetEntity> temp = new ArrayList<>();
                        temp.add(target);
                        rightTargetMap.put(target.getRightBaseId(),temp);
                    }
                }
            }
            //把权限对象放到基数据里 并返回
            for(SysChatFileLimitEntity sysChatFileLimitEntity : sysChatFileLimitList){
                Map<String, Object> reData = new HashMap<String, Object>();
                // A rule without targets gets null here. It is shown as-is under "target" and as
                // empty lists below.
                List<SettingHrmRightTargetEntity> rightTargetList = rightTargetMap.get(sysChatFileLimitEntity.getId());
                reData.put("target", rightTargetList);
                reData.put("id", sysChatFileLimitEntity.getId());
                reData.put("status", sysChatFileLimitEntity.getStatus());
                reData.put("priority", sysChatFileLimitEntity.getPriority() == null ? 0 : sysChatFileLimitEntity.getPriority());
                reData.put("rightBaseName",sysChatFileLimitEntity.getRightChatFileName());
                reData.put("createTime",sysChatFileLimitEntity.getCreateTime());
                reData.put("tenantId",sysChatFileLimitEntity.getTenantId());
                reData.put("chatPhoto",sysChatFileLimitEntity.getChatPhoto());
                reData.put("chatFile",sysChatFileLimitEntity.getChatFile());
                reData.put("chatFileReceive",sysChatFileLimitEntity.getChatFileReceive());
                reData.put("chatFileReceiveTypelimit",sysChatFileLimitEntity.getChatFileReceiveTypelimit());
                reData.put("chatFileReceiveTypelimitPc",sysChatFileLimitEntity.getChatFileReceiveTypelimitPc());
                reData.put("chatFileSendSizelimit",sysChatFileLimitEntity.getChatFileSendSizelimit());
                sysChatFileLimitEntity.setRightTargetList(rightTargetList);
                handleHrmRightData(rightTargetList, tenantId, reData);
                reList.add(reData);
            }
        }
        // Clearing the entry makes getChatFileLimit reload the active rules on its next call.
        CommonCacheUtils.removeCache(CommonCacheModule.CHAT_FILE_LIMIT,"chat_file_limit"+tenantId);
        return R.ok().put("right_list",reList);
    }

    /**
     * Returns the highest-priority chat-file rule whose targets include the user, or null when
     * none does. The send, image and download checks then fall back to the general setting.
     */
    @Override
    public SysChatFileLimitEntity getChatFileLimit(String baseUserId,String tenantId) throws Exception {
        HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(baseUserId, tenantId, true);
        // Same cache key that chatFileLimitList fills and the create, update and delete methods
        // clear.
        List<SysChatFileLimitEntity> chatFileLimitList = (List<SysChatFileLimitEntity>)CommonCacheUtils.getCache(CommonCacheModule.CHAT_FILE_LIMIT, "chat_file_limit" + tenantId);
        SysChatFileLimitEntity customCFLSetting = null; // 最后筛选出的自定义配置的权限设置。
        // On a miss, the active rules and all their targets are loaded in two queries and cached.
        // An empty result is cached as an empty list, so repeated misses do not hit the database.
        if(chatFileLimitList == null){
            chatFileLimitList = msgSettingDao.queryChatFileLimitList(tenantId, true);
            if(chatFileLimitList != null && chatFileLimitList.size() > 0){
                /*查询所有的权限基数据id*/
                List<String> rightBaseIdList = new ArrayList<>();
                for(SysChatFileLimitEntity item : chatFileLimitList ){
                    rightBaseIdList.add(item.getId());
                }
                /*根据所有的权限基数据id批量查询权限对象*/
                List<SettingHrmRightTargetEntity> rightTargets = hrmRightDao.getRightTargetByRightBaseIdList(rightBaseIdList);
                /*整理权限对象*/
                Map<String,List<SettingHrmRightTargetEntity>> rightTargetMap = new HashMap<>();
                if(rightTargets != null){
                    for(SettingHrmRightTargetEntity target :rightTargets){
                        if(rightTargetMap.get(target.getRightBaseId())!=null){
                            rightTargetMap.get(target.getRightBaseId()).add(target);
                        }else{
                            List<SettingHrmRightTargetEntity> temp = new ArrayList<>();
                            temp.add(target);
                            rightTargetMap.put(target.getRightBaseId(),temp);
                        }
                    }
                }
                //把权限对象放到基数据里
                for(SysChatFileLimitEntity right : chatFileLimitList){
                    right.setRightTargetList(rightTargetMap.get(right.getId()));
                }
            }else{
                chatFileLimitList = new ArrayList<>();
            }
            CommonCacheUtils.makeCache(CommonCacheModule.CHAT_FILE_LIMIT,"chat_file_limit"+tenantId,chatFileLimitList);
        }
        if(chatFileLimitList != null && chatFileLimitList.size() > 0 ){
            // The lambda below needs an effectively final reference to the user.
            final HrmUserEntity finalHrmUser = hrmUser;
            // Matching rules are sorted by priority descending and the first is kept. Stream
            // sorting is stable, so equal priorities keep database order. Example: matches with
            // priorities 2 and 7 return the priority-7 rule.
            customCFLSetting = chatFileLimitList.stream()
                    .filter(r -> {
                        // A failing membership check is logged and counts as no match, so one bad
                        // rule cannot abort the lookup for the others.
                        try {
                            return settingHrmRightService.isRightTargetMemberContainHrmUser(r.getRightTargetList(), finalHrmUser, tenantId);
                        } catch (Exception e) {
                            logger.error(e.getMessage(),e);
                        }
                        return false;
                    })
                    .sorted(Comparator.comparingInt((SysChatFileLimitEntity r) -> r.getPriority() == null ? 0 : r.getPriority()).reversed())
                    .findFirst().orElse(null);
        }
        return customCFLSetting;
    }

    /**
     * 权限公共方法 验证vo里面的权限对象是否正确并返回转换后的权限对象列表
     * 群创建数量 聊天文件 文件上传 三者通用
     * */
    private R checkTargetDataAndBackList(AuthBaseVo sysGroupNumberLimitVo, String tenantId) throws Exception {
        // The map keys are read back by createRightTargetEntityForDb and must stay in step with
        // it: targetUserList, targetDeptUnfeachList (dept_list, type 4), targetDeptFeachList
        // (party_list, type 2) and targetTagList.
        Map<String,Object> remap = new HashMap<>();
        // is_all equal to 1 ignores every submitted list and stores a single user target "-1".
        // handleHrmRightData turns that target back into isall=1.
        if(sysGroupNumberLimitVo.getIs_all() != null && sysGroupNumberLimitVo.getIs_all() == 1){
            List<String> targetUserList = new ArrayList<>();
            targetUserList.add("-1");
            remap.put("targetUserList",targetUserList);
            remap.put("targetDeptUnfeachList",new ArrayList<>());
            remap.put("targetDeptFeachList",new ArrayList<>());
            remap.put("targetTagList",new ArrayList<>());
        } else {
            // All four arrays must be non-null, because Arrays.asList and .length are applied to
            // them directly.
            List<String> targetUserList = HrmIdConvertUtils.batchUserOpenId2Id(Arrays.asList(sysGroupNumberLimitVo.getUser_list()),tenantId, true);
            // An error is raised only when a non-empty array converts to nothing. If the converter
            // returns fewer ids than were sent, the check still passes as long as at least one
            // came back.
            if(sysGroupNumberLimitVo.getUser_list().length > 0 && (targetUserList == null || targetUserList.size() < 1)) {
                return ErrcodeUtil.getR(40031);
            }
            List<String> targetDeptUnfeachList = HrmIdConvertUtils.batchDeptOpenId2Id(Arrays.asList(sysGroupNumberLimitVo.getDept_list()),tenantId, true);
            if(sysGroupNumberLimitVo.getDept_list().length > 0 && (targetDeptUnfeachList == null || targetDeptUnfeachList.size() < 1)) {
                return ErrcodeUtil.getR(40066);
            }
            // party_list feeds the Feach list and dept_list the Unfeach list; both go through the
            // dept converter and share error 40066.
            List<String> targetDeptFeachList = HrmIdConvertUtils.batchDeptOpenId2Id(Arrays.asList(sysGroupNumberLimitVo.getParty_list()),tenantId, true);
            if(sysGroupNumberLimitVo.getParty_list().length > 0 && (targetDeptFeachList == null || targetDeptFeachList.size() < 1)) {
                return ErrcodeUtil.getR(40066);
            }
            List<String> targetTagList = HrmIdConvertUtils.batchTagOpenId2Id(Arrays.asList(sysGroupNumberLimitVo.getTag_list()),tenantId, true);
            if(sysGroupNumberLimitVo.getTag_list().length > 0 && (targetTagList == null || targetTagList.size() < 1)) {
                return ErrcodeUtil.getR(40069);
            }
            // Null results from empty inputs are stored as empty lists, so the row builder can
            // loop without null checks.
            remap.put("targetUserList",targetUserList == null? new ArrayList<String>():targetUserList);
            remap.put("targetDeptUnfeachList",targetDeptUnfeachList == null?new ArrayList<String>():targetDeptUnfeachList);
            remap.put("targetDeptFeachList",targetDeptFeachList == null? new ArrayList<String>():targetDeptFeachList);
            remap.put("targetTagList",targetTagList == null? new ArrayList<String>():targetTagList);
        }
        // On success the lists travel inside the returned R and are read back with get.
        return R.ok(remap);
    }

    /**
     * 用于群创建数量 聊天文件 文件上传 三者通用
     * 创建权限对象
     * */
    private List<SettingHrmRightTargetEntity> createRightTargetEntityForDb(R targetDataMap, String rightBaseId, String tenantId){
        // Expects the R from a successful checkTargetDataAndBackList, whose four lists must all be
        // present. Each list becomes active, tenant-stamped rows of one type bound to rightBaseId.
        List<SettingHrmRightTargetEntity> rightTargetList = new ArrayList<>();
        List<String> targetUserList = (List<String>) targetDataMap.get("targetUserList");
        List<String> targetDeptUnfeachList = (List<String>) targetDataMap.get("targetDeptUnfeachList");
        List<String> targetDeptFeachList = (List<String>) targetDataMap.get("targetDeptFeachList");
        List<String> targetTagList = (List<String>) targetDataMap.get("targetTagList");
        /*
        * 转换需要保存的类型到数据库
        * 1 人员
        * 4 部门（dept_list）
        * 2 部门（party_list）
        * 3 标签
        * */
        SettingHrmRightTargetEntity rightTarget = null;
        // Output order is users (1), dept list (4), party list (2), tags (3). Example: users [u1],
        // dept [d1], tags [t1] give u1/1, d1/4, t1/3.
        for(int i = 0 ; i<targetUserList.size() ; i++){
            rightTarget = new SettingHrmRightTargetEntity();
            rightTarget.setHrmDataId(targetUserList.get(i));
            rightTarget.setHrmDataType(1);
            rightTarget.setRightBaseId(rightBaseId);
            rightTarget.setStatus(1);
            rightTarget.setTenantId(tenantId);
            rightTargetList.add(rightTarget);
        }
        for(int i = 0 ; i<targetDeptUnfeachList.size() ; i++){
            rightTarget = new SettingHrmRightTargetEntity();
            rightTarget.setHrmDataId(targetDeptUnfeachList.get(i));
            rightTarget.setHrmDataType(4);
            rightTarget.setRightBaseId(rightBaseId);
            rightTarget.setStatus(1);
            rightTarget.setTenantId(tenantId);
            rightTargetList.add(rightTarget);
        }
        for(int i = 0 ; i<targetDeptFeachList.size(); i++){
            rightTarget = new SettingHrmRightTargetEntity();
            rightTarget.setHrmDataId(targetDeptFeachList.get(i));
            rightTarget.setHrmDataType(2);
            rightTarget.setRightBaseId(rightBaseId);
            rightTarget.setStatus(1);
            rightTarget.setTenantId(tenantId);
            rightTargetList.add(rightTarget);
        }
        for(int i = 0 ; i<targetTagList.size() ; i++){
            rightTarget = new SettingHrmRightTargetEntity();
            rightTarget.setHrmDataId(targetTagList.get(i));
            rightTarget.setHrmDataType(3);
            rightTarget.setRightBaseId(rightBaseId);
            rightTarget.setStatus(1);
            rightTarget.setTenantId(tenantId);
            rightTargetList.add(rightTarget);
        }
        return rightTargetList;
    }

    /**
     * 把权限对象整理成返回给前端用的数据
     * 群创建数量 聊天文件 文件上传 三者通用
     */
    private void handleHrmRightData(List<SettingHrmRightTargetEntity> targetList, String tenantId, Map<String, Object> reMap) throws Exception {
        // Writes userlist, deptlist, partylist and taglist into the caller's map, each a list of
        // id/name maps keyed by open id. It also sets isall when the "-1" user marker is present.
        Map<String,Object> temp = null;
        List<Map<String,Object>> targetUserList = new ArrayList<>();
        List<Map<String,Object>> targetDeptList = new ArrayList<>();
        List<Map<String,Object>> targetPartyList = new ArrayList<>();
        List<Map<String,Object>> targetTagList = new ArrayList<>();
        // Null or empty targets leave all four lists empty.
        if(targetList != null && targetList.size()>0){
            for(SettingHrmRightTargetEntity t : targetList) {
                if (t.getHrmDataType() == 1) {
                    // The "-1" marker ends the scan at once. An is_all rule stores only that row,
                    // but any target listed after the marker would not be shown.
                    if(t.getHrmDataId().equals("-1")){
                        reMap.put("isall", 1);
                        break;
                    }else{
                        // Users whose id no longer maps to an open id are left out rather than
                        // shown without one.
                        String hrmUserOpenid = HrmIdConvertUtils.userId2OpenId(t.getHrmDataId(),tenantId,true);
                        if(StringUtils.isNotBlank(hrmUserOpenid)){
                            temp = new HashMap<>();
                            temp.put("id",hrmUserOpenid);
                            temp.put("name", HrmIdConvertUtils.userId2Name(t.getHrmDataId(), true));
                            targetUserList.add(temp);
                        }
                    }
                }
                // Type 2 goes to partylist and type 4 to deptlist, although both resolve through
                // the same dept converters.
                if (t.getHrmDataType() == 2) {
                    Long openid = HrmIdConvertUtils.deptId2OpenId(t.getHrmDataId(), tenantId, true);
                    if (openid != null) {
                        temp = new HashMap<>();
                        temp.put("id", openid);
                        temp.put("name", HrmIdConvertUtils.deptOpenId2Name(openid, tenantId, true));
                        targetPartyList.add(temp);
                    }
                }
                if (t.getHrmDataType() == 4) {
                    Long openid = HrmIdConvertUtils.deptId2OpenId(t.getHrmDataId(), tenantId, true);
                    if (openid != null) {
                        temp = new HashMap<>();
                        temp.put("id", openid);
                        temp.put("name", HrmIdConvertUtils.deptOpenId2Name(openid, tenantId, true));
                        targetDeptList.add(temp);
                    }
                }
                if (t.getHrmDataType() == 3) {
                    // Tag names are looked up by internal id, while dept names above are looked up
                    // by open id.
                    Integer openid = HrmIdConvertUtils.tagId2OpenId(t.getHrmDataId(), tenantId, true);
                    if (openid != null) {
                        temp = new HashMap<>();
                        temp.put("id", openid);
                        temp.put("name", HrmIdConvertUtils.tagId2Name(t.getHrmDataId(), tenantId, true));
                        targetTagList.add(temp);
                    }
                }
            }
        }
        // The four keys are always set, so the caller sees empty lists rather than missing fields.
        reMap.put("userlist", targetUserList);
        reMap.put("deptlist", targetDeptList);
        reMap.put("partylist", targetPartyList);
        reMap.put("taglist", targetTagList);
    }

    //******************** 文件上传权限 *******************
    @Override
    public R fileuploadLimitList(String tenantId)throws Exception{
        // The upload query takes no tenant. tenantId is used only for id conversion and the cache
        // key.
        List<SysFileuploadLimitEntity> fileuploadLimitEntityList = msgSettingDao.queryFileuploadLimitList();/*查询所有上传的权限定义 包括禁用的*/
        List< Map<String,Object> > reList = new ArrayList< Map<String,Object> >();
        if(fileuploadLimitEntityList!=null && fileuploadLimitEntityList.size()>0){
            List<String> rightBaseIdList = new ArrayList<>(); /*查询所有的权限基数据id*/
            for(SysFileuploadLimitEntity fileuploadLimit : fileuploadLimitEntityList){
                rightBaseIdList.add(fileuploadLimit.getId());
            }
            List<SettingHrmRightTargetEntity> rightTargets = hrmRightDao.getRightTargetByRightBaseIdList(rightBaseIdList);
            Map<String,List<SettingHrmRightTargetEntity>> rightTargetMap = new HashMap<>();
            if(rightTargets!=null){/*整理权限对象*/
                for(SettingHrmRightTargetEntity target :rightTargets){
                    if(rightTargetMap.get(target.getRightBaseId())!=null){
                        rightTargetMap.get(target.getRightBaseId()).add(target);
                    }else{
                        List<SettingHrmRightTargetEntity> temp = new ArrayList<>();
                        temp.add(target);
                        rightTargetMap.put(target.getRightBaseId(),temp);
                    }
                }
            }
            /*把权限对象放到基数据里 并返回*/
            for(SysFileuploadLimitEntity fileuploadLimit:fileuploadLimitEntityList){
                Map<String,Object> reData = new HashMap<String,Object>();
                reData.put("id",fileuploadLimit.getId());
                reData.put("status",fileuploadLimit.getStatus());
                reData.put("priority", fileuploadLimit.getPriority()==null ? 0 : fileuploadLimit.getPriority());
                reData.put("right_name",fileuploadLimit.getRightFileuploadName());
                reData.put("create_time",fileuploadLimit.getCreateTime());

                // Null limits and values below -1 are shown as -1 in the listing only. Example: a
                // stored -7 is shown as -1 while the entity keeps -7.
                int fileuploadLimitVal = fileuploadLimit.getRightFileuploadLimit()==null || fileuploadLimit.getRightFileuploadLimit() < -1 ? -1 : fileuploadLimit.getRightFileuploadLimit();
                reData.put("fileupload_limit",fileuploadLimitVal);

                fileuploadLimit.setRightTargetList(rightTargetMap.get(fileuploadLimit.getId())); /*把权限对象放到基数据里*/
                handleHrmRightData(fileuploadLimit.getRightTargetList(), tenantId, reData);
                reList.add(reData);
            }
        }
        // A null query result is swapped for an empty list before caching.
        if(fileuploadLimitEntityList==null){
            fileuploadLimitEntityList = new ArrayList<>();
        }
        // The cache key literal starts with a space. The create, update and delete methods use the
        // same literal, and any reader of this entry must too.
        CommonCacheUtils.makeCache(CommonCacheModule.FILEUPLOAD_LIMIT," fileupload_limit"+tenantId,fileuploadLimitEntityList);
        return R.ok().put("right_list",reList);
    }

    /**
     * Requires a priority (1019) and normalizes the limit: null or anything below -1 becomes -1.
     * Example: -3 becomes -1, while -1, 0 and 500 are kept.
     */
    @Override
    @Transactional
    public R fileuploadLimitCreate(SysFileUploadLimitVo sysFileUploadLimitVo, HttpServletRequest request, SysBaseUserEntity sysBaseUserEntity, String tenantId)throws Exception {
        //vo校验
        if(sysFileUploadLimitVo.getPriority() == null){
            return ErrcodeUtil.getR(1019);
        }
        if(sysFileUploadLimitVo.getDept_list() == null){
            sysFileUploadLimitVo.setDept_list(new Long[]{});
        }
        if(sysFileUploadLimitVo.getParty_list() == null){
            sysFileUploadLimitVo.setParty_list(new Long[]{});
        }
        if(sysFileUploadLimitVo.getTag_list() == null){
            sysFileUploadLimitVo.setTag_list(new Integer[]{});
        }
        if(sysFileUploadLimitVo.getUser_list() == null){
            sysFileUploadLimitVo.setUser_list(new String[]{});
        }
        if( sysFileUploadLimitVo.getRight_fileupload_limit()==null || sysFileUploadLimitVo.getRight_fileupload_limit()<-1 ){
            sysFileUploadLimitVo.setRight_fileupload_limit(-1);
        }
        // The operator check comes after the normalizations above, so a missing operator returns
        // 4042 with the request object already modified.
        if(sysBaseUserEntity == null){
            return ErrcodeUtil.getR(4042);
        }

        R ctd = checkTargetDataAndBackList(sysFileUploadLimitVo, tenantId);
        if(ctd.getErrorCode() != 0) {
            return ctd;
        }

        SysFileuploadLimitEntity fileuploadLimitEntity = new SysFileuploadLimitEntity();
        // A new id is always generated here, even when the request carries one.
        fileuploadLimitEntity.setId(IdUtils.getUuidByJdk());
        fileuploadLimitEntity.setRightFileuploadName(sysFileUploadLimitVo.getRight_fileupload_name());
        fileuploadLimitEntity.setPriority(sysFileUploadLimitVo.getPriority());
        fileuploadLimitEntity.setRightFileuploadLimit(sysFileUploadLimitVo.getRight_fileupload_limit());
        fileuploadLimitEntity.setStatus(1);
        fileuploadLimitEntity.setCreateTime(new Date());
        fileuploadLimitEntity.setCreateUserId(sysBaseUserEntity.getId());
        msgSettingDao.fileuploadLimitCreate(fileuploadLimitEntity);/*保存基数据*/

        List<SettingHrmRightTargetEntity> rightTargetList = createRightTargetEntityForDb(ctd,fileuploadLimitEntity.getId(), tenantId);
        if(rightTargetList.size() > 0) {
            hrmRightDao.batchSaveRightTarget(rightTargetList);
        }
        // Same space-prefixed key as fileuploadLimitList, so its entry is the one removed.
        CommonCacheUtils.removeCache(CommonCacheModule.FILEUPLOAD_LIMIT," fileupload_limit"+tenantId);
        return R.ok();
    }

    /**
     * Checks run in this order: operator (4042), priority (1019), blank id (1021), null target
     * arrays, existence (1715), then target conversion.
     */
    @Override
    @Transactional
    public R fileuploadLimitUpdate(SysFileUploadLimitVo sysFileUploadLimitVo, HttpServletRequest request, SysBaseUserEntity sysBaseUserEntity, String tenantId) throws Exception {
        //vo校验
        if(sysBaseUserEntity == null){
            return ErrcodeUtil.getR(4042);
        }
        if(sysFileUploadLimitVo.getPriority() == null){
            return ErrcodeUtil.getR(1019);
        }
        if(StringUtils.isBlank(sysFileUploadLimitVo.getId())){
            return ErrcodeUtil.getR(1021);
        }
        if(sysFileUploadLimitVo.getDept_list() == null){
            sysFileUploadLimitVo.setDept_list(new Long[]{});
        }
        if(sysFileUploadLimitVo.getParty_list() == null){
            sysFileUploadLimitVo.setParty_list(new Long[]{});
        }
        if(sysFileUploadLimitVo.getTag_list() == null){
            sysFileUploadLimitVo.setTag_list(new Integer[]{});
        }
        if(sysFileUploadLimitVo.getUser_list() == null){
            sysFileUploadLimitVo.setUser_list(new String[]{});
        }
        //基数据id校验
        SysFileuploadLimitEntity sysFileuploadLimitEntity = msgSettingDao.getSysFileuploadLimitById(sysFileUploadLimitVo.getId());
        if(sysFileuploadLimitEntity==null){
            return ErrcodeUtil.getR(1715);
        }
        //权限目标校验
        R ctd = checkTargetDataAndBackList(sysFileUploadLimitVo, tenantId);
        if(ctd.getErrorCode() != 0) {
            return ctd;
        }
        // On update a limit below -1 becomes null rather than -1, so the entity reaches the DAO
        // with no limit value. A null limit also stays null.
        if(sysFileUploadLimitVo.getRight_fileupload_limit() !=null && sysFileUploadLimitVo.getRight_fileupload_limit()<-1){
            sysFileUploadLimitVo.setRight_fileupload_limit(null);
        }
        //更新数据
        SysFileuploadLimitEntity fileuploadLimitEntity = new SysFileuploadLimitEntity();
        fileuploadLimitEntity.setId(sysFileUploadLimitVo.getId());
        fileuploadLimitEntity.setRightFileuploadName(sysFileUploadLimitVo.getRight_fileupload_name());
        fileuploadLimitEntity.setPriority(sysFileUploadLimitVo.getPriority());
        fileuploadLimitEntity.setRightFileuploadLimit(sysFileUploadLimitVo.getRight_fileupload_limit());
        fileuploadLimitEntity.setUpdateTime(new Date());
        fileuploadLimitEntity.setUpdateUserId(sysBaseUserEntity.getId());
        msgSettingDao.fileuploadLimitUpdate(fileuploadLimitEntity);

        List<SettingHrmRightTargetEntity> rightTargetEntityList = createRightTargetEntityForDb(ctd,sysFileUploadLimitVo.getId(), tenantId);
        // Targets are replaced only when the new list is non-empty; otherwise the old targets
        // remain.
        if(rightTargetEntityList.size() > 0) {
            hrmRightDao.deleteRightTargetByRightBaseId(sysFileUploadLimitVo.getId());
            hrmRightDao.batchSaveRightTarget(rightTargetEntityList);
        }

        CommonCacheUtils.removeCache(CommonCacheModule.FILEUPLOAD_LIMIT," fileupload_limit"+tenantId);
        return R.ok();
    }

    /**
     * Removes the upload rule and its targets in one transaction after the blank-id (1021) and
     * existence (1715) checks.
     */
    @Override
    @Transactional
    public R fileuploadLimitDelete(String id, HttpServletRequest request, String tenantId) throws Exception {
        if(StringUtils.isBlank(id)){
            return ErrcodeUtil.getR(1021);
        }
        SysFileuploadLimitEntity fileuploadLimit = msgSettingDao.getSysFileuploadLimitById(id);
        if(fileuploadLimit == null){
            return ErrcodeUtil.getR(1715);
        }
        // The rule row goes first, then its targets, then the cache entry under the same
        // space-prefixed key.
        msgSettingDao.fileuploadLimitDelete(id);/*删除主表*/
        hrmRightDao.deleteRightTargetByRightBaseId(id);/*删除权限对象*/

        CommonCacheUtils.removeCache(CommonCacheModule.FILEUPLOAD_LIMIT," fileupload_limit"+tenantId);
        return R.ok();
    }

    /**
     * client 通过用户获得其最终限制的聊天文件大小。优先情况下：个人->通用->默认
     * */
    @Override
    public int getFileuploadLimitForClient(SysBaseUserEntity baseUser, String tenantId,int defaultLimit) throws Exception {
        /*通过聊天文件的权限设置来返回，管理员和没有用户的直接走通用设置*/
        if(baseUser != null && !"1".equals(baseUser.getId())){
            // User "1" and a null user skip the per-user rules and go straight to the general
            // setting.
            SysChatFileLimitEntity limitEntity = getChatFileLimit(baseUser.getId(), tenantId);
            if(limitEntity != null){
                Integer chatFileSendSizelimit = limitEntity.getChatFileSendSizelimit();
                // A matching rule wins even when it sets no size: null or anything below -1
                // returns -1. Example: -4 gives -1 and 20 gives 20.
                return (chatFileSendSizelimit==null || chatFileSendSizelimit.intValue()<-1)?-1:chatFileSendSizelimit.intValue();
            }
        }
        SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
        // With no setting, or no size in it, the caller's defaultLimit is returned.
        if(msgSetting == null || msgSetting.getFileSizeLimit()==null){
            return defaultLimit;
        }
        return msgSetting.getFileSizeLimit();
    }

    @Override
    public boolean getIsAllowChatFileSendForClient(int clientType, SysBaseUserEntity baseUser) throws Exception{
        // User "1" may always send files. For everyone else, a matching rule's chatFile value
        // takes precedence and only a null value falls through to the general setting.
        if (baseUser!=null && "1".equals(baseUser.getId())){
            return true;
        }

        Integer chatFile = null;
        if (baseUser!=null){
            SysChatFileLimitEntity chatFileRightData = getChatFileLimit(baseUser.getId(), baseUser.getTenantId());
            if (chatFileRightData!=null && chatFileRightData.getChatFile()!=null){
                chatFile = (Integer)chatFileRightData.getChatFile();
            }
        }

        if (chatFile==null){
            SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
            if (msgSetting!=null && msgSetting.getChatFile()!=null){
                chatFile= (Integer)msgSetting.getChatFile();
            }
        }

        // Mode table: null or 1 allows, 4 denies, 3 denies client types 2 and 3, and 2 denies
        // client types 1 and 4. Any other pair allows. Example: mode 3 on client type 1 returns
        // true.
        if (chatFile==null || chatFile==1){
            return true;
        }else if(chatFile==4){
            return false;
        }else if((clientType==2 || clientType==3) && chatFile==3){// app移动端,小程序
            return false;
        }else if((clientType==1 || clientType==4) && chatFile==2){// 1和4是PC端
            return false;
        }
        return true;
    }

    @Override
    public boolean getIsAllowChatImageSendForClient(int clientType, SysBaseUserEntity baseUser) throws Exception {
        // Same precedence as the file-send check: user "1", then the matching rule's chatPhoto,
        // then the general setting.
        if (baseUser!=null && "1".equals(baseUser.getId())){
            return true;
        }

        Integer chatPhoto = null;
        if (baseUser!=null){
            SysChatFileLimitEntity chatFileRightData = getChatFileLimit(baseUser.getId(), baseUser.getTenantId());
            if (chatFileRightData!=null && chatFileRightData.getChatPhoto()!=null){
                chatPhoto = (Integer)chatFileRightData.getChatPhoto();
            }
        }

        if (chatPhoto==null){
            SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
            if (msgSetting!=null && msgSetting.getChatPhoto()!=null){
                chatPhoto= (Integer)msgSetting.getChatPhoto();
            }
        }

        // Uses the same mode table as file sending: null or 1 allows, 4 denies, 3 blocks client
        // types 2 and 3, 2 blocks types 1 and 4, and anything else allows.
        if (chatPhoto==null || chatPhoto==1){
            return true;
        }else if(chatPhoto==4){ //禁用
            return false;
        }else if((clientType==2 || clientType==3) && chatPhoto==3){// app移动端,小程序
            return false;
        }else if((clientType==1 || clientType==4) && chatPhoto==2){// 1和4是PC端
            return false;
        }
        return true;
    }

    @Override
    public boolean getIsAllowFileDownloadForClient(SysBaseFileEntity baseFile, SysBaseUserEntity baseUser,int clientType)throws Exception{
        // Only files with fileFrom 1 are checked; a null file, a null source or any other source
        // returns true at once.
        if (baseFile==null || baseFile.getFileFrom()==null || baseFile.getFileFrom()!=1){
            //是否不是聊天记录里的文件 如果不是聊天记录里的文件则不进行该功能权限的校验 直接通过
            return true;
        }

        Integer chatFileReceive = null;//这里是具体权限最终的值，null 则表示为通过
        // Users with issysadmin 1 are never restricted. Unlike the send checks, user id "1" gets
        // no special case here.
        if(baseUser != null && baseUser.getIssysadmin() != null && baseUser.getIssysadmin() == 1){
            /*超级管理员无限制*/
            return true;
        }
        // Extensions listed in the image download types always pass. The comparison is a substring
        // search for the comma-wrapped extension, so it only hits whole entries in a
        // comma-delimited string.
        String images = BaseSettingUtils.getImageDownloadRightTypes();
        String extension = baseFile.getExtension();
        // A file with no extension always passes.
        if(StringUtils.isBlank(extension)) {
            return true;
        }
        // Wrapping in commas stops partial hits. Example: "PDF" becomes ",pdf,", which cannot
        // match inside ",xpdf,".
        extension = "," + extension.toLowerCase() + ",";
        if(images.contains(extension)) {
            return true;
        }
        // Starts empty, so no type restriction applies unless a rule or the setting supplies one.
        String filetypelimit = "";

        if (baseUser!=null){
            // The rule chosen by getChatFileLimit decides when it has a chatFileReceive value. Its
            // type list is chosen by client type (mobile list for 2 and 3, PC list otherwise), and
            // the applied rule is logged.
            SysChatFileLimitEntity chatFileRightData = getChatFileLimit(baseUser.getId(), baseUser.getTenantId());
            if(chatFileRightData !=null && chatFileRightData.getChatFileReceive() != null){
                chatFileReceive = (Integer)chatFileRightData.getChatFileReceive();
                if(chatFileReceive != null){/*根据基数据的情况把日志打印了*/
                    if(clientType == 2 || clientType == 3) {
                        filetypelimit = chatFileRightData.getChatFileReceiveTypelimit();
                    }else {
                        filetypelimit = chatFileRightData.getChatFileReceiveTypelimitPc();
                    }
                    logger.info("文件下载用户："+baseUser.getId()+",客户端类型："+clientType+",下载的文件名："+baseFile.getName()+"，文件id："+baseFile.getId()+"，适用的权限规则：["+chatFileRightData.getRightChatFileName()+"],权限规则id："+chatFileRightData.getId()+",规则配置的文件类型："+filetypelimit);
                }
            }
        }

        // Only when no rule gave a value does the general setting decide, choosing its type list
        // by client type in the same way.
        if (chatFileReceive==null){/*如果根据基数据还没有基数据那就取通用里的*/
            SysMsgSettingEntity msgSetting = SysCacheUtils.getMsgSetting();
            if (msgSetting!=null && msgSetting.getChatFileReceive()!=null){
                chatFileReceive= (Integer)msgSetting.getChatFileReceive();
                if(clientType == 2 || clientType == 3) {
                    filetypelimit = msgSetting.getChatFileReceiveTypelimit();
                }else {
                    filetypelimit = msgSetting.getChatFileReceiveTypelimitPc();
                }
                logger.info("文件下载用户："+(baseUser == null ? null : baseUser.getId())+",客户端类型："+clientType+",下载的文件名："+baseFile.getName()+"，文件id："+baseFile.getId()+"，匹配通用规则的文件类型："+filetypelimit);
            }
        }

        // The type list is lowercased and comma-wrapped like the extension. Example: "doc,PDF"
        // becomes ",doc,pdf," and matches ",pdf,".
        if(StringUtils.isNotBlank(filetypelimit)){
            filetypelimit = "," + filetypelimit.toLowerCase() + ",";
        }

        // With receive mode null or 1, a non-blank type list acts as an allow list and a blank one
        // allows everything.
        if(chatFileReceive==null || chatFileReceive==1){// 全部
            if(StringUtils.isNotBlank(filetypelimit)){/*如果有限制类型*/
                if(filetypelimit.contains(extension)){/*如果包含后缀名就验证通过*/
                    return true;
                }else {
                    return false;
                }
            }
            return true;
        }else if(chatFileReceive==4){// 禁用
            return false;
        }else if((clientType==2 || clientType==3) && chatFileReceive==3){// app移动端,小程序
            return false;
        }else if((clientType==1 || clientType==4) && chatFileReceive==2){// 1和4是PC端
            return false;
        }

        // Modes 2 and 3 on clients they do not block, and any other code, arrive here and are
        // still bound by the type list. Example: mode 2 on client 2 with list ",doc," and
        // extension ",pdf," returns false.
        if(StringUtils.isNotBlank(filetypelimit)){/*如果有限制类型*/
            if(filetypelimit.contains(extension)){/*如果包含后缀名就验证通过*/
                return true;
            }else {
                return false;
            }
        }


        // No type list and a mode that did not block this client: download allowed.
        return true;
    }

    @Override
    @Transactional
    public void updateExt(SysMsgSettingExtVo extvo) throws Exception {
        //字段校验
        Integer createchatFretime = extvo.getCreateChatFretime();
        // Both frequency windows are clamped into 1..60 before saving. Example: 90 becomes 60, 0
        // and -5 become 1, and 30 stays; a null value skips clamping and is saved as null.
        if(createchatFretime!=null){
            if(createchatFretime>60){createchatFretime = 60;}
            if(createchatFretime<1){createchatFretime = 1;}
            extvo.setCreateChatFretime(createchatFretime);
        }
        Integer sendContentFretime = extvo.getSendContentFretime();
        if(sendContentFretime!=null){
            if(sendContentFretime>60){sendContentFretime = 60;}
            if(sendContentFretime<1){sendContentFretime = 1;}
            extvo.setSendContentFretime(sendContentFretime);
        }

        //更新
        SysMsgSettingExtEntity ext = new SysMsgSettingExtEntity();
        // A fresh entity carries only these nine fields taken from the request; no id is set on
        // it.
        ext.setCreateChatEnable(extvo.getCreateChatEnable());
        ext.setCreateChatFrecount(extvo.getCreateChatFrecount());
        ext.setCreateChatFretime(extvo.getCreateChatFretime());
        ext.setSendContentEnable(extvo.getSendContentEnable());
        ext.setSendContentFrecount(extvo.getSendContentFrecount());
        ext.setSendContentFretime(extvo.getSendContentFretime());
        ext.setSendContentWarnMobile(extvo.getSendContentWarnMobile());
        ext.setSendContentWarnMsgid(extvo.getSendContentWarnMsgid());
        ext.setSendContentWarnTemplate(extvo.getSendContentWarnTemplate());
        msgSettingDao.updateExt(ext);
    }

    /**
     * Reads the ext record straight from the DAO; unlike the main setting, no cache sits in front
     * of it.
     */
    @Override
    public SysMsgSettingExtEntity queryExt()throws Exception{
        return msgSettingDao.queryExt();
    }
}
