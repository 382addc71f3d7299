/*
 * Contract for a tenant's scan rules: admin create, read, update, list and delete, plus a client
 * call that turns scanned content into a target through those rules.
 */
package com.zalmevel.emobile.module.setting.service;

import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.setting.vo.SettingClientsetScanRuleDoScanActionVo;
import com.zalmevel.emobile.module.setting.vo.SettingClientsetScanRuleVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import javax.servlet.http.HttpServletRequest;

/**
 * 扫码规则
 */
public interface SettingClientsetScanRuleService {

	/**
	 * Each admin method takes the acting user id and the tenant id; the implementation scopes
	 * every read and delete by tenant.
	 */
	R addClientsetScanRule(SettingClientsetScanRuleVo scanRuleVo, String userId, String tenantId) throws Exception;

	R updateClientsetScanRule(SettingClientsetScanRuleVo scanRuleVo, String userId, String tenantId) throws Exception;

	R getClientsetScanRule(String id, String userId, String tenantId) throws Exception;

	R listClientsetScanRule(String userId, String tenantId) throws Exception;

	R deleteClientsetScanRule(String id, String userId, String tenantId) throws Exception;

	/**
	 * 按用户所在租户的扫码规则转换扫码内容
	 */
	R doScanForClient(SettingClientsetScanRuleDoScanActionVo scanActionVo, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception;
}
