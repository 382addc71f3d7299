/*
 * Spring service that passes sign-record lookups and writes straight to SignRecordDao, adding no
 * logic of its own.
 */
package com.zalmevel.emobile.core.service.impl;

import com.zalmevel.emobile.module.core.dao.SignRecordDao;
import com.zalmevel.emobile.module.core.entity.SignRecordEntity;
import com.zalmevel.emobile.module.core.service.SignRecordService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 签到记录服务
 */
@Service
public class SignRecordServiceImpl implements SignRecordService {
    @Autowired
    private SignRecordDao signRecordDao;

    @Override
    public SignRecordEntity query(String dataId) {
        return signRecordDao.query(dataId);
    }

    /**
     * save and update run inside a Spring transaction, so a runtime exception from the DAO rolls
     * back the write; query runs without a transaction.
     */
    @Transactional
    @Override
    public void save(SignRecordEntity sign) {
        signRecordDao.save(sign);
    }

    @Transactional
    @Override
    public void update(SignRecordEntity sign) {
        signRecordDao.update(sign);
    }
}
