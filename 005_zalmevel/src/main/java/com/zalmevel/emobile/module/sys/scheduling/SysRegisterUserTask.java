/*
 * Quartz job that prunes license registration records for every licensed module whose user count
 * type is 2. For each such module it loads the module's registered users and the licensed user set
 * resolved by SysRegisterUserService, then checks each record in turn. A record is queued for
 * deletion when the base user is missing or inactive, the HRM or CP user is missing or inactive,
 * the user is outside the licensed set, or the user is a sub-account. All but the sub-account case
 * also end the user's sessions through doLoginout. Deletion runs in one batch per module, and any
 * exception ends the whole run, which is only logged.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.CpCacheUtil;
import com.zalmevel.emobile.core.util.CpTypeUtil;
import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.module.cp.entity.CpUserEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.license.client.crypto.EmobileLicense;
import com.zalmevel.emobile.module.license.constant.LicenseModule;
import com.zalmevel.emobile.module.license.entity.LicenseEntity;
import com.zalmevel.emobile.module.license.entity.LicenseModuleEntity;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;
import com.zalmevel.emobile.module.sys.dao.SysLicenseTargetDao;
import com.zalmevel.emobile.module.sys.dao.SysLicenseUserDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.entity.SysLicenseTargetEntity;
import com.zalmevel.emobile.module.sys.entity.SysLicenseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;
import com.zalmevel.emobile.module.sys.service.SysRegisterUserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysRegisterUserTask implements Job {

    private Logger log = LoggerFactory.getLogger(SysRegisterUserTask.class);

    /**
     * These lookups run when each job instance is created, so the Spring context must be ready
     * before Quartz builds the job through its no-arg constructor.
     */
    private SysLicenseTargetDao sysLicenseTargetDao = SpringApplicationContext.getBean(SysLicenseTargetDao.class);
    private SysLicenseUserDao sysLicenseUserDao = SpringApplicationContext.getBean(SysLicenseUserDao.class);

    private SysBaseUserTokenService sysBaseUserTokenService = SpringApplicationContext.getBean(SysBaseUserTokenService.class);
    private SysRegisterUserService sysRegisterUserService = SpringApplicationContext.getBean(SysRegisterUserService.class);

    /**
     * Ends every session of one base user: each token valid for the id, queried with "1", is reset
     * with status code 6, and then the user is pushed offline. Exceptions propagate to execute and
     * end the whole run.
     */
    private void doLoginout(String baseUserId) throws Exception {
        // 查询有效的token并逐个重置状态
        List<SysBaseUserTokenEntity> baseUserTokens = sysBaseUserTokenService.queryAllValidByBaseUserId(baseUserId,  "1");
		if (baseUserTokens != null && baseUserTokens.size() > 0) {
			for (SysBaseUserTokenEntity baseUserToken : baseUserTokens) {
				sysBaseUserTokenService.resetTokenStatusByToken(baseUserToken, 6, null);
			}
		}
        // 逐出app
        if (RegexUtil.isDigits(baseUserId)) {
			MsgApiUtils.Offline(baseUserId, null);
		}
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
    	try {
    		log.info("do SysRegisterUserTask....");
            LicenseEntity license = EmobileLicense.getLicense();
            // With no license, or no module list, the job does nothing.
            if(license != null) {
                List<LicenseModuleEntity> modules = license.getModules();
                if(modules != null) {
                    for(LicenseModuleEntity module: modules) {
                        if(module.getUserCountType() == 2) {
                            // Modules that LicenseModule.parse returns null for are skipped. The
                            // parsed id serves as cptype for every lookup below.
                            LicenseModule lm = LicenseModule.parse(module.getModule());
                            if(lm != null) {
                                int cptype = lm.id();

                                // 按模块查询该模块所对应的所有用户信息
                                List<SysLicenseUserEntity> curryDataUserList = sysLicenseUserDao.getDataUserListByCptype(cptype);

                                // 如模块包含的用户信息为空，不执行后续校验步骤
                                if(curryDataUserList != null && curryDataUserList.size() > 0) {
                                    List<String> needDelList = new ArrayList<String>();

                                    // 同步人员授权信息的更新到人员注册信息表中，需校验此步骤
                                    Set<String> userlist = null;
                                    // When the module has no license targets, userlist stays null.
                                    // The authorisation-range check below is then skipped, and
                                    // only the status and sub-account checks apply.
                                    List<SysLicenseTargetEntity> targetList = sysLicenseTargetDao.getLicenseTargetByCptype(cptype);
                                    if(targetList != null && targetList.size() > 0){
                                        userlist = sysRegisterUserService.getUserListFormTargetList(targetList, cptype);
                                    }
                                    for(SysLicenseUserEntity item: curryDataUserList) {
                                        // The checks run in order, and the first one that fails
                                        // queues the data user id and moves on, so each record is
                                        // queued at most once.
                                        SysBaseUserEntity baseUser = BaseUserCacheUtil.getBaseUserCache(item.getBaseUserId(), true);
                                        if(baseUser == null || baseUser.getStatus() != 1) {
                                            needDelList.add(item.getDataUserId());
                                            doLoginout(item.getBaseUserId());
                                            continue;
                                        }

                                        // A userType of 1 is checked against the HRM user cache;
                                        // any other type is checked against the CP user cache.
                                        // Both lookups use the data user id.
                                        if(baseUser.getUserType() == 1) {
                                            HrmUserEntity hrmUser = HrmCacheUtil.getUserCacheById(item.getDataUserId(), true);
                                            if(hrmUser == null || hrmUser.getStatus() != 1) {
                                                needDelList.add(item.getDataUserId());
                                                doLoginout(item.getBaseUserId());
                                                continue;
                                            }
                                        } else {
                                            CpUserEntity cpUser = CpCacheUtil.getUserCacheById(item.getDataUserId(), true);
                                            if(cpUser == null || cpUser.getStatus() != 1) {
                                                needDelList.add(item.getDataUserId());
                                                doLoginout(item.getBaseUserId());
                                                continue;
                                            }
                                        }

                                        // 不在授权范围内的用户需删除
                                        if(userlist != null && userlist.add(item.getDataUserId())){
                                            needDelList.add(item.getDataUserId());
                                            doLoginout(item.getBaseUserId());
                                            continue;
                                        }
                                        //主子账号不校验子账号
                                        boolean issub = CpTypeUtil.isSubAccount(baseUser);
                                        if(issub){
                                            needDelList.add(item.getDataUserId());
                                            continue;
                                        }
                                    }
                                    // One batch delete runs per module, after all its records are
                                    // checked. A doLoginout exception earlier means nothing is
                                    // deleted for this module or any later one.
                                    if(needDelList.size() > 0) {
                                        sysLicenseUserDao.deleteInvalidByDataUserIdList(needDelList);
                                    }
                                }
                            }
                        }
                    }
                }
            }
    	} catch (Exception e) {
    		// Catching Exception here means Quartz never receives a JobExecutionException from
    		// this job; the failure is only logged.
    		log.error("保存在线人员访问统计发生异常", e);
    	}
    }
}
