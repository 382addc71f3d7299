/*
 * Contract for person-level rights within a tenant: admin operations on right rules, taking
 * SettingHrmRightVo and returning R, and the checks other code runs against them. The has...Right
 * and view-all methods take a list of SettingHrmRightDataEntity rows. That is the type
 * getRightDataByHrmUserIdAndTenantId returns, so callers can load a user's rows once and reuse
 * them across several checks.
 */
package com.zalmevel.emobile.module.setting.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.hrm.entity.HrmDeptEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.setting.entity.SettingHrmRightDataEntity;
import com.zalmevel.emobile.module.setting.entity.SettingHrmRightTargetEntity;
import com.zalmevel.emobile.module.setting.vo.SettingHrmRightVo;

import java.util.List;
import java.util.Map;

/**
 * 人员权限（通讯录可见、登录等权限）
 */
public interface SettingHrmRightService {

	R add(SettingHrmRightVo hrmRightVo, String baseUserId, String tenantId) throws Exception;

	R update(SettingHrmRightVo hrmRightVo, String baseUserId, String tenantId) throws Exception;

	R delete(String id, String baseUserId, String tenantId) throws Exception;

	R get(String id, String baseUserId, String tenantId) throws Exception;

	/**
	 * Every filter is passed separately; rightName, status, priority and rightBaseType narrow the
	 * list.
	 */
	R list(String rightName, Integer status, Integer priority, Integer rightBaseType, String baseUserId, String tenantId) throws Exception;

	R setstatus(String id, Integer status, String baseUserId, String tenantId) throws Exception;

	List<SettingHrmRightDataEntity> getRightDataByHrmUserIdAndTenantId(HrmUserEntity hrmUser, String tenantId) throws Exception;

	/**
	 * Decides whether a user is a member of a rule's targets, which may be persons, departments
	 * with or without sub-departments, or tags.
	 */
	boolean isRightTargetMemberContainHrmUser(List<SettingHrmRightTargetEntity> targetList, HrmUserEntity hrmUser, String tenantId) throws Exception;

	Map<String, Object> getHaveViewAllHrmUserListJoinOrgRight(HrmUserEntity loginHrmUser, List<SettingHrmRightDataEntity> rightData, String tenantId) throws Exception;

	Map<String, Object> getHaveViewAllHrmUserList(HrmUserEntity loginHrmUser, List<SettingHrmRightDataEntity> rightData, String tenantId) throws Exception;

	/**
	 * clientType selects which client the login right is checked for; only the base user id is
	 * needed.
	 */
	boolean hasLoginRightForBaseUserId(String baseUserId, int clientType) throws Exception;

	boolean hasSendRight(String hrmUserId, String loninHrmUserId, List<SettingHrmRightDataEntity> rightData) throws Exception;

	boolean hasCallRight(String hrmUserId, String loninHrmUserId, List<SettingHrmRightDataEntity> rightData) throws Exception;

	/**
	 * Besides the rows, takes the viewed user and a list of hidden field ids.
	 */
	boolean hasViewFieldRight(String fieldId, HrmUserEntity hrmUser, String loninHrmUserId, List<SettingHrmRightDataEntity> rightData, List<String> hideFields) throws Exception;

	boolean hasViewUserRight(String hrmUserId, String loninHrmUserId, List<SettingHrmRightDataEntity> rightData) throws Exception;

	boolean hasViewDeptRight(HrmDeptEntity hrmDept, String loninHrmUserId, List<SettingHrmRightDataEntity> rightData) throws Exception;

	/**
	 * Takes the three member kinds as separate id lists and returns each user as a map.
	 */
	List<Map<String, Object>> queryUsersByTarget(String rightBaseId, List<String> userIds, List<String> deptIds, List<String> tagIds, String tenantId) throws Exception;
}
