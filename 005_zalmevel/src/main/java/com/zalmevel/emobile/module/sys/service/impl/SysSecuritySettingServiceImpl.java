/*
 * Spring service for security-setting entities. All generic create, read, update and delete
 * behavior comes from AbstractBaseServiceImpl. This class only supplies the injected
 * SysSecuritySettingDao through getDao, so the inherited methods know which DAO to work on.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.api.dao.BaseDao;
import com.zalmevel.emobile.api.service.impl.AbstractBaseServiceImpl;
import com.zalmevel.emobile.module.sys.dao.SysSecuritySettingDao;
import com.zalmevel.emobile.module.sys.entity.SysSecuritySettingEntity;
import com.zalmevel.emobile.module.sys.service.SysSecuritySettingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysSecuritySettingServiceImpl extends AbstractBaseServiceImpl<SysSecuritySettingEntity> implements SysSecuritySettingService {

	@Autowired
	private SysSecuritySettingDao securitySettingDao;

	@Override
	public BaseDao<SysSecuritySettingEntity> getDao() {
		return securitySettingDao;
	}
}
