/*
 * Service-level query, save and update of signature records, keyed by data id.
 */
package com.zalmevel.emobile.module.core.service;

import com.zalmevel.emobile.module.core.entity.SignRecordEntity;

/**
 * 数据签名记录
 */
public interface SignRecordService {

	SignRecordEntity query(String dataId);

	void save(SignRecordEntity sign);

	void update(SignRecordEntity sign);
}
