package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.module.sys.entity.SysLicenseTargetEntity;

import java.util.List;
import java.util.Set;

/**
 * 授权模块的人员注册
 */
public interface SysRegisterUserService {

	/**
	 * 授权范围内的人员id，范围含全体人员时为null
	 */
	Set<String> getUserListFormTargetList(List<SysLicenseTargetEntity> targetList, int cptype) throws Exception;
}
