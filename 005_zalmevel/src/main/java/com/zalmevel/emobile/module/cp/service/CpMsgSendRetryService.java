/*
 * Service contract for message-send retry records, adding a lookup by date and retry count to the
 * shared base service.
 */
package com.zalmevel.emobile.module.cp.service;

import com.zalmevel.emobile.api.service.BaseService;
import com.zalmevel.emobile.module.cp.entity.CpMsgSendRetryEntity;

import java.util.Date;
import java.util.List;

public interface CpMsgSendRetryService extends BaseService<CpMsgSendRetryEntity> {

	public List<CpMsgSendRetryEntity> queryByTimeAndRetryCount(Date date, int retryCount) throws Exception;
}
