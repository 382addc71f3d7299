/*
 * MyBatis mapper for enterprise users, adding a batch lookup by base user ids and a single lookup
 * by base user id.
 */
package com.zalmevel.emobile.module.cp.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.cp.entity.CpUserEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 企业号人员
 */
@Mapper
public interface CpUserDao extends BaseDao<CpUserEntity> {

	/**
	 * 根据基础用户id批量获取企业号人员
	 */
	public List<CpUserEntity> getCpUsers(@Param("baseUserIds") String[] baseUserIds) throws Exception;

	/**
	 * CpAgentServiceImpl treats a null result as meaning there is no CP user yet, and inserts one.
	 */
	public CpUserEntity queryByBaseUserId(@Param("baseUserId") String baseUserId) throws Exception;
}
