/*
 * MyBatis mapper for the links between a CP user and an account in an integrated system, mostly
 * keyed by CP user id and outsys id. It checks, lists, deletes and adds those links, and resolves
 * base user ids from an outside account.
 */
package com.zalmevel.emobile.module.cp.dao;

import com.zalmevel.emobile.module.cp.entity.CpUserAccountEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 企业号人员与集成系统账号的关联关系
 */
@Mapper
public interface CpUserSyncDao {

	public int checkExistUserAccount(@Param("cpUserId") String cpUserId, @Param("outsysId") String outsysId) throws Exception;

	/**
	 * Maps an outside account back to base user ids within one corp, returned as a list.
	 */
	public List<String> getBaseUserIdByOutSysUserPrimaryKey(@Param("outsysUserId") String outsysUserId, @Param("outsysId") String outsysId,
			@Param("cpCorpId") String cpCorpId) throws Exception;

	public List<CpUserAccountEntity> getCpUserAccountByOutsysIdAndCpUserIdForCleanCache(@Param("outsysId") String outsysId,
			@Param("cpUserId") String cpUserId) throws Exception;

	/**
	 * Removes the links of one CP user to one integrated system.
	 */
	public int deleteRelevanceOfCpUserId(@Param("outsysId") String outsysId, @Param("cpUserId") String cpUserId) throws Exception;

	public int addRelevanceOfUser(CpUserAccountEntity account) throws Exception;

	public List<CpUserAccountEntity> getCpUserAccountByBaseUserIdAndOutsysId(@Param("baseUserId") String baseUserId,
			@Param("outsysId") String outsysId) throws Exception;
}
