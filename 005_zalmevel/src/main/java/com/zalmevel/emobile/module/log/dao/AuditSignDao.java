/*
 * MyBatis mapper for integrity-signature rows, looked up by data id and data type or by row id,
 * and inserted or updated as AuditSignEntity.
 */
package com.zalmevel.emobile.module.log.dao;

import com.zalmevel.emobile.module.log.entity.AuditSignEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 数据完整性签名
 */
@Mapper
public interface AuditSignDao {

	AuditSignEntity getSignByDataIdAndDataType(@Param("dataid") String dataid, @Param("datatype") String datatype);

	String getSignById(String id);

	int saveAuditSign(AuditSignEntity sign);

	int updateAuditSign(AuditSignEntity sign);
}
