/*
 * Finds the base user bound to a device id through the DAO, and returns null for a blank id
 * without querying.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.module.sys.dao.SysDeviceLoginDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysDeviceLoginService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class SysDeviceLoginServiceImpl implements SysDeviceLoginService {

	@Resource
	private SysDeviceLoginDao sysDeviceLoginDao;

	@Override
	public SysBaseUserEntity queryBaseUserByDevice(String deviceId) throws Exception {
		// isBlank covers null, empty and whitespace-only ids.
		if (StringUtils.isBlank(deviceId)) {
			return null;
		}
		return sysDeviceLoginDao.queryBaseUserByDevice(deviceId);
	}
}
