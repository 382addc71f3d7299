/*
 * Department checks and expansions. A "dept" set matches only the exact department, while a
 * "party" set also matches every department below it. Ids passed in are internal department ids
 * except where a method names openIds.
 */
package com.zalmevel.emobile.module.hrm.service;

import com.zalmevel.emobile.module.hrm.entity.HrmDeptEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 部门
 */
public interface HrmDeptService {

	/**
	 * 人员所在部门在deptlist中（仅本部门），或本部门/上级部门在partylist中（含下级）
	 */
	boolean judgeHrmUserInDeptOrPartyView(HrmUserEntity hrmUser, Set<String> deptlist, Set<String> partylist) throws Exception;

	/**
	 * Returns id-name maps for the given departments. The implementation returns an empty list
	 * without a query for null or empty input.
	 */
	List<Map<String, Object>> getDeptIdAndNameListByIds(List<String> deptIds, String tenantId) throws Exception;

	/**
	 * 按部门openId取部门
	 */
	List<HrmDeptEntity> getHrmDeptListByDeptIds(Long[] deptOpenIds, String tenantId) throws Exception;

	/**
	 * deptIds部门（仅本部门）及partyIds部门（含下级）的有效人员id
	 */
	List<String> getUsersByDeptsAndDeparts(Set<String> deptIds, Set<String> partyIds, String tenantId) throws Exception;

	/**
	 * 部门自身或其某个上级部门在列表中
	 */
	boolean judgeDeptIsParentNodeInListOrSelfInList(HrmDeptEntity dept, List<String> deptIds) throws Exception;

	/**
	 * allParentIds（上级部门openId，含自身）中有列表中的部门
	 */
	boolean judgeDeptIsListChildNode(String allParentIds, List<Long> deptOpenIds) throws Exception;
}
