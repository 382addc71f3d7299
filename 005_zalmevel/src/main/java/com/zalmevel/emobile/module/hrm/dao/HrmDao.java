/*
 * MyBatis mapper declaring read queries for users, departments, tags and tag members. Each entity
 * can be found by internal id or by openId, and users also by base user id. List queries take a
 * collection or array bound by its @Param name. Most queries are scoped by tenantId, but the
 * lookups keyed by a single internal id and getAllUsers and getTagUsersByTagIds are not.
 */
package com.zalmevel.emobile.module.hrm.dao;

import com.zalmevel.emobile.module.hrm.entity.HrmDeptEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmTagEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmTagUserEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserAttrEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 人员、部门、标签查询
 */
@Mapper
public interface HrmDao {

	HrmUserEntity getUserById(String id);

	HrmUserEntity getUserByBaseUserId(@Param("baseUserId") String baseUserId, @Param("tenantId") String tenantId);

	HrmUserEntity getUserByOpenId(@Param("openId") String openId, @Param("tenantId") String tenantId);

	List<HrmUserEntity> getAllUsers();

	List<HrmUserEntity> getUsersByIds(@Param("ids") List<String> ids, @Param("tenantId") String tenantId);

	List<HrmUserEntity> getUsersByDeptIds(@Param("deptIds") List<String> deptIds, @Param("tenantId") String tenantId);

	List<HrmUserEntity> getUsersByManagerId(@Param("managerId") String managerId, @Param("tenantId") String tenantId);

	HrmDeptEntity getDeptById(String id);

	List<HrmDeptEntity> getDeptsByIds(@Param("ids") List<String> ids, @Param("tenantId") String tenantId);

	/**
	 * Takes the department's openId, not its internal id. HrmDeptServiceImpl passes a party's
	 * openId here to collect the departments below it.
	 */
	List<HrmDeptEntity> getDeptsUnder(@Param("openId") Long openId, @Param("tenantId") String tenantId);

	HrmDeptEntity getDeptByOpenId(@Param("openId") Long openId, @Param("tenantId") String tenantId);

	/**
	 * OpenIds have a different type for each entity, matching the entity fields: Long for
	 * departments, String for users and Integer for tags.
	 */
	List<HrmDeptEntity> getDeptsByOpenIds(@Param("openIds") Long[] openIds, @Param("tenantId") String tenantId);

	List<HrmUserEntity> getUsersByOpenIds(@Param("openIds") String[] openIds, @Param("tenantId") String tenantId);

	List<HrmTagEntity> getTagsByOpenIds(@Param("openIds") Integer[] openIds, @Param("tenantId") String tenantId);

	HrmTagEntity getTagById(String id);

	HrmTagEntity getTagByOpenId(@Param("openId") Integer openId, @Param("tenantId") String tenantId);

	List<HrmTagEntity> getTagsByIds(@Param("ids") List<String> ids, @Param("tenantId") String tenantId);

	List<HrmTagUserEntity> getTagUsersByTagIds(@Param("tagIds") List<String> tagIds);

	List<HrmUserAttrEntity> getAttrsByTenantId(String tenantId);

	/**
	 * Returns rows as maps of column to value instead of entities.
	 */
	List<Map<String, Object>> getDeptIdAndNameListByIds(@Param("ids") List<String> ids, @Param("tenantId") String tenantId);

	List<Map<String, Object>> getTagIdAndNameListByIds(@Param("ids") List<String> ids, @Param("tenantId") String tenantId);

	List<Map<String, Object>> getUserIdAndNameListByIds(@Param("ids") List<String> ids, @Param("tenantId") String tenantId);
}
