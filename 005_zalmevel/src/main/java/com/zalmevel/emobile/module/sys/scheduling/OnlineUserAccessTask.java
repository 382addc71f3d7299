/*
 * Counts the users online in each licensed module and stores one timestamped log row per module.
 * execute first takes a named cache lock so only one run proceeds at a time, then doOnlineJob does
 * the work. doOnlineJob reads the license and maps each module id to a concurrency cache module
 * through SysConcDominateTask. It takes the count that helper returns and batch-saves the
 * collected rows through LogService. Failures are logged, not rethrown, so the scheduler always
 * sees the job end normally.
 */
package com.zalmevel.emobile.module.sys.scheduling;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.core.util.cache.BaseCacheUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.module.license.client.crypto.EmobileLicense;
import com.zalmevel.emobile.module.license.entity.LicenseEntity;
import com.zalmevel.emobile.module.license.entity.LicenseModuleEntity;
import com.zalmevel.emobile.module.log.entity.LogOnlineUserAccessEntity;
import com.zalmevel.emobile.module.log.service.LogService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * 统计各授权模块的在线人员数
 */
@DisallowConcurrentExecution
public class OnlineUserAccessTask implements Job {


    private static Logger logger = LoggerFactory.getLogger(OnlineUserAccessTask.class);

    /**
     * Looked up from the Spring context when the job instance is constructed, so the context must
     * already be up when the scheduler creates this job.
     */
    private LogService logService = SpringApplicationContext.getBean(LogService.class);

    @Override
    @Transactional
    public void execute(JobExecutionContext context) throws JobExecutionException {

        boolean getLock = false;
        try {
            // A false result means the "OnlineUserAccessTask" lock is already held elsewhere, and
            // this run returns without counting anything.
            getLock = BaseCacheUtils. getDuplicateLock("OnlineUserAccessTask");
            if (!getLock) {
                return;
            } else {
                logger.info("do OnlineUserAccessTask....");
            }

            doOnlineJob();

        } catch (Exception e) {
            logger.error("矫正在线人员和统计发生异常", e);
        } finally {
            // Runs on every exit path of a run that took the lock, so an exception thrown while
            // counting does not leave the lock held.
            if (getLock) {
                BaseCacheUtils.clearDuplicateLock("OnlineUserAccessTask");
            }
        }


    }

    private void doOnlineJob(){


        // A failed license read is logged and leaves license null, which skips the whole count
        // instead of failing the job.
        LicenseEntity license = null;
        try {
            license = EmobileLicense.getLicense();
        } catch (Exception e) {
            logger.error("OnlineUserAccessJob-- getLicense error: " + e.getMessage(), e);
        }

        if(license != null) {

                List<LicenseModuleEntity> modules = license.getModules();

                List<LogOnlineUserAccessEntity> savelist = new ArrayList<LogOnlineUserAccessEntity>();

                // One helper instance serves every module in this run.
                SysConcDominateTask dominateTask = new SysConcDominateTask();

                for (int i = 0; i < modules.size(); i++) {

                    LicenseModuleEntity licenseModuleEntity = modules.get(i);

                    if (licenseModuleEntity != null) {

                        // Module ids are held as strings. A non-numeric id throws
                        // NumberFormatException, which reaches the catch in execute and ends the
                        // run with nothing saved.
                        CommonCacheModule module = dominateTask.cpType2ConcurrencyModule(Integer.parseInt(licenseModuleEntity.getId()));

                        // Modules whose id maps to no cache module produce no row.
                        if (module != null) {

                            // The int returned by cleanCacheModuleInvalidCache is what gets
                            // recorded as this module's online count.
                            int concurrencyFSCount = dominateTask.cleanCacheModuleInvalidCache(license, Integer.parseInt(licenseModuleEntity.getId()), module);

                            LogOnlineUserAccessEntity logOnlineUserAccessEntity = new LogOnlineUserAccessEntity();
                            logOnlineUserAccessEntity.setOnlineuserNumber(concurrencyFSCount);
                            // Each row gets its own new Date, so rows from one run may differ by a
                            // few milliseconds.
                            logOnlineUserAccessEntity.setOnlineuserAccessTime(new Date());
                            logOnlineUserAccessEntity.setOnlineuserModule(module.getCacheName());

                            savelist.add(logOnlineUserAccessEntity);

                        }


                    }
                }


                // All rows go in one batch call. If that call fails, the error is logged and every
                // row of this run is dropped.
                if (savelist.size() > 0) {

                    try {
                        logService.batchSaveOnlineUserAccessEntity(savelist);
                    } catch (Exception el) {
                        logger.error("OnlineUserAccessJob-- batchSaveOnlineUserAccessEntity error: " + el.getMessage(), el);
                    }


                }

            }
    }


}
