/*
 * Saves and reads the single remote setting row together with the people it applies to, built from
 * user, party, tag and dept lists. doSet writes the row, then replaces all right rows for tenant
 * "1", then clears the remote-setting cache. doGet returns the row's fields merged with the right
 * lists.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.api.service.impl.AbstractBaseServiceImpl;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.dao.SysRemoteSettingDao;
import com.zalmevel.emobile.module.sys.entity.SysRemoteRightEntity;
import com.zalmevel.emobile.module.sys.entity.SysRemoteSettingEntity;
import com.zalmevel.emobile.module.sys.service.SysRemoteSettingService;
import com.zalmevel.emobile.module.sys.vo.SysRemoteSettingVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysRemoteSettingServiceImpl extends AbstractBaseServiceImpl<SysRemoteSettingEntity> implements SysRemoteSettingService {

	private static final String TENANT_ID = "1";

	@Autowired
	private SysRemoteSettingDao remoteSettingDao;

	@Override
	public BaseDao<SysRemoteSettingEntity> getDao() {
		return remoteSettingDao;
	}

	@Override
	@Transactional
	public R doSet(SysRemoteSettingVo vo) throws Exception {
		// The first row is updated in place, or created with TENANT_ID when none exists.
		SysRemoteSettingEntity setting = queryFirst();
		boolean isNew = setting == null;
		if (isNew) {
			setting = new SysRemoteSettingEntity();
			setting.setTenantId(TENANT_ID);
		}
		setting.setEnabled(vo.getEnabled());
		setting.setSeverType(vo.getSever_type());
		setting.setAppId(vo.getApp_id());
		setting.setAppKey(vo.getApp_key());
		setting.setPhsrc(vo.getPhsrc());
		setting.setSha1(vo.getSha1());
		if (isNew) {
			save(setting);
		} else {
			update(setting);
		}
		// The submitted lists become SysRemoteRightEntity rows through SysViewListUtil.toViewList,
		// each created by the constructor reference.
		List<SysRemoteRightEntity> rights = SysViewListUtil.toViewList(vo.getUserlist(), vo.getPartylist(), vo.getTaglist(),
				vo.getDeptlist(), TENANT_ID, SysRemoteRightEntity::new);
		// Delete then insert, inside the method's transaction, replaces the whole range. Empty
		// lists leave no rows.
		remoteSettingDao.deleteRightByTenantId(TENANT_ID);
		if (rights.size() > 0) {
			remoteSettingDao.saveRight(rights);
		}
		// The cache is cleared after the database writes, so later reads of the remote setting
		// reload the new values.
		SysCacheUtils.removeRemoteSettingCache();
		return R.ok();
	}

	@Override
	public R doGet() throws Exception {
		SysRemoteSettingEntity setting = queryFirst();
		Map<String, Object> map = new HashMap<String, Object>();
		if (setting != null) {
			map.put("enabled", setting.getEnabled());
			map.put("sever_type", setting.getSeverType());
			map.put("app_id", setting.getAppId());
			map.put("app_key", setting.getAppKey());
			map.put("phsrc", setting.getPhsrc());
			map.put("sha1", setting.getSha1());
		} else {
			// Without a row, only enabled = 0 is reported, but the right lists are still merged in
			// below.
			map.put("enabled", 0);
		}
		// The tenant's right rows are reshaped by SysViewListUtil.toListMap and merged into the
		// same map.
		map.putAll(SysViewListUtil.toListMap(remoteSettingDao.queryRightList(TENANT_ID)));
		return R.ok().put("remoteSetting", map);
	}

	/**
	 * 参数为租户id
	 */
	@Override
	public List<SysRemoteRightEntity> queryRightList(String tenantId) throws Exception {
		return remoteSettingDao.queryRightList(tenantId);
	}
}
