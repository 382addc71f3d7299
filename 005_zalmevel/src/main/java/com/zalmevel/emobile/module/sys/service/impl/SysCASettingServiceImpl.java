/*
 * Keeps a single CA setting record and its visibility list for the fixed tenant "1". save inserts
 * or updates the first record and replaces the whole visibility list. get returns both merged into
 * one map. SysViewListUtil converts between the user, party, tag and dept lists of the VO and the
 * row entities.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.dao.SysCASettingDao;
import com.zalmevel.emobile.module.sys.entity.SysCASettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysCreateViewEntity;
import com.zalmevel.emobile.module.sys.service.SysCASettingService;
import com.zalmevel.emobile.module.sys.vo.SysCASettingVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysCASettingServiceImpl implements SysCASettingService {

	/**
	 * Fixed tenant id, used both for the setting record and for its visibility rows.
	 */
	private static final String TENANT_ID = "1";

	@Autowired
	private SysCASettingDao caSettingDao;

	/**
	 * Runs in one transaction; by Spring's default rules, a runtime exception rolls back the
	 * record write and the list replacement together.
	 */
	@Override
	@Transactional
	public R save(SysCASettingVo caSettingVo) throws Exception {
		// Only the first record is used; when none exists, a new one is built for tenant "1".
		SysCASettingEntity setting = caSettingDao.queryFirst();
		boolean isNew = setting == null;
		if (isNew) {
			setting = new SysCASettingEntity();
			setting.setTenantId(TENANT_ID);
		}
		setting.setEnabled(caSettingVo.getEnabled());
		setting.setApiUrl(caSettingVo.getApi_url());
		setting.setAppId(caSettingVo.getApp_id());
		setting.setAuthKeyId(caSettingVo.getAuth_key_id());
		if (isNew) {
			caSettingDao.save(setting);
		} else {
			caSettingDao.update(setting);
		}
		// Builds one SysCreateViewEntity per listed id across the four lists, all for tenant "1".
		List<SysCreateViewEntity> rights = SysViewListUtil.toViewList(caSettingVo.getUserlist(), caSettingVo.getPartylist(),
				caSettingVo.getTaglist(), caSettingVo.getDeptlist(), TENANT_ID, SysCreateViewEntity::new);
		// Delete then insert replaces the list; sending empty lists leaves no rows.
		caSettingDao.deleteRightByTenantId(TENANT_ID);
		// saveRight is skipped for an empty list.
		if (rights.size() > 0) {
			caSettingDao.saveRight(rights);
		}
		return R.ok();
	}

	@Override
	public R get() throws Exception {
		SysCASettingEntity setting = caSettingDao.queryFirst();
		Map<String, Object> map = new HashMap<String, Object>();
		if (setting != null) {
			map.put("enabled", setting.getEnabled());
			map.put("api_url", setting.getApiUrl());
			map.put("app_id", setting.getAppId());
			map.put("auth_key_id", setting.getAuthKeyId());
		} else {
			// Without a record, only enabled 0 is returned, but the visibility lists are still
			// added below.
			map.put("enabled", 0);
		}
		// The list entries are merged into the same map as the setting fields.
		map.putAll(SysViewListUtil.toListMap(caSettingDao.queryRightList(TENANT_ID)));
		return R.ok().put("caSetting", map);
	}
}
