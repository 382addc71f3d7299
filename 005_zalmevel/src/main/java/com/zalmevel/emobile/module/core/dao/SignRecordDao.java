/*
 * MyBatis mapper for signature records: query binds dataId by name for the lookup, while save and
 * update take a whole entity.
 */
package com.zalmevel.emobile.module.core.dao;

import com.zalmevel.emobile.module.core.entity.SignRecordEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 数据签名记录（表em_sign_record）
 */
@Mapper
public interface SignRecordDao {

	SignRecordEntity query(@Param("dataId") String dataId);

	void save(SignRecordEntity sign);

	void update(SignRecordEntity sign);
}
