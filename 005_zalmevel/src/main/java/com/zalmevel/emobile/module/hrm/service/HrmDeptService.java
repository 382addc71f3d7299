package com.zalmevel.emobile.module.hrm.service;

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

	List<Map<String, Object>> getDeptIdAndNameListByIds(List<String> deptIds, String tenantId) throws Exception;
}
