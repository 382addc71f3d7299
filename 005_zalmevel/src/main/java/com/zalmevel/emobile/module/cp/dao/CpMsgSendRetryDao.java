/*
 * MyBatis mapper for message-send retry records, adding one filtered query to the inherited base
 * operations.
 */
package com.zalmevel.emobile.module.cp.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.cp.entity.CpMsgSendRetryEntity;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CpMsgSendRetryDao extends BaseDao<CpMsgSendRetryEntity> {

	/**
	 * The arguments are bound as date and retryCount, the names the mapped SQL must use to read
	 * them.
	 */
	public List<CpMsgSendRetryEntity> queryByTimeAndRetryCount(@Param("date") Date date, @Param("retryCount") int retryCount) throws Exception;
}
