/*
 * Service over the message-send retry records that CpApiServiceImplForDd saves after a failed
 * DingTalk send. It gives AbstractBaseServiceImpl the retry DAO through getDao, and it forwards
 * the time and retry-count query to that DAO unchanged.
 */
package com.zalmevel.emobile.module.cp.service.impl;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.api.service.impl.AbstractBaseServiceImpl;
import com.zalmevel.emobile.module.cp.dao.CpMsgSendRetryDao;
import com.zalmevel.emobile.module.cp.entity.CpMsgSendRetryEntity;
import com.zalmevel.emobile.module.cp.service.CpMsgSendRetryService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 企业号发送消息异常重试记录
 */
@Service
public class CpMsgSendRetryServiceImpl extends AbstractBaseServiceImpl<CpMsgSendRetryEntity> implements CpMsgSendRetryService {

	@Autowired
	private CpMsgSendRetryDao cpMsgSendRetryDao;

	@Override
	public BaseDao<CpMsgSendRetryEntity> getDao() {
		return cpMsgSendRetryDao;
	}

	/**
	 * Passes date and retryCount straight to the mapper; the filtering is defined in the mapper's
	 * query.
	 */
	@Override
	public List<CpMsgSendRetryEntity> queryByTimeAndRetryCount(Date date, int retryCount) throws Exception {
		return cpMsgSendRetryDao.queryByTimeAndRetryCount(date, retryCount);
	}
}
