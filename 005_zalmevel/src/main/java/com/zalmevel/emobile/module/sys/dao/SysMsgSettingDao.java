/*
 * MyBatis mapper for message settings. It keeps per-tenant rights for creating groups, creating
 * dings and pushing, each with a tenant-wide delete, a batch save and a tenant query. It also
 * keeps group size, chat file and upload limit records with create, update, delete and lookup by
 * id, plus one extension record. Pairing a tenant-wide delete with a batch save lets a caller
 * replace one tenant's rights of a given kind.
 */
package com.zalmevel.emobile.module.sys.dao;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.module.sys.entity.SysChatFileLimitEntity;
import com.zalmevel.emobile.module.sys.entity.SysFileuploadLimitEntity;
import com.zalmevel.emobile.module.sys.entity.SysGroupNumberLimitEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgCreateDingViewEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgCreateGroupViewEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgPushViewEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingExtEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SysMsgSettingDao extends BaseDao<SysMsgSettingEntity> {

	void deleteCreateGroupRirhtByTenantId(String tenantId) throws Exception;

	void deleteCreateDingRirhtByTenantId(String tenantId) throws Exception;

	void deletePushRirhtByTenantId(String tenantId) throws Exception;

	void saveCreateGroupRirht(List<SysMsgCreateGroupViewEntity> createGroupRightList) throws Exception;
	
	void saveCreateDingRirht(List<SysMsgCreateDingViewEntity> createDingRightList) throws Exception;

	void savePushRirht(List<SysMsgPushViewEntity> pushViewList) throws Exception;

	List<SysMsgCreateGroupViewEntity> queryCreateGroupRightList(String tenantId) throws Exception;

	List<SysMsgCreateDingViewEntity> queryCreateDingRightList(String tenantId) throws Exception;

	List<SysMsgPushViewEntity> queryPushRightList(String tenantId) throws Exception;

	/**
	 * isOrderByPriority is bound as a boolean for the mapped statement to test;
	 * queryChatFileLimitList takes the same flag.
	 */
	List<SysGroupNumberLimitEntity> queryGroupNumberLimitList(@Param("tenantId") String tenantId, @Param("isOrderByPriority") boolean isOrderByPriority) throws Exception;

	void groupNumberLimitCreate(SysGroupNumberLimitEntity sysGroupNumberLimit) throws Exception;

	void groupNumberLimitUpdate(SysGroupNumberLimitEntity sysGroupNumberLimit) throws Exception;

	/**
	 * Declares no checked exception, unlike its siblings.
	 */
	void groupNumberLimitDelete(@Param("id") String id);

	SysGroupNumberLimitEntity getSysGroupNumberLimitById(@Param("id") String id) throws Exception;

	void chatFileLimitCreate(SysChatFileLimitEntity sysChatFileLimitEntity)  throws Exception;

	void chatFileLimitDelete(@Param("id") String id) throws Exception;

	void chatFileLimitUpdate(SysChatFileLimitEntity sysChatFileLimit) throws Exception;

	List<SysChatFileLimitEntity> queryChatFileLimitList(@Param("tenantId") String tenantId, @Param("isOrderByPriority") boolean isOrderByPriority) throws Exception;

	SysChatFileLimitEntity getSysChatFileLimitById(@Param("id") String id) throws Exception;

	/**
	 * Takes no tenant id, unlike the group and chat file limit lists.
	 */
	List<SysFileuploadLimitEntity> queryFileuploadLimitList() throws Exception;

	void fileuploadLimitCreate(SysFileuploadLimitEntity sysFileuploadLimitEntity) throws Exception;

	void fileuploadLimitUpdate(SysFileuploadLimitEntity sysFileuploadLimitEntity) throws Exception;

	SysFileuploadLimitEntity getSysFileuploadLimitById(@Param("id") String id) throws Exception;

	/**
	 * The Java name limitId is bound as id.
	 */
	void fileuploadLimitDelete(@Param("id") String limitId) throws Exception;

	/**
	 * updateExt and queryExt take no key argument.
	 */
	void updateExt(SysMsgSettingExtEntity ext) throws Exception;

	SysMsgSettingExtEntity queryExt() throws Exception;
}
