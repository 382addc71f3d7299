/*
 * User lookups within a tenant: id-name maps, attribute definitions and users by openId.
 * fetchChildAllSubordinate fills a caller-supplied list instead of returning one, descending level
 * by level through subordinates.
 */
package com.zalmevel.emobile.module.hrm.service;

import com.zalmevel.emobile.module.hrm.entity.HrmUserAttrEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;

import java.util.List;
import java.util.Map;

/**
 * 人员
 */
public interface HrmUserService {

	List<Map<String, Object>> getUserIdAndNameListByIds(List<String> userIds, String tenantId) throws Exception;

	List<HrmUserAttrEntity> getAttrsByTenantId(String tenantId) throws Exception;

	/**
	 * 按人员openId取人员
	 */
	List<HrmUserEntity> getBatchHrmUserListByUserIds(String[] userOpenIds, String tenantId) throws Exception;

	/**
	 * 把hrmUserId的全部下级（逐级）加入subList，level为当前层级
	 */
	void fetchChildAllSubordinate(List<String> subList, String hrmUserId, int level, String tenantId) throws Exception;
}
