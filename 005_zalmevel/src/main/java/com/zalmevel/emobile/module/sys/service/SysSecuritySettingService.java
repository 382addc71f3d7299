package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.api.service.BaseService;
import com.zalmevel.emobile.module.sys.entity.SysSecuritySettingEntity;

/**
 * 系统安全设置
 */
public interface SysSecuritySettingService extends BaseService<SysSecuritySettingEntity> {

}
