/*
 * MyBatis mapper for syncing people from external systems. It covers sync settings keyed by
 * outsysId and tenant, links between external user ids and base users, and inserts or updates of
 * departments, users and base users. The write methods return the int row count that MyBatis
 * reports.
 */
package com.zalmevel.emobile.module.hrm.dao;

import com.zalmevel.emobile.module.hrm.entity.HrmDeptEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmSyncSetEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserAccountEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 人员同步：同步设置、集成系统人员关联、同步写入
 */
@Mapper
public interface HrmUserSyncDao {

	HrmSyncSetEntity getSyncSet(@Param("outsysId") String outsysId, @Param("tenantId") String tenantId);

	List<HrmSyncSetEntity> getSyncSetList(String tenantId);

	int saveSyncSet(HrmSyncSetEntity set);

	int updateSyncSet(HrmSyncSetEntity set);

	int deleteSyncSet(@Param("outsysId") String outsysId, @Param("tenantId") String tenantId);

	/**
	 * Looks the link up by outsysId plus outsysUserId with no tenant, unlike departments and users
	 * found by external id.
	 */
	HrmUserAccountEntity getUserAccount(@Param("outsysId") String outsysId, @Param("outsysUserId") String outsysUserId);

	HrmUserAccountEntity getUserAccountById(String id);

	int saveUserAccount(HrmUserAccountEntity account);

	int deleteUserAccount(@Param("id") String id, @Param("tenantId") String tenantId);

	HrmDeptEntity getDeptByOutsysId(@Param("outsysDeptId") String outsysDeptId, @Param("tenantId") String tenantId);

	/**
	 * Declared without a tenant parameter, so it is not scoped to a tenant.
	 */
	Long getMaxDeptOpenId();

	int saveDept(HrmDeptEntity dept);

	int updateDept(HrmDeptEntity dept);

	HrmUserEntity getUserByOutsysId(@Param("outsysUserId") String outsysUserId, @Param("tenantId") String tenantId);

	int saveUser(HrmUserEntity user);

	int updateUser(HrmUserEntity user);

	/**
	 * Takes the column and the value as separate parameters. It returns a list because several
	 * base users may match one value.
	 */
	List<SysBaseUserEntity> getBaseUsersByField(@Param("field") String field, @Param("value") String value);

	int saveBaseUser(SysBaseUserEntity user);

	int updateBaseUserHrm(SysBaseUserEntity user);
}
