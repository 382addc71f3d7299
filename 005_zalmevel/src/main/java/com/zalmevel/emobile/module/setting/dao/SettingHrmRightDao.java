/*
 * MyBatis mapper for personnel rights: a base row, plus data rows and target rows tied to it by
 * rightBaseId. Data and target rows have batch saves and delete-by-base-id only, with no
 * single-row update. Changing them therefore means deleting by base id and saving again.
 * getRightTargetByRightBaseIdList fetches the targets of many bases in one query.
 */
package com.zalmevel.emobile.module.setting.dao;

import com.zalmevel.emobile.module.setting.entity.SettingHrmRightBaseEntity;
import com.zalmevel.emobile.module.setting.entity.SettingHrmRightDataEntity;
import com.zalmevel.emobile.module.setting.entity.SettingHrmRightTargetEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 人员权限：权限基数据（表em_setting_hrm_right_base）、权限数据（表em_setting_hrm_right_data）、权限对象（表em_setting_hrm_right_target）
 */
@Mapper
public interface SettingHrmRightDao {

	void saveRightBase(SettingHrmRightBaseEntity rightBase) throws Exception;

	void updateRightBase(SettingHrmRightBaseEntity rightBase) throws Exception;

	/**
	 * Changes only the status of the base row found by id.
	 */
	void updateRightBaseStatus(@Param("id") String id, @Param("status") Integer status) throws Exception;

	void deleteRightBaseById(@Param("id") String id) throws Exception;

	SettingHrmRightBaseEntity getRightBaseById(@Param("id") String id) throws Exception;

	/**
	 * 条件为空时不过滤；按优先级从高到低
	 */
	List<SettingHrmRightBaseEntity> getRightBaseList(@Param("rightName") String rightName, @Param("status") Integer status,
			@Param("priority") Integer priority, @Param("rightBaseType") Integer rightBaseType, @Param("tenantId") String tenantId) throws Exception;

	/**
	 * Batch inserts bind their list under the name list for the mapper SQL.
	 */
	void batchSaveRightData(@Param("list") List<SettingHrmRightDataEntity> rightDataList) throws Exception;

	void deleteRightDataByRightBaseId(@Param("rightBaseId") String rightBaseId) throws Exception;

	List<SettingHrmRightDataEntity> getRightDataByRightBaseId(@Param("rightBaseId") String rightBaseId) throws Exception;

	void batchSaveRightTarget(@Param("list") List<SettingHrmRightTargetEntity> rightTargetList) throws Exception;

	void deleteRightTargetByRightBaseId(@Param("rightBaseId") String rightBaseId) throws Exception;

	List<SettingHrmRightTargetEntity> getRightTargetByRightBaseId(@Param("rightBaseId") String rightBaseId) throws Exception;

	/**
	 * Takes a list of base ids in place of the per-id query, which saves one query per base.
	 */
	List<SettingHrmRightTargetEntity> getRightTargetByRightBaseIdList(@Param("list") List<String> rightBaseIdList) throws Exception;
}
