/*
 * Stores and reads one signature setting per tenant. save looks up the tenant's row, creates it in
 * memory if it is absent, and copies the enabled, pen and media fields from the request object. It
 * then stamps the updater and time and either inserts or updates. get returns the same fields as a
 * map and fills defaults when no row exists.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.dao.SysSignSettingDao;
import com.zalmevel.emobile.module.sys.entity.SysSignSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysSignSettingService;
import com.zalmevel.emobile.module.sys.vo.SysSignSettingVo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysSignSettingServiceImpl implements SysSignSettingService {

	@Autowired
	private SysSignSettingDao signSettingDao;

	@Override
	public R save(SysSignSettingVo vo, String baseUserId, String tenantId) throws Exception {
		SysSignSettingEntity setting = signSettingDao.getByTenantId(tenantId);
		// The flag is needed because the entity is filled the same way in both cases, but a new
		// row must go through save and an existing one through update.
		boolean isNew = setting == null;
		if (isNew) {
			setting = new SysSignSettingEntity();
			setting.setTenantId(tenantId);
		}
		setting.setEnabled(vo.getEnabled());
		setting.setPenColor(vo.getPen_color());
		setting.setPenWidth(vo.getPen_width());
		setting.setSignMediaid(vo.getSign_mediaid());
		setting.setUpdateUserId(baseUserId);
		setting.setUpdateTime(new Date());
		if (isNew) {
			signSettingDao.save(setting);
		} else {
			signSettingDao.update(setting);
		}
		return R.ok();
	}

	@Override
	public R get(String baseUserId, String tenantId) throws Exception {
		SysSignSettingEntity setting = signSettingDao.getByTenantId(tenantId);
		Map<String, Object> map = new HashMap<String, Object>();
		// Without a stored row the client still gets every key: enabled is 0 and the other three
		// values are null.
		map.put("enabled", setting == null ? 0 : setting.getEnabled());
		map.put("pen_color", setting == null ? null : setting.getPenColor());
		map.put("pen_width", setting == null ? null : setting.getPenWidth());
		map.put("sign_mediaid", setting == null ? null : setting.getSignMediaid());
		return R.ok().put("signSetting", map);
	}
}
