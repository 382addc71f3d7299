/*
 * Saves and reads the tenant's handwriting-sign setting, and each call takes the acting user and
 * the tenant id.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.sys.vo.SysSignSettingVo;

/**
 * 手写签批设置（每个租户一条）
 */
public interface SysSignSettingService {

	R save(SysSignSettingVo signSettingVo, String baseUserId, String tenantId) throws Exception;

	R get(String baseUserId, String tenantId) throws Exception;
}
