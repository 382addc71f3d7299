/*
 * Decides whether a base user may receive the remote-service credentials held in the cached remote
 * setting, and returns them in an R map when allowed. getAppKey first checks that the setting
 * exists and is enabled, then that SysCacheUtils reports push messages as enabled. It then
 * resolves the HR user and asks judgeIsHrmUserInViewList whether that user falls inside the
 * setting's view list. That check matches entries directly, and also through the injected tag and
 * department services.
 */
package com.zalmevel.emobile.module.remote.service.impl;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmDeptService;
import com.zalmevel.emobile.module.hrm.service.HrmTagService;
import com.zalmevel.emobile.module.remote.service.RemoteBaseService;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysRemoteRightEntity;
import com.zalmevel.emobile.module.sys.entity.SysRemoteSettingEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 远程基础service实现类
 */
@Service
public class RemoteBaseServiceImpl implements RemoteBaseService {

    @Autowired
    private HrmDeptService hrmDeptService;
    @Autowired
    private HrmTagService hrmTagService;

    /**
     * 获取远程接口密钥
     *
     * @param baseUserId 系统用户
     * @return R
     * @throws Exception
     */
    @Override
    public R getAppKey(SysBaseUserEntity baseUserId) throws Exception {
        SysRemoteSettingEntity remoteSettingEntity = SysCacheUtils.getRemoteSetting();
        // Only an enabled flag of exactly 1 lets the request through; a missing setting or any
        // other value gets error code 9001 from the else branch.
        if (remoteSettingEntity != null && remoteSettingEntity.getEnabled() == 1){
            if (!SysCacheUtils.isEnablePushMsg()) {
                return ErrcodeUtil.getR(5001);
            }


            // The HR user lookup is always made under tenant "1", and the same tenant is passed on
            // to the view-list check.
            String tenantId = "1";
            HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheByBaseUserId(baseUserId.getId(), tenantId, true);
            if (!judgeIsHrmUserInViewList(remoteSettingEntity.getViewList(),hrmUser,tenantId)){
                return ErrcodeUtil.getR(50002);
            }

            return R.ok()
                    .put("sever_type", remoteSettingEntity.getSeverType())
                    .put("app_id", remoteSettingEntity.getAppId())
                    .put("app_key", remoteSettingEntity.getAppKey())
                    .put("phsrc", remoteSettingEntity.getPhsrc())
                    .put("sha1", remoteSettingEntity.getSha1());
        }else return ErrcodeUtil.getR(9001);
    }


    public boolean judgeIsHrmUserInViewList(List<SysRemoteRightEntity> targetList, HrmUserEntity hrmUser, String tenantId) throws Exception {
        // An empty or null view list sets no limit, so every user passes, even one whose HR record
        // was not found.
        if (targetList == null || targetList.size() < 1) {
            return true;
        }
        if (hrmUser == null){
            return false;
        }
        Set<String> deptlist = new HashSet<>();
        Set<String> partylist = new HashSet<>();
        for (SysRemoteRightEntity target : targetList) {
            // Type 1 entries are single users: an exact id match, or the id "-1", which matches
            // anyone, returns at once. Types 4 and 2 are only collected here and are checked
            // together after the loop. Type 3 asks the tag service once per entry, and any other
            // type is ignored.
            if (target.getHrmDataType() == 1 ) {
                if (hrmUser.getId().equals(target.getHrmDataId()) || "-1".equals(target.getHrmDataId()) )
                {
                    return true;
                }
            }
            else if (target.getHrmDataType() == 4 ) {
                deptlist.add(target.getHrmDataId());
            }
            else if (target.getHrmDataType() == 2 ) {
                partylist.add(target.getHrmDataId());
            }
            else if (target.getHrmDataType() == 3 ) {
                if(hrmTagService.judgeHrmUserInTagView(hrmUser, target.getHrmDataId())){
                    return true;
                }
            }
        }
        // This runs once with both collected sets, even when they are empty, so a list holding
        // only unmatched type 1 or 3 entries still reaches the department service before the
        // method returns false.
        if(hrmDeptService.judgeHrmUserInDeptOrPartyView(hrmUser,deptlist,partylist)){
            return true;
        }
        return false;
    }
}
