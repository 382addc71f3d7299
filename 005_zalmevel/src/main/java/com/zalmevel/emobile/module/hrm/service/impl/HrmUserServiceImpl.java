package com.zalmevel.emobile.module.hrm.service.impl;

import com.zalmevel.emobile.module.hrm.dao.HrmDao;
import com.zalmevel.emobile.module.hrm.service.HrmUserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("hrmUserService")
public class HrmUserServiceImpl implements HrmUserService {

	@Resource
	private HrmDao hrmDao;

	@Override
	public List<Map<String, Object>> getUserIdAndNameListByIds(List<String> userIds, String tenantId) throws Exception {
		if (userIds == null || userIds.isEmpty()) {
			return new ArrayList<Map<String, Object>>();
		}
		return hrmDao.getUserIdAndNameListByIds(userIds, tenantId);
	}
}
