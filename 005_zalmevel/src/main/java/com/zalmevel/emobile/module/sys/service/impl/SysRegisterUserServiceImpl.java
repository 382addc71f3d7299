package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.module.sys.entity.SysLicenseTargetEntity;
import com.zalmevel.emobile.module.sys.service.SysRegisterUserService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service("sysRegisterUserService")
public class SysRegisterUserServiceImpl implements SysRegisterUserService {

	@Override
	public Set<String> getUserListFormTargetList(List<SysLicenseTargetEntity> targetList, int cptype) throws Exception {
		Set<String> userlist = new HashSet<String>();
		for (SysLicenseTargetEntity target : targetList) {
			if (target.getHrmDataType() != null && target.getHrmDataType() == 1) {
				if ("-1".equals(target.getHrmDataId())) {
					return null;
				}
				userlist.add(target.getHrmDataId());
			}
		}
		return userlist;
	}
}
