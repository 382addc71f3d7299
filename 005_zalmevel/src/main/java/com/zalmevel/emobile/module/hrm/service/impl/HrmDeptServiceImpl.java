/*
 * Answers department membership questions and expands department sets into user ids, using HrmDao
 * queries and the HrmCacheUtil department cache. Parties match their descendants through
 * allParentIds, which holds openIds. Party ids are therefore resolved to openIds through the cache
 * before any comparison.
 */
package com.zalmevel.emobile.module.hrm.service.impl;

import com.zalmevel.emobile.core.util.HrmCacheUtil;
import com.zalmevel.emobile.core.util.HrmIdConvertUtils;
import com.zalmevel.emobile.module.hrm.dao.HrmDao;
import com.zalmevel.emobile.module.hrm.entity.HrmDeptEntity;
import com.zalmevel.emobile.module.hrm.entity.HrmUserEntity;
import com.zalmevel.emobile.module.hrm.service.HrmDeptService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("hrmDeptService")
public class HrmDeptServiceImpl implements HrmDeptService {

	@Resource
	private HrmDao hrmDao;

	@Override
	public boolean judgeHrmUserInDeptOrPartyView(HrmUserEntity hrmUser, Set<String> deptlist, Set<String> partylist) throws Exception {
		// A user without a department can match neither list, so both lists are skipped.
		if (hrmUser == null || StringUtils.isBlank(hrmUser.getDeptId())) {
			return false;
		}
		if (deptlist != null && deptlist.contains(hrmUser.getDeptId())) {
			return true;
		}
		if (partylist == null || partylist.isEmpty()) {
			return false;
		}
		if (partylist.contains(hrmUser.getDeptId())) {
			return true;
		}
		HrmDeptEntity dept = HrmCacheUtil.getDeptCacheById(hrmUser.getDeptId(), true);
		if (dept == null || StringUtils.isBlank(dept.getAllParentIds())) {
			return false;
		}
		// Entries are compared as exact strings. For example, a user's department has allParentIds
		// "1,5,12" and a party resolves to openId 5, so "5" is found and the result is true.
		List<String> parents = Arrays.asList(dept.getAllParentIds().split(","));
		// Resolves each party through the cache in turn and skips parties that are missing or have
		// no openId. The first match ends the loop.
		for (String partyId : partylist) {
			HrmDeptEntity party = HrmCacheUtil.getDeptCacheById(partyId, true);
			if (party != null && party.getOpenId() != null && parents.contains(String.valueOf(party.getOpenId()))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<String> getUsersByDeptsAndDeparts(Set<String> deptIds, Set<String> partyIds, String tenantId) throws Exception {
		// The LinkedHashSet drops ids that appear in both inputs or under several parties, so the
		// user query receives each department once, in first-seen order.
		Set<String> allDepts = new LinkedHashSet<String>();
		if (deptIds != null) {
			allDepts.addAll(deptIds);
		}
		if (partyIds != null) {
			for (String partyId : partyIds) {
				HrmDeptEntity party = HrmCacheUtil.getDeptCacheById(partyId, true);
				if (party == null) {
					continue;
				}
				// Adds the party itself explicitly, so it is included whether or not getDeptsUnder
				// returns it.
				allDepts.add(party.getId());
				for (HrmDeptEntity child : hrmDao.getDeptsUnder(party.getOpenId(), tenantId)) {
					allDepts.add(child.getId());
				}
			}
		}
		List<String> users = new ArrayList<String>();
		// With no departments, no query is sent and an empty list comes back.
		if (allDepts.isEmpty()) {
			return users;
		}
		for (HrmUserEntity user : hrmDao.getUsersByDeptIds(new ArrayList<String>(allDepts), tenantId)) {
			users.add(user.getId());
		}
		return users;
	}

	@Override
	public boolean judgeDeptIsParentNodeInListOrSelfInList(HrmDeptEntity dept, List<String> deptIds) throws Exception {
		if (dept == null || deptIds == null || deptIds.isEmpty()) {
			return false;
		}
		// Checked before the openId conversion, so a department listed by its own id matches even
		// when its allParentIds is blank.
		if (deptIds.contains(dept.getId())) {
			return true;
		}
		return judgeDeptIsListChildNode(dept.getAllParentIds(), HrmIdConvertUtils.batchDeptId2OpenId(deptIds, true));
	}

	@Override
	public boolean judgeDeptIsListChildNode(String allParentIds, List<Long> deptOpenIds) throws Exception {
		if (StringUtils.isBlank(allParentIds) || deptOpenIds == null) {
			return false;
		}
		List<String> parents = Arrays.asList(allParentIds.split(","));
		for (Long openId : deptOpenIds) {
			// Skips null entries and turns each openId into text for the comparison, e.g. 12L
			// becomes "12".
			if (openId != null && parents.contains(String.valueOf(openId))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<HrmDeptEntity> getHrmDeptListByDeptIds(Long[] deptOpenIds, String tenantId) throws Exception {
		// Null or empty input returns a new empty list without calling the mapper.
		if (deptOpenIds == null || deptOpenIds.length == 0) {
			return new ArrayList<HrmDeptEntity>();
		}
		return hrmDao.getDeptsByOpenIds(deptOpenIds, tenantId);
	}

	@Override
	public List<Map<String, Object>> getDeptIdAndNameListByIds(List<String> deptIds, String tenantId) throws Exception {
		if (deptIds == null || deptIds.isEmpty()) {
			return new ArrayList<Map<String, Object>>();
		}
		return hrmDao.getDeptIdAndNameListByIds(deptIds, tenantId);
	}
}
