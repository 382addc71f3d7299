/*
 * Resolves tag membership from cached tag member rows, each carrying a data type and a data id.
 * Type 1 rows name users directly, while type 4 and type 2 rows hold ids that the dept service
 * expands to users. The single-tag check drives the list check. The two user listings split rows
 * by type in the same way, but one of them skips the expansion. Rows with a null type are ignored
 * in every method that reads them.
 */
package com.zalmevel.emobile.module.hrm.service.impl;

import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.module.hrm.dao.HrmDao;
import com.zalmevel.emobile.module.hrm.entity.HrmTagEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmTagUserEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmDeptService;
import com.zalmevel.emobile.module.hrm.service.HrmTagService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("hrmTagService")
public class HrmTagServiceImpl implements HrmTagService {

	@Resource
	private HrmDao hrmDao;

	@Resource
	private HrmDeptService hrmDeptService;

	/**
	 * Returns true as soon as a type 1 row's data id equals the user's id. Otherwise it collects
	 * all type 4 and type 2 ids of the tag and lets the dept service decide, so a tag with no rows
	 * asks it with two empty sets.
	 */
	@Override
	public boolean judgeHrmUserInTagView(HrmUserEntity hrmUser, String tagId) throws Exception {
		if (hrmUser == null) {
			return false;
		}
		Set<String> deptlist = new HashSet<String>();
		Set<String> partylist = new HashSet<String>();
		for (HrmTagUserEntity member : HrmCacheUtil.getTagUsersByPkIds(Collections.singletonList(tagId))) {
			if (member.getHrmDataType() == null) {
				continue;
			}
			if (member.getHrmDataType() == 1 && member.getHrmDataId().equals(hrmUser.getId())) {
				return true;
			} else if (member.getHrmDataType() == 4) {
				deptlist.add(member.getHrmDataId());
			} else if (member.getHrmDataType() == 2) {
				partylist.add(member.getHrmDataId());
			}
		}
		return hrmDeptService.judgeHrmUserInDeptOrPartyView(hrmUser, deptlist, partylist);
	}

	/**
	 * Stops at the first matching tag; a null or empty list gives false.
	 */
	@Override
	public boolean judgeHrmUserInTagView(HrmUserEntity hrmUser, List<String> tagIds) throws Exception {
		if (tagIds != null) {
			for (String tagId : tagIds) {
				if (judgeHrmUserInTagView(hrmUser, tagId)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public List<String> getTagUsersByTagDataIds(List<String> tagIds) throws Exception {
		// LinkedHashSet drops duplicate user ids while keeping the order in which they were first
		// found.
		Set<String> users = new LinkedHashSet<String>();
		// Expansion runs per tenant, so type 4 and type 2 ids are grouped by the row's tenant id.
		Map<String, Set<String>> deptsByTenant = new HashMap<String, Set<String>>();
		Map<String, Set<String>> partiesByTenant = new HashMap<String, Set<String>>();
		for (HrmTagUserEntity member : HrmCacheUtil.getTagUsersByPkIds(tagIds)) {
			Integer type = member.getHrmDataType();
			if (type == null) {
				continue;
			}
			if (type == 1) {
				users.add(member.getHrmDataId());
			} else if (type == 4) {
				deptsByTenant.computeIfAbsent(member.getTenantId(), k -> new HashSet<String>()).add(member.getHrmDataId());
			} else if (type == 2) {
				partiesByTenant.computeIfAbsent(member.getTenantId(), k -> new HashSet<String>()).add(member.getHrmDataId());
			}
		}
		// Union of tenants from both maps. For a tenant with rows of only one type, get on the
		// other map returns null, and that null is passed on to the dept service.
		Set<String> tenants = new HashSet<String>(deptsByTenant.keySet());
		tenants.addAll(partiesByTenant.keySet());
		for (String tenantId : tenants) {
			users.addAll(hrmDeptService.getUsersByDeptsAndDeparts(deptsByTenant.get(tenantId), partiesByTenant.get(tenantId), tenantId));
		}
		return new ArrayList<String>(users);
	}

	@Override
	public List<String> getTagUsersByTagDataIdsExecptDept(List<String> tagIds) throws Exception {
		Set<String> users = new LinkedHashSet<String>();
		for (HrmTagUserEntity member : HrmCacheUtil.getTagUsersByPkIds(tagIds)) {
			if (member.getHrmDataType() != null && member.getHrmDataType() == 1) {
				users.add(member.getHrmDataId());
			}
		}
		return new ArrayList<String>(users);
	}

	@Override
	public List<HrmTagEntity> getHrmTagListByTagIds(Integer[] tagOpenIds, String tenantId) throws Exception {
		// A null or empty array returns an empty list without querying.
		if (tagOpenIds == null || tagOpenIds.length == 0) {
			return new ArrayList<HrmTagEntity>();
		}
		return hrmDao.getTagsByOpenIds(tagOpenIds, tenantId);
	}

	@Override
	public List<Map<String, Object>> getTagIdAndNameListByIds(List<String> tagIds, String tenantId) throws Exception {
		if (tagIds == null || tagIds.isEmpty()) {
			return new ArrayList<Map<String, Object>>();
		}
		return hrmDao.getTagIdAndNameListByIds(tagIds, tenantId);
	}
}
